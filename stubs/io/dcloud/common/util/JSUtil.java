// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
package io.dcloud.common.util;

import org.json.JSONObject;

public class JSUtil {
	/** The value as a JavaScript string, the form a bridge answer takes to the page. */
	public static String wrapJsVar(String value) {
		return JSONObject.quote(value);
	}
}

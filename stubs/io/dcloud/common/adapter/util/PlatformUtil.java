// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// Opens the runtime's own resources (res/..., shipped in src/main/resources).
package io.dcloud.common.adapter.util;

import java.io.InputStream;

public class PlatformUtil {
	public static InputStream getResInputStream(String path) {
		return PlatformUtil.class.getClassLoader().getResourceAsStream(path);
	}
}

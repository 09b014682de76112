// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's resource ids, looked up in the host app's resources.
package io.dcloud;

import android.content.Context;

public class RInformation {
	public static int DRAWABLE_SPLASH;

	static void init(Context context) {
		DRAWABLE_SPLASH = context.getResources().getIdentifier("splash", "drawable", context.getPackageName());
	}
}

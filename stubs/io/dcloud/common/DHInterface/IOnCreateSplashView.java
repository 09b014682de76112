// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// Shows the splash while a web app loads, and closes it when loading is done.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
	Object onCreateSplash(Context pContext);

	void onCloseSplash();
}

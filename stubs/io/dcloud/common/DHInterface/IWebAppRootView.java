// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The root of a web app's views.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IWebAppRootView {
	View obtainMainView();
}

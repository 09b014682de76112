// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// A page of a web app.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
	IApp obtainApp();

	IFrameView obtainFrameView();

	String obtainFullUrl();

	Activity getActivity();

	/** Runs a script in the page. */
	void evalJS(String script);
}

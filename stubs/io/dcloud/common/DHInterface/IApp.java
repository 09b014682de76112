// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// A running web app.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IApp {
	IWebAppRootView obtainWebAppRootView();

	Activity getActivity();

	void setIAppStatusListener(IAppStatusListener listener);

	void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

	/** The file path of path, taken relative to the page at baseUrl unless it is absolute. */
	String convert2AbsFullPath(String baseUrl, String path);

	interface IAppStatusListener {
		void onStart();

		void onPause(IApp pApp, IApp pNew);

		boolean onStop();

		String onStoped(boolean pIsAllWebFullScreen, String pFullScreenUUID);
	}
}

// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's SDK calls: starts the web apps on the core it was given.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.core.Core;
import io.dcloud.common.core.WebApp;

public class SDK {
	public enum IntegratedMode {
		WEBAPP
	}

	private static Core sCore;
	private static IApp sCurrentApp;

	public static void initSDK(ICore core) {
		sCore = (Core) core;
	}

	public static void requestAllFeature() {
		sCore.loadFeatures();
	}

	/** Starts the web app at appPath in activity; loading goes to listener, the splash to splash. */
	public static IApp startWebApp(Activity activity, String appPath, String args,
			IWebviewStateListener listener, IOnCreateSplashView splash) {
		WebApp app = new WebApp(sCore, activity, appPath);
		sCurrentApp = app;
		app.start(listener, splash);
		return app;
	}

	public static IApp obtainCurrentApp() {
		return sCurrentApp;
	}
}

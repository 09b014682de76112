// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's sample plug-in: showwebviews shows the current web app's main view in front.
package com.example.H5PlusPlugin;

import android.view.View;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.internal.sdk.SDK;

public class PGPlugintest {
	public static void showwebviews() {
		final IApp app = SDK.obtainCurrentApp();
		app.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View main = app.obtainWebAppRootView().obtainMainView();
				main.setVisibility(View.VISIBLE);
				main.bringToFront();
			}
		});
	}
}

// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// A page: no web engine runs it; what reaches it (scripts, bridge answers, the host's events) is
// recorded in order and printed.
package io.dcloud.common.core;

import android.app.Activity;
import android.view.View;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebPage implements IWebview {
	/** What reached the pages, in order. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	final WebApp app;
	final View view;
	private final String url;

	WebPage(WebApp app, View view, String url) {
		this.app = app;
		this.view = view;
		this.url = url;
	}

	/** The page calls a feature's action through the bridge and gets its answer. */
	public String exec(String feature, String action, JSONArray args) {
		String result = app.core.exec(this, feature, action, args);
		record(feature + "." + action + " -> " + result);
		return result;
	}

	@Override
	public void evalJS(String script) {
		record("evalJS " + script);
	}

	@Override
	public IApp obtainApp() {
		return app;
	}

	@Override
	public IFrameView obtainFrameView() {
		return app;
	}

	@Override
	public String obtainFullUrl() {
		return url;
	}

	@Override
	public Activity getActivity() {
		return app.activity;
	}

	static void record(String what) {
		received.add(what);
		System.out.println("### page << " + what);
	}
}

// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's entry for a host activity: starts the core, tells the status listener, and hands the
// activity's events to the web apps started on that core.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.core.Core;
import io.dcloud.feature.internal.sdk.SDK;

public class EntryProxy {
	private final ICore.ICoreStatusListener listener;
	private Core core;

	private EntryProxy(ICore.ICoreStatusListener listener) {
		this.listener = listener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
		RInformation.init(activity);
		return new EntryProxy(listener);
	}

	/** Starts the core: onCoreReady, then onCoreInitEnd. */
	public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, IOnCreateSplashView splash) {
		core = new Core(activity);
		listener.onCoreReady(core);
		listener.onCoreInitEnd(core);
	}

	/** Returns true when a web app handled the event. */
	public boolean onActivityExecute(Activity activity, SysEventType type, Object args) {
		return core.dispatch(type, args);
	}

	public void onPause(Activity activity) {
		core.dispatch(SysEventType.onPause, null);
	}

	public void onResume(Activity activity) {
		core.dispatch(SysEventType.onResume, null);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		core.dispatch(SysEventType.onNewIntent, intent);
	}

	public void onConfigurationChanged(Activity activity, int orientation) {
		core.dispatch(SysEventType.onConfigurationChanged, orientation);
	}

	public void onStop(Activity activity) {
		core.dispatch(SysEventType.onStop, null);
		core.stop();
		listener.onCoreStop();
	}
}

// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's own activity: runs the runtime in itself and shows its web app, handing it the
// activity's keys, results and lifecycle.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntry extends Activity {
	private EntryProxy mEntryProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEntryProxy = EntryProxy.init(this, new ICore.ICoreStatusListener() {
			@Override
			public void onCoreReady(ICore coreHandler) {
				SDK.initSDK(coreHandler);
				SDK.requestAllFeature();
			}

			@Override
			public void onCoreInitEnd(ICore coreHandler) {
				setContentView(SDK.startWebApp(PandoraEntry.this, "/apps/" + getPackageName(), "", null, null)
						.obtainWebAppRootView().obtainMainView());
			}

			@Override
			public boolean onCoreStop() {
				return false;
			}
		});
		mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mEntryProxy.onActivityExecute(this, SysEventType.onKeyDown, new Object[]{keyCode, event})
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mEntryProxy.onActivityExecute(this, SysEventType.onKeyUp, new Object[]{keyCode, event})
				|| super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mEntryProxy.onActivityExecute(this, SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEntryProxy.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEntryProxy.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mEntryProxy.onStop(this);
	}
}

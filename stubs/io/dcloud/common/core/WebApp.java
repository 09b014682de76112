// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// A running web app: its main view holds its page's view; loading is reported to its
// IWebviewStateListener and the splash is shown until loading is done.
package io.dcloud.common.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class WebApp implements IApp, IWebAppRootView, IFrameView {
	public final Core core;
	final Activity activity;
	final FrameLayout mainView;
	/** The app's page. */
	public final WebPage webview;
	private final Map<SysEventType, List<ISysEventListener>> listeners =
			new EnumMap<SysEventType, List<ISysEventListener>>(SysEventType.class);
	private IAppStatusListener statusListener;

	public WebApp(Core core, Activity activity, String appPath) {
		this.core = core;
		this.activity = activity;
		mainView = new FrameLayout(activity);
		String page = new File(activity.getFilesDir(), "apps/" + new File(appPath).getName() + "/www/index.html").getPath();
		// The page's view is a plain View, not a web view, so index.html is never loaded or shown,
		// unlike the real runtime, which renders the page in a web view.
		webview = new WebPage(this, new View(activity), "file://" + page);
		mainView.addView(webview.view);
		core.apps.add(this);
	}

	/** Shows the splash, readies the page, then loads it on the main thread. */
	public void start(final IWebviewStateListener listener, final IOnCreateSplashView splash) {
		if (splash != null) {
			splash.onCreateSplash(activity);
		}
		if (listener != null) {
			listener.onCallBack(-1, webview);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// All loading steps are reported at once on the next main-thread turn, with
				// progress jumping to 100, unlike the real runtime, where these steps follow the
				// page's actual loading.
				if (listener != null) {
					listener.onCallBack(0, null);
					listener.onCallBack(3, 100);
					listener.onCallBack(1, null);
				}
				if (splash != null) {
					splash.onCloseSplash();
				}
				if (statusListener != null) {
					statusListener.onStart();
				}
			}
		});
	}

	boolean dispatch(SysEventType type, Object args) {
		WebPage.record(type + (args instanceof Object[] ? " " + ((Object[]) args)[0] : args instanceof Integer ? " " + args : ""));
		List<ISysEventListener> list = listeners.get(type);
		boolean handled = false;
		if (list != null) {
			for (ISysEventListener l : new ArrayList<ISysEventListener>(list)) {
				handled |= l.onExecute(type, args);
			}
		}
		return handled;
	}

	void stop() {
		if (statusListener != null) {
			statusListener.onStop();
		}
	}

	@Override
	public IWebAppRootView obtainWebAppRootView() {
		return this;
	}

	@Override
	public View obtainMainView() {
		return mainView;
	}

	@Override
	public IApp obtainApp() {
		return this;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void setIAppStatusListener(IAppStatusListener listener) {
		statusListener = listener;
	}

	@Override
	public void registerSysEventListener(ISysEventListener listener, SysEventType type) {
		List<ISysEventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<ISysEventListener>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	@Override
	public String convert2AbsFullPath(String baseUrl, String path) {
		if (path.startsWith("/")) {
			return path;
		}
		String base = baseUrl.startsWith("file://") ? baseUrl.substring("file://".length()) : baseUrl;
		return new File(new File(base).getParentFile(), path).getPath();
	}
}

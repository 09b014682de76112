/*
 * Controls how the DCloud web app starts inside an existing view hierarchy. The constructor adds a
 * FrameLayout holder to the given root. onCoreReady initialises the SDK, and onCoreInitEnd starts
 * the app at /apps/ralvenex and handles its page-state callbacks: -1 moves the app's main view
 * into the holder, hidden; 0 and 3 show and update a progress dialog; 1 dismisses the dialog and
 * shows the view. The app and its views are kept in static fields so DCloudUnityActivity2 can
 * reach them.
 */
package com.ralvenex.avr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * 定制启动效果接口
 *
 */
public class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView{
	View splashView = null;
	ViewGroup	rootView;
	Activity activity;
	ProgressDialog pd = null;
	/**
	 * Null until onCoreInitEnd assigns it, and still null if startWebApp returns null.
	 */
	public static IApp  app;
	public static FrameLayout s_webviewroot;
	public static ViewGroup  s_rootView;
	public WebappModeListener(Activity a,  ViewGroup rootView) {
		activity=a;
		this.rootView=rootView;
		s_rootView=rootView;
		s_webviewroot=new FrameLayout(activity);
		// The holder is attached when the listener is built, so it is already in place when
		// callback -1 moves the main view into it.
		s_rootView.addView(s_webviewroot);
		rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	public void onCoreInitEnd(ICore coreHandler) {
				app=SDK.startWebApp(activity,"/apps/ralvenex", "", new IWebviewStateListener() {
					@Override
					public Object onCallBack(int pType, Object pArgs) {
						switch (pType) {
							case 0:
								// 页面开始加载
								pd= ProgressDialog.show(activity, "加载中", "0/100");
								break;
							case 3:
								// 加载进度
								if(pd!=null){
									// pArgs is the progress value, so 40 is shown as 40/100.
									pd.setMessage(pArgs+"/100");
								}
								break;
							case 1:
								// 页面加载完成
								if(pd!=null){
									pd.dismiss();
									pd=null;

								}
								app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE) ;
								break;
							case -1:
								// webview就绪：先隐藏主视图，移入s_webviewroot
								View entryV=((IWebview)pArgs).obtainApp().obtainWebAppRootView().obtainMainView();
								entryV.setVisibility(View.INVISIBLE);
								// A view can have only one parent, so it must be detached before
								// addView.
								if(entryV.getParent()!=null){
									((ViewGroup)entryV.getParent()).removeView(entryV);
								}
								s_webviewroot.addView(entryV);

								break;
							default:
								break;
						}
						return null;
					}
				},WebappModeListener.this);

				// Without an app there is nothing to attach a status listener to.
				if (app == null) {
					System.out.println("### WebAppModelListener");
					return;
				}
				app.setIAppStatusListener(new IApp.IAppStatusListener() {
					@Override
					public void onStart() {
						System.out.println("### WebAppModelListener setIAppStatusListener onstart");
					}

					@Override
					public void onPause(IApp pApp, IApp pNew) {
						System.out.println("### WebAppModelListener setIAppStatusListener onpause");
					}

					@Override
					public boolean onStop() {
						System.out.println("### WebAppModelListener setIAppStatusListener onstop");
						// Returning false after detaching the main view from s_webviewroot, where -1 put it.
						s_webviewroot.removeView(app.obtainWebAppRootView().obtainMainView());
						return false;

					}

					@Override
					public String onStoped(boolean pIsAllWebFullScreen, String pFullScreenUUID) {
						System.out.println("### WebAppModelListener setIAppStatusListener onstoped");
						return null;
					}
				});
	}
	@Override
	public void onCoreReady(ICore coreHandler) {
		SDK.initSDK(coreHandler);
		SDK.requestAllFeature();
	}

	@Override
	public Object onCreateSplash(Context pContext) {

		splashView = new FrameLayout(activity);
		splashView.setBackgroundResource(RInformation.DRAWABLE_SPLASH);
		rootView.addView(splashView);
		// The splash is added straight to rootView and the method returns null; onCloseSplash
		// removes that same view.
		return null;
	}
	
	@Override
	public void onCloseSplash() {
		rootView.removeView(splashView);
	}

	@Override
	public boolean onCoreStop() {
		return false;
	}
}

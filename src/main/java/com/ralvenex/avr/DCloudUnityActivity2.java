/*
 * Unity player activity that hosts the DCloud H5+ runtime in webapp mode. onCreate builds the
 * EntryProxy with a WebappModeListener over the Unity player view, and lifecycle, key, menu,
 * intent and result callbacks are then passed on to that proxy. Static members let other code
 * reach the live instance: resumeUnity runs onResume again, and OnReceiveMsgFromDCloud and
 * DisplayARFurniture pass a string to a Unity object and fade out the web app's main view.
 * StartCloudAPIActivity opens SDK_Runtime as a separate activity.
 */
package com.ralvenex.avr;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.example.H5PlusPlugin.PGPlugintest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

public class DCloudUnityActivity2 extends UnityPlayerActivity {
	boolean doHardAcc=true;
	//the entry of H5+ sdk
	EntryProxy mEntryProxy =null;

	/**
	 * Set in onCreate and stays null until then; resumeUnity and both message methods check it for
	 * null before calling into Unity.
	 */
	public static DCloudUnityActivity2 mDCloudUnityActivity=null;


	public static Activity getUnityActivity_()
	{
		return UnityPlayer.currentActivity;
	}

	public static Activity getUnityActivity()
	{
		return UnityPlayer.currentActivity;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDCloudUnityActivity=this;
		// The proxy is built once per instance; most of the relaying methods below use mEntryProxy
		// without a null check, so they rely on onCreate having run first.
		if(mEntryProxy==null){
			//以webapp方式启动，启动界面由WebappModeListener定制
			mEntryProxy= EntryProxy.init(this,new WebappModeListener(this, mUnityPlayer));
			// Starts the SDK in WEBAPP integrated mode; the listener's callbacks then handle the
			// splash, core setup and web app start.
			mEntryProxy.onCreate(this, savedInstanceState , SDK.IntegratedMode.WEBAPP, null);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		System.out.println("### MainActivity onCreateOptionsMenu");
		return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu,menu);
	}

	@Override
	public void onPause() {
		System.out.println("### MainActivity onPause");
		super.onPause();
		mEntryProxy.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The SDK gets the key first, and Unity's own handling runs only when the SDK reports the
		// key as not handled.
		boolean onActivityExecute = mEntryProxy.onActivityExecute( this, ISysEventListener.SysEventType.onKeyDown, new Object[]{keyCode,event});
		if(!onActivityExecute){
			return super.onKeyDown(keyCode, event);
		}
		return onActivityExecute;
	}
	@Override

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onActivityExecute = mEntryProxy.onActivityExecute( this, ISysEventListener.SysEventType.onKeyUp, new Object[]{keyCode,event});
		if(!onActivityExecute){
			return super.onKeyUp(keyCode, event);
		}
		return onActivityExecute;
	}
	@Override

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean onActivityExecute = mEntryProxy.onActivityExecute( this, ISysEventListener.SysEventType.onKeyLongPress, new Object[]{keyCode,event});
		if(!onActivityExecute){
			return super.onKeyLongPress(keyCode, event);
		}
		return onActivityExecute;

	}
	@Override
	public void onResume() {
		System.out.println("### MainActivity onResume");
		super.onResume();
		mEntryProxy.onResume(this);
	}

	@Override
	public void onNewIntent(Intent intent) {

		System.out.println("### MainActivity onNewIntent");
		super.onNewIntent(intent);
		//带有这组flags的intent不转交给SDK
		if(intent.getFlags()!=274726912){
			// The test is equality on the whole flags value, so an intent whose flags differ in
			// any bit is still forwarded.
			mEntryProxy.onNewIntent(this, intent);
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("### MainActivity onDestroy");
		super.onDestroy();
		mEntryProxy.onStop(this);

	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The orientation comes from the current resources, not from newConfig; any exception
			// is printed and swallowed, and if the proxy call throws, super is skipped.
			int ori=getResources().getConfiguration().orientation; //获取屏幕方向
			if(mEntryProxy!=null){
				mEntryProxy.onConfigurationChanged(this, ori);
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
                               Intent data) {
		System.out.println("### MainActivity onActivityResult");
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult,  new Object[]{requestCode,resultCode,data});
	}
	//给unity提供的方法
	public static void staticStartCloudAPIAcitivity(){
		PGPlugintest.showwebviews();
	}

	public static void resumeUnity(){
		if(mDCloudUnityActivity !=null) {
			Log.d("##################  mDCloudUnityActivity is not null  !!!", "");
			// Calling the lifecycle method directly runs both Unity's onResume and the proxy's
			// onResume again.
			mDCloudUnityActivity.onResume();
		}else{
			Log.d("##################  mDCloudUnityActivity is null  !!!", "");
		}
	}

	public void StartCloudAPIActivity(){
		Log.d("##################  start intent superwebview  !!!",this.toString());
		Intent intent=new Intent(DCloudUnityActivity2.this, SDK_Runtime.class);
		DCloudUnityActivity2.this.startActivity(intent);
		Log.d("##################  finish start intent ApiApplication!!!",this.toString());

	}

	// 把消息转发给Unity，并淡出隐藏webapp主视图
	public static void OnReceiveMsgFromDCloud(String msg){
		System.out.println("### SuperTool :　OnReceiveMsgFromDCloud!");
		if(mDCloudUnityActivity != null)
		{
			// Delivers msg to the Unity method OnReceiveMsgFromDCloud on the object named
			// unityreceiver.
			UnityPlayer.UnitySendMessage( "unityreceiver", "OnReceiveMsgFromDCloud",msg);
		}
		// Needs WebappModeListener.app, which is set only in its onCoreInitEnd; the view change is
		// posted to that app's activity UI thread because views may only be touched there.
		WebappModeListener.app.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 动画切换效果
				 */
				AlphaAnimation alp = new AlphaAnimation(1, 0);
				alp.setDuration(500);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(alp);
				// Visibility is set to GONE in the same step, without waiting for the 500 ms fade
				// to end.
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.GONE);
			}
		});
		System.out.println("****  Unity \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd");
	}

	public static void DisplayARFurniture(String msg){
		System.out.println("### SuperTool :　DisplayARFurniture!");
		// Same steps as OnReceiveMsgFromDCloud, including the same Unity method name.
		if(mDCloudUnityActivity != null)
		{
			UnityPlayer.UnitySendMessage( "unityreceiver", "OnReceiveMsgFromDCloud",msg);
		}
		WebappModeListener.app.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 动画切换效果
				 */
				AlphaAnimation alp = new AlphaAnimation(1, 0);
				alp.setDuration(500);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(alp);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.GONE);
			}
		});
		System.out.println("****  Unity \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd");
	}
}

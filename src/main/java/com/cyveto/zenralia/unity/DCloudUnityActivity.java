/*
 * Hosts a Unity player and a DCloud web app in one activity, and switches which of the two is
 * visible and receives lifecycle, key and menu events; the static flag isUseDcloud picks the
 * target. ShowDCloudView, ShowUnity and OnReceiveMsgFromDCloud flip that flag and toggle the
 * visibility of the UnityPlayer's children and the web app's main view. PauseZenralia and
 * ResumeZenralia stop and restart the VR sensor, vsync and service hooks. Static entry points
 * drive merchant verification, login and payment through MjHttp and MjPaySdkUtil, and report each
 * outcome to Unity as a string code. onCreate must run first, because it stores the activity and
 * the merchant settings those calls read.
 */
package com.cyveto.zenralia.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import cn.sharesdk.unity3d.ShareSDKUtils;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSDKServiceManager;
import com.cyveto.zenralia.ZenraliaVrLib;
import com.cyveto.zenralia.sensor.ZenraliaSDKSensorManager;
import com.ralvenex.avr.WebappModeListener;
import com.ralvenex.tool.AndroidStatusBarHelper;
import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.utils.MjHttp;
import com.zenralia.sdk.pay.utils.MjPaySdk.MjPaySdkInnerCallBack;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.ixrilia.zc.IxriliaActivityManager;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

public class DCloudUnityActivity extends ZenraliaVrActivity {
	/**
	 * Declared here, but no shown code assigns or reads it.
	 */
	public static FrameLayout mRootFrameLayout;
	boolean doHardAcc = true;
	/**
	 * When true, menu, key, pause, resume and configuration events go to mEntryProxy; when false,
	 * they go to the superclass. Several methods set it, some on the calling thread and some
	 * inside a UI-thread runnable.
	 */
	public static boolean isUseDcloud = true;
	/**
	 * Set in onCreate. The instance methods below act on this most recently created activity, not
	 * on `this`.
	 */
	public static DCloudUnityActivity mDCloudUnityActivity;
	/**
	 * Activity used to start the validation screens and to build MjHttp instances. It is null
	 * until onCreate has run.
	 */
	private static Activity mActivity;
	private static String mAppId = "";
	private static String mAppKey = "";
	private static String mMerchantId = "";
	private static String mjAppUid = "";
	/**
	 * Target game object for every unitySendMessage call. It can be replaced through
	 * mjSetCallbackGameObject.
	 */
	private static String mGameObject = "ZenraliaCallback";
	private static boolean mIsStart;
	/**
	 * Becomes true only when onVerifyCallback receives "11000". Nothing shown resets it, and while
	 * it is false the login and pay calls answer "11003".
	 */
	private static boolean mIsVerify = false;

	/**
	 * Current login uid, where the empty string means logged out. It is set by onLoginCallback and
	 * mjAutoLogin, and cleared by mjLoginOut.
	 */
	private static String mUserid = "";

	/**
	 * Instance field that starts as null, so each new activity creates its own proxy once in
	 * onCreate.
	 */
	private EntryProxy mEntryProxy = null;


	public static Activity getUnityActivity_() {
		return UnityPlayer.currentActivity;
	}

	public static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}

	public void PauseUnity() {
		// GONE removes child 0 from layout, not just from view; ResumeUnity brings it back.
		mDCloudUnityActivity.getUnityPlayer().getChildAt(0).setVisibility(View.GONE);
	}

	public void ResumeUnity() {
		mDCloudUnityActivity.getUnityPlayer().getChildAt(0).setVisibility(View.VISIBLE);
		mDCloudUnityActivity.getUnityPlayer().setFocusable(true);
		mDCloudUnityActivity.getUnityPlayer().setVisibility(View.VISIBLE);
	}

	/**
	 * Mirrors ResumeZenralia in reverse: the sensor is unregistered and vsync stopped before the
	 * activity manager is cleared and the service is paused.
	 */
	public void PauseZenralia() {
		System.out.println("#### PauseZenralia");
		ZenraliaSDKSensorManager.UnRegisterSensor(this);
		ZenraliaVrLib.stopVsync(this);
		IxriliaActivityManager.setActivity(null);
		ZenraliaSDKServiceManager.onPause(this);
		ZenraliaSDK.LogTrace("####\u3000StopTracker Done -- onPause");
	}

	public void ResumeZenralia() {
		System.out.println("#### ResumeZenralia");
		ZenraliaSDKSensorManager.RegisterSensor(this);
		IxriliaActivityManager.setActivity(this);
		ZenraliaSDKServiceManager.onResume(this);
		// Vsync is restarted last, after the sensor, the activity manager and the service are
		// back.
		ZenraliaVrLib.startVsync(this);
	}

	public void ShowDCloudView() {
		System.out.println("### invoke ShowDCloudView");
		// The flag is set immediately on the calling thread, so events are routed to the web app
		// before the runnable has even run.
		isUseDcloud = true;
		mDCloudUnityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					isUseDcloud = true;
					System.out.println("### invoke DCloudUnityActivity run() ShowDCloudView");
					// The parent is read before any null check. If the view is detached, the
					// bringChildToFront call throws, and the catch below swallows it after the
					// animation and visibility steps have already run.
					View view = WebappModeListener.app.obtainWebAppRootView().obtainMainView();
					ViewParent parent = view.getParent();
					// Fades the web view in from fully transparent to opaque over 500 ms.
					AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
					animation.setDuration(500L);
					WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(animation);
					WebappModeListener.app.obtainWebAppRootView().obtainMainView().setFocusable(true);
					WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
					if (mDCloudUnityActivity != null) {
						parent.bringChildToFront(view);
						// PauseUnity sets child 0 to GONE, and the INVISIBLE two lines down
						// overrides it, so child 0 ends hidden but still laid out. Child 1 is made
						// visible.
						DCloudUnityActivity.this.PauseUnity();
						mDCloudUnityActivity.getUnityPlayer().getChildAt(1).setVisibility(View.VISIBLE);
						mDCloudUnityActivity.getUnityPlayer().getChildAt(0).setVisibility(View.INVISIBLE);
					}
					AndroidStatusBarHelper.SetTranStatusBar();
				} catch (Exception e) {
					System.out.println("### DCloudUnityActivity ShowDCloudView" + e.getMessage());
				}
			}
		});
	}

	public void HideDCloudView() {
		// Posts to the web app's activity rather than to mDCloudUnityActivity.
		WebappModeListener.app.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("### DCloudUnityActivity HideDCloudView1");
				AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
				animation.setDuration(500L);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(animation);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.INVISIBLE);
				System.out.println("### DCloudUnityActivity HideDCloudView2");
				// Cleared only after the fade-out starts. Until the runnable runs, events still go
				// to the web app.
				isUseDcloud = false;
			}
		});
	}

	public void ShowUnity() {
		// These visibility changes run on the calling thread, before the UI-thread runnable below.
		UnityPlayer unityPlayer = mDCloudUnityActivity.getUnityPlayer();
		int childCount = unityPlayer.getChildCount();
		// With more than one child, the last one is hidden. For example, with 3 children, index 2
		// becomes INVISIBLE and index 0 becomes VISIBLE.
		if (childCount > 1) {
			unityPlayer.getChildAt(childCount - 1).setVisibility(View.INVISIBLE);
		}
		unityPlayer.getChildAt(0).setVisibility(View.VISIBLE);
		System.out.println("### DCloudUnityActivity ShowUnity###################################");
		mDCloudUnityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isUseDcloud = false;
				System.out.println("### DCloudUnityActivity ShowUnity1");
				DCloudUnityActivity.this.ResumeUnity();
				System.out.println("### Finish DCloudUnityActivity ShowUnity");
				System.out.println("### DCloudUnityActivity HideDCloudView1");
				AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
				// The fade-out here lasts 1000 ms, twice as long as the one in HideDCloudView.
				animation.setDuration(1000L);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(animation);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.INVISIBLE);
				System.out.println("### DCloudUnityActivity HideDCloudView2");
				AndroidStatusBarHelper.SetNoneStatusBar();
			}
		});
	}

	public void HideUnity() {
		WebappModeListener.app.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				System.out.println("### DCloudUnityActivity HideUnity1");
				// Unlike PauseUnity, this runs on the web app activity's UI thread.
				mDCloudUnityActivity.getUnityPlayer().getChildAt(0).setVisibility(View.GONE);
				System.out.println("### DCloudUnityActivity HideUnity2");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass must create the UnityPlayer first, because the WebappModeListener below
		// is built from getUnityPlayer().
		super.onCreate(savedInstanceState);
		AndroidStatusBarHelper.SetMainActivity(this);
		mActivity = UnityPlayer.currentActivity;
		mDCloudUnityActivity = this;
		if (mEntryProxy == null) {
			mEntryProxy = EntryProxy.init(this, new WebappModeListener(this, super.getUnityPlayer()));
			// Starts the DCloud runtime in web app mode. The later lifecycle callbacks forward to
			// this proxy.
			mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
		}
		AndroidStatusBarHelper.SetTranStatusBar();
		// Must run before any verification or pay call, since those read the ids and key stored
		// here.
		initMjApp();
		// MjConfig.apiChar is reversed in place
		MjConfig.apiChar = new StringBuilder(MjConfig.apiChar).reverse().toString();
		// The state at the end of creation is: isStart() reports true and the web app owns input.
		mIsStart = true;
		isUseDcloud = true;
		UMGameAgent.init(this);
	}

	/**
	 * Reads the merchant id, app id and app key from the manifest meta-data, and the uid from the
	 * launch intent.
	 */
	private void initMjApp() {
		System.out.println("### initMjApp");
		mMerchantId = MjPaySdkUtil.getCustomMetaData(this, "DEVELOPER_MERCHANT_ID");
		mAppId = MjPaySdkUtil.getCustomMetaData(this, "DEVELOPER_APP_ID");
		mAppKey = MjPaySdkUtil.getCustomMetaData(this, "DEVELOPER_APP_KEY");
		mjAppUid = MjPaySdkUtil.getUidFromIntent(getIntent());
		System.out.println("### Finish initMjApp");

	}


	public boolean onCreateOptionsMenu(Menu menu) {

		System.out.println("### MainActivity onCreateOptionsMenu");

		if (!isUseDcloud) {
			return super.onCreateOptionsMenu(menu);
		}

		// While the web app is active, the proxy decides whether the menu is shown.
		return mEntryProxy.onActivityExecute(this, SysEventType.onCreateOptionMenu, menu);

	}


	public void onPause() {
		System.out.println("### DCloudUnityAcitivity onPause");
		super.onPause();
		// The proxy is only paused while the web app is in front. UMGameAgent is paused in every
		// case.
		if (isUseDcloud && mEntryProxy != null) {
			mEntryProxy.onPause(this);
		}
		UMGameAgent.onPause(this);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("### DCloudUnityActivity.onKeyDown" + "isUseDcloud:" + isUseDcloud);

		if (!isUseDcloud) {
			System.out.println("### DCloudUnityActivity.onKeyDown super.onKeyDown");
			return super.onKeyDown(keyCode, event);
		}

		if (mEntryProxy == null)
			return super.onKeyDown(keyCode, event);

		boolean handled = mEntryProxy.onActivityExecute(this, SysEventType.onKeyDown, new Object[]{keyCode, event});
		// If the proxy does not consume the key, the superclass handles it. If it does, the method
		// returns true. onKeyUp and onKeyLongPress follow the same pattern.
		return !handled ? super.onKeyDown(keyCode, event) : handled;

	}


	public boolean onKeyUp(int keyCode, KeyEvent event) {

		System.out.println("### DCloudUnityActivity.onKeyUp!" + "isUseDcloud: " + isUseDcloud);

		if (!isUseDcloud) {
			System.out.println("### DCloudUnityActivity.onKeyUp super.onkeyup!");
			return super.onKeyUp(keyCode, event);
		}

		if (mEntryProxy == null)
			return super.onKeyUp(keyCode, event);

		boolean handled = mEntryProxy.onActivityExecute(this, SysEventType.onKeyUp, new Object[]{keyCode, event});
		return !handled ? super.onKeyUp(keyCode, event) : handled;

	}


	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		System.out.println("### DCloudUnityActivity.onKeyLongPress!" + " isUseDcloud: " + isUseDcloud);

		if (!isUseDcloud) {
			return super.onKeyLongPress(keyCode, event);
		}

		if (mEntryProxy == null)
			return super.onKeyLongPress(keyCode, event);

		boolean handled = mEntryProxy.onActivityExecute(this, SysEventType.onKeyLongPress, new Object[]{keyCode, event});
		return !handled ? super.onKeyLongPress(keyCode, event) : handled;

	}

	public void onResume() {

		System.out.println("### DCloudUnityActivity.onResume!" + " isUseDcloud: " + isUseDcloud);


		super.onResume();
		System.out.println("### super onResume");

		// If the web app was hidden, the proxy is not resumed.
		if (isUseDcloud) {
			if (mEntryProxy != null) {
				mEntryProxy.onResume(this);
				System.out.println("### mEntryProxy onResume");
			} else {
				System.out.println("### onResume mEntryProxy is null!");
			}
		}

		UMGameAgent.onResume(this);


	}

	@SuppressLint("WrongConstant")
	@Override
	public void onNewIntent(Intent intent) {
		System.out.println("### DCloudUnityActivity.onNewIntent");
		super.onNewIntent(intent);
		// 274726912 == NEW_TASK | RESET_TASK_IF_NEEDED | BROUGHT_TO_FRONT
		if (intent.getFlags() != 274726912) {
			System.out.println("### DCloudUnityActivity.onNewIntent after getFlags");
			if (mEntryProxy != null) {
				mEntryProxy.onNewIntent(this, intent);
			}
		}
	}

	@Override
	protected void onDestroy() {

		System.out.println("### DCloudUnityActivity onDestroy.mEntryProxy.onStop!");
		// onStop is sent to the proxy regardless of isUseDcloud, and before the superclass is
		// destroyed.
		if (mEntryProxy != null) {
			mEntryProxy.onStop(this);
		}
		System.out.println("### DCloudUnityActivity onDestroy");

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {

			System.out.println("### onConfigurationChanged!!!");

			// Reads the orientation from the current resources rather than from newConfig, and
			// passes it to the proxy only while the web app is active.
			int orientation = getResources().getConfiguration().orientation;
			if (isUseDcloud) {
				if (mEntryProxy != null) {
					mEntryProxy.onConfigurationChanged(this,orientation);
				}
			}
		} catch (Exception ce) {
			ce.printStackTrace();
		}


	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("### DCloudUnityActivity onActivityResult");

		// Forwarded whatever the value of isUseDcloud. The superclass's onActivityResult is not
		// called.
		if (mEntryProxy != null) {
			mEntryProxy.onActivityExecute(this, SysEventType.onActivityResult,
					new Object[]{requestCode, resultCode, data});
		}
	}


	/**
	 * Switches back to Unity and passes msg on to it. The message goes to the fixed object
	 * "unityreceiver", not to mGameObject.
	 */
	public static void OnReceiveMsgFromDCloud(String msg) {

		if (mDCloudUnityActivity != null) {
			mDCloudUnityActivity.ShowUnity();


		}

		try {
			// A ShareSDK failure is only logged, so the message is still delivered.
			ShareSDKUtils.prepare();
		} catch (Exception e) {
			System.out.println("### Share SDKUtil MainActivity onCreateOptionsMenu" + e.getMessage());
		}

		System.out.println("### DcloudUnityActivity :\u3000OnReceiveMsgFromDCloud!" + msg);
		if (mDCloudUnityActivity != null) {
			UnityPlayer.UnitySendMessage("unityreceiver", "OnReceiveMsgFromDCloud", msg);
		}


		// Set on the calling thread, possibly before ShowUnity's runnable sets it again on the UI
		// thread.
		isUseDcloud = false;
		System.out.println("****  Unity \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd  \ufffd\ufffd\ufffd\ufffd");


	}

	/**
	 * Same checks as syncMjAppLoginState.
	 */
	@Deprecated
	public static void mjAppAutoLogin() {
		if (!mIsVerify) {
			unitySendMessage("MJLoginCallback", "11003");
			return;
		}

		// A uid that is null, empty or "-1" counts as absent and gives "10001". Any other uid is
		// reported as a login.
		if (mjAppUid != null && !"".equals(mjAppUid) && !"-1".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			unitySendMessage("MJLoginCallback", "10001");
		}
	}

	public static void syncMjAppLoginState() {
		if (!mIsVerify) {
			unitySendMessage("MJLoginCallback", "11003");
			return;
		}

		if (mjAppUid != null && !"".equals(mjAppUid) && !"-1".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			unitySendMessage("MJLoginCallback", "10001");
		}
	}

	public static void unitySendMessage(String interfaceName, String result) {

		// Null or empty results are dropped, so the empty "MjGetPayTokenData" messages in
		// mjGetPayToken never reach Unity.
		if (result == null || "".equals(result)) {
			Log.i("ZenraliaActivity", "#### unitySendMessage result==null , interfaceName=" + interfaceName);
			return;
		}
		try {
			UnityPlayer.UnitySendMessage(mGameObject, interfaceName, result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void mjSetCallbackGameObject(String gameObject) {
		mGameObject = gameObject;
	}

	public static void mjMerchantVerification() {
		// Sends the ids and key stored by initMjApp. mIsVerify is only set when onVerifyCallback
		// later receives "11000".
		MjHttp.getInstance(mActivity).merchantVerification(mMerchantId, mAppId, mAppKey);
	}

	public static void mjGetPayToken(final String sum, final String payExtra, final String screenType) {
		// Checks verification before login. For example, if the app is unverified and no uid is
		// set, the callback gets "11003", not "10001".
		if (!mIsVerify) {
			unitySendMessage("MjGetPayTokenData", "");
			unitySendMessage("MjGetPayTokenCallback", "11003");
			return;
		} else if ("".equals(mUserid)) {
			unitySendMessage("MjGetPayTokenData", "");
			unitySendMessage("MjGetPayTokenCallback", "10001");
			return;
		}
		// Each call replaces the stored callback, which is exposed through getInnerCallBack. When
		// it is called with true, it requests the token for the current uid; with false, it sends
		// "14002".
		innerCallBack = new MjPaySdkInnerCallBack() {
			@Override
			public void mjGetPayTokenValidationCallback(boolean success) {
				if (success) {
					MjHttp.getInstance(mActivity).getPayToken(mMerchantId, mAppId, mAppKey, mUserid, sum, payExtra);
				} else {
					unitySendMessage("MjGetPayTokenCallback", "14002");
				}
			}
		};
		try {
			Intent intent = new Intent();
			// A screenType of "1" or "2" opens ZenraliaPayValidationActivity. Null or any other
			// value opens the single-screen variant.
			if (screenType != null && ("1".equals(screenType) || "2".equals(screenType))) {
				intent.setClass(mActivity, ZenraliaPayValidationActivity.class);
			} else {
				intent.setClass(mActivity, ZenraliaPayValidationSingleActivity.class);
			}
			intent.putExtra("sum", sum);
			intent.putExtra("screenType", screenType);
			intent.putExtra("isUnity", true);
			// If starting the activity throws, the exception is swallowed and no code is sent to
			// Unity.
			mActivity.startActivity(intent);
		} catch (Exception e) {
		}
	}


	private static MjPaySdkInnerCallBack innerCallBack;

	public static MjPaySdkInnerCallBack getInnerCallBack() {
		return innerCallBack;
	}


	/**
	 * Checks run in this order: login ("10001"), then verification ("11003"), then an empty order
	 * number ("12001"). Only the first failure is reported.
	 */
	public static void mjPayMobi(String sum, String subject, String orderNo, String extra) {
		if ("".equals(mUserid)) {
			unitySendMessage("MjPayCallback", "10001");
			return;
		}
		if (!mIsVerify) {
			unitySendMessage("MjPayCallback", "11003");
			return;
		}
		if ("".equals(orderNo)){
			unitySendMessage("MjPayCallback", "12001");
			return;
		}

		MjHttp.getInstance(mActivity).payMobi(mMerchantId, mAppId, mAppKey, mUserid, extra, sum, orderNo, subject);
	}


	/**
	 * This and the two login launchers below only check verification, and report failure through
	 * "MJLoginCallback".
	 */
	public static void mjCallRegister() {
		if (!mIsVerify) {
			unitySendMessage("MJLoginCallback", "11003");
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mActivity, "com.cyveto.mj.user.activity.SdkRegisterActivity", true);

	}

	public static void mjCallSingleLogin() {
		if (!mIsVerify) {
			unitySendMessage("MJLoginCallback", "11003");
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mActivity, "com.cyveto.mj.user.activity.SdkSingleLoginActivity", true);

	}

	public static void mjCallDoubleLogin() {
		if (!mIsVerify) {
			unitySendMessage("MJLoginCallback", "11003");
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mActivity, "com.cyveto.mjgl.pubblico.layout.SdkDoubleLoginActivity", true);

	}

	public static boolean mjCheckLogin() {
		return !"".equals(mUserid);
	}

	public static boolean mjLoginOut() {
		mUserid = "";
		return true;
	}

	/**
	 * Stores the uid, then sends it to Unity before the success code "10000".
	 */
	public static void onLoginCallback(String uid) {
		mUserid = uid;
		unitySendMessage("MJLoginUid", uid);
		unitySendMessage("MJLoginCallback", "10000");
	}

	public static void onVerifyCallback(String rs) {
		// rs must be non-null. Every result, successful or not, is forwarded to Unity unchanged.
		if (rs.equals("11000")) {
			mIsVerify = true;
		}
		unitySendMessage("MjVerification", rs);
	}
	
	public static boolean isStart(){
		return mIsStart;
	}

	/**
	 * Sets the uid without notifying Unity, unlike onLoginCallback.
	 */
	public static void mjAutoLogin(String uid) {

		mUserid = uid;
	}

	public static void mjGetBalance() {
		// No verification or login check is made here; the current uid is passed even when it is
		// empty.
		MjHttp.getInstance(mActivity).getBalance(mUserid);
	}

	public void StartDCloud() {
	}


}

/*
 * Static bridge between the DCloud web view and the Unity player inside one activity. The
 * view-switching methods forward to the static DCloudUnityActivity instance, which must be set
 * before they run; only ShowDCloudView checks it for null. Messages from web pages are queued as
 * H5Msg in a shared static FIFO and also forwarded to Unity, so PopMsg returns them oldest-first
 * with their webview, and DcloudEvalJS runs script in a given webview. The string-only send and
 * DisplayARFurniture forward to a Unity receiver, then fade out and hide the web app's main view
 * on the UI thread.
 */
package com.ralvenex.tool;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.ralvenex.avr.WebappModeListener;
import com.unity3d.player.UnityPlayer;

import io.dcloud.common.DHInterface.IWebview;

import java.util.LinkedList;
import java.util.Queue;

public class SuperTool {

	public static Queue<H5Msg> s_MsgQueue = new LinkedList<H5Msg>();

	static public void ResumeZenralia() {
		DCloudUnityActivity.mDCloudUnityActivity.ResumeZenralia();
	}

	static public void InitDCloud() {
		DCloudUnityActivity.mDCloudUnityActivity.StartDCloud();
	}

	static public void HideUnityView() {
		System.out.println("### invoke SuperTool . SuperTool.HideUnityView");
		DCloudUnityActivity.mDCloudUnityActivity.HideUnity();
	}

	static public void ShowUnityView() {
		System.out.println("### invoke superTool run() ShowUnityView");
		DCloudUnityActivity.mDCloudUnityActivity.ShowUnity();
	}

	static public void ShowDCloudView() {
		// Unlike the other view methods, this one does nothing while the activity instance is
		// unset, and leaves isUseDcloud unchanged.
		if(DCloudUnityActivity.mDCloudUnityActivity != null){
		// The flag is set before the switch, so it is already true by the time ShowDCloudView
		// runs.
		DCloudUnityActivity.isUseDcloud = true;
		System.out.println("### invoke superTool run() ShowDCloudView");
		DCloudUnityActivity.mDCloudUnityActivity.ShowDCloudView();
	}}

	public static void PushMsg(H5Msg msg) {
		System.out.println("### invoke  PushMsg");
		s_MsgQueue.add(msg);
	}

	/**
	 * poll returns null on an empty queue, so PopMsg yields null when nothing is waiting.
	 */
	public static H5Msg PopMsg() {
		System.out.println("### invoke PopMsg");
		return s_MsgQueue.poll();
	}

	/**
	 * The message and its webview are queued before the text is sent, so the pair is already in
	 * the queue when Unity handles the text. Unity gets only the text, sent to the receivemessage
	 * method of SuperToolManager.
	 */
	public static void SendMessageToUnity(IWebview p, String msg) {
		System.out.println("### invoke SendMessageToUnity");
		H5Msg m = new H5Msg(p, msg);
		SuperTool.PushMsg(m);
		UnityPlayer.UnitySendMessage("SuperToolManager", "receivemessage", msg);
	}
	/**
	 * Runs the given script in the given webview; p must be non-null.
	 */
	public static void DcloudEvalJS(final IWebview p, final String msg) {
		System.out.println("### invoke DcloudEvalJS");
		p.evalJS(msg);
	}
	/**
	 * Unlike the two-argument overload, nothing is queued. The Unity send is skipped when the
	 * activity instance is null, but the web view is hidden in either case.
	 */
	public static void SendMessageToUnity(String msg) {
		System.out.println("### SuperTool :　DisplayARFurniture!");
		if( DCloudUnityActivity.mDCloudUnityActivity != null)
		{	UnityPlayer.UnitySendMessage("unityreceiver", "OnReceiveMsgFromDCloud", msg);
		}
		// View changes must run on the UI thread, so the fade and hide are posted there, and this
		// method returns before they happen.
		WebappModeListener.app.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Fades opacity from 1 to 0 over 500 ms. Visibility is set to GONE in the same
				// step, without waiting for the animation to end.
				AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
				alphaAnimation.setDuration(500);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(alphaAnimation);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.GONE);
			}
		});
		System.out.println("****  Unity DisplayARFurniture!!!");
	}
	/*
	 * 调用DisplayARFurniture
	 * */
	public static void DisplayARFurniture(String data) {
		// Same steps as SendMessageToUnity(String), with data passed as the Unity message.
		System.out.println("### SuperTool :　DisplayARFurniture!");
		if( DCloudUnityActivity.mDCloudUnityActivity != null)
		{	UnityPlayer.UnitySendMessage("unityreceiver", "OnReceiveMsgFromDCloud", data);
		}
		WebappModeListener.app.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
				alphaAnimation.setDuration(500);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().startAnimation(alphaAnimation);
				WebappModeListener.app.obtainWebAppRootView().obtainMainView().setVisibility(View.GONE);
			}
		});
		System.out.println("****  Unity DisplayARFurniture!!!");

	}

	public static void HideStatusBar() {
	}

	public static void DisplayStatusBar() {
	}
}

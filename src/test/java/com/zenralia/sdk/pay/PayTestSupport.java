package com.zenralia.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.zenralia.sdk.pay.utils.MjHttp;
import com.zenralia.sdk.pay.utils.MjPaySdk;

import cn.zenralia.api.PayPlatform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Shared set-up of the pay SDK tests. */
public class PayTestSupport {

	/** Takes MjPaySdk's callbacks and a dialog's validation answer; each is written down as a line. */
	public static class Recorder implements MjPaySdk.MjPaySdkCallBack, MjPaySdk.MjPaySdkInnerCallBack {
		public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		public void mjLoginCallback(String status, String uid) { lines.add("login " + status + " " + uid); }
		public void mjVerifyCallback(String status) { lines.add("verify " + status); }
		public void mjGetPayTokenCallback(String status, String token) { lines.add("token " + status + " " + token); }
		public void mjPayCallback(String status) { lines.add("pay " + status); }
		public void mjFailedDetailsCallback(String json) { lines.add("failed " + json); }
		public void mjGetBalanceCallback(String json) { lines.add("balance " + json); }
		public void mjGetPayTokenValidationCallback(boolean success) { lines.add("validation " + success); }
	}

	/**
	 * The pay platform stand-in running and MjHttp pointed at it; no pay SDK started yet (Robolectric
	 * keeps static fields from test to test); Unity's messages cleared.
	 */
	public static void fresh() throws Exception {
		System.setProperty(MjHttp.HOST_PROPERTY, PayPlatform.start());
		MjPaySdk.mIsStart = false;
		ReflectionHelpers.setStaticField(MjPaySdk.class, "instance", null);
		UnityPlayer.received.clear();
	}

	/** The app's Unity host, started from the launch intent (extras may be added). */
	public static DCloudUnityActivity unityHost(Intent intent) {
		DCloudUnityActivity host = Robolectric.buildActivity(DCloudUnityActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), DCloudUnityActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DCloudUnityActivity.mjLoginOut();
		UnityPlayer.received.clear();
		return host;
	}
}

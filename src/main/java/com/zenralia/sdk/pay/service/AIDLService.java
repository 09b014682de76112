package com.zenralia.sdk.pay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.zenralia.sdk.pay.utils.MjPaySdk;

/**
 * MjPaySdkUtil starts this service before it opens a screen of the companion app, which binds to it
 * and gives its results back: a login uid to the running host's onLoginCallback, a validation
 * answer to the host's inner callback (MjPaySdk first, else the Unity host), on the main thread.
 */
public class AIDLService extends Service {

	private final IMjPayService.Stub mBinder = new IMjPayService.Stub() {

		@Override
		public void onLogin(final String uid) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (MjPaySdk.mIsStart) {
						MjPaySdk.getInstance().onLoginCallback(uid);
					} else if (DCloudUnityActivity.isStart()) {
						DCloudUnityActivity.onLoginCallback(uid);
					}
				}
			});
		}

		@Override
		public void onPayValidation(final boolean success) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (MjPaySdk.mIsStart && MjPaySdk.getInstance().getInnerCallBack() != null) {
						MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(success);
					} else if (DCloudUnityActivity.isStart() && DCloudUnityActivity.getInnerCallBack() != null) {
						DCloudUnityActivity.getInnerCallBack().mjGetPayTokenValidationCallback(success);
					}
				}
			});
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}

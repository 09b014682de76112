/*
 * Keeps one shared instance that holds merchant credentials, a verified flag and the logged-in
 * user id, and relays every outcome to a single registered MjPaySdkCallBack.
 * mjMerchantVerification reads the credentials from manifest meta-data and hands them to MjHttp.
 * Until onVerifyCallback receives "11000", the payment, token and login methods only report
 * "11003" (merchant not verified, per translateCodeToString); mjCallRegister instead returns
 * silently. The user id comes from mjAutoLogin or onLoginCallback, and most request methods report
 * "10001" while it is empty. The on* and *Callback methods receive results and pass them to the
 * callback when one is set.
 */
package com.zenralia.sdk.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import java.util.HashMap;

public class MjPaySdk {
	public static final String TAG = "MjPaySdk";

	/**
	 * Set to true when the instance is first built and never cleared in this class.
	 */
	public static boolean mIsStart = false;
	// 商户号、应用id、应用Key
	private static String mMerchantId = "";
	private static String mAppId = "";
	private static String mAppKey = "";

	/**
	 * An empty string means logged out, both for mjCheckLogin and for the request guards.
	 */
	private String mUserid = "";
	/**
	 * Only onVerifyCallback("11000") sets this, and nothing here sets it back to false.
	 */
	private boolean mIsVerify = false;
	/**
	 * Holds the last non-empty uid taken from an Intent; an empty uid leaves the old value in
	 * place.
	 */
	private String mjAppUid = "";

	// 单例
	private static MjPaySdk instance;

	// 我魔镜App回调给MjPaySdk的接口实例
	private MjPaySdkInnerCallBack innerCallBack;
	// 对外回调接口实例
	private MjPaySdkCallBack callback;

	// 构造函数
	private MjPaySdk() {
		// The constructor is private and only getInstance calls it, so the MjConfig.apiChar
		// reversal below runs once for the instance that getInstance keeps.
		mIsStart = true;
		// 还原被反转的apiChar
		MjConfig.apiChar = new StringBuilder(MjConfig.apiChar).reverse()
				.toString();

	}

	// 获取单例
	public static MjPaySdk getInstance() {

		// Built lazily, so the constructor's side effects happen on the first getInstance call.
		if (instance == null) {
			instance = new MjPaySdk();
		}
		return instance;
	}

	// 从Intent同步我魔镜登录的uid给MjPaySdk
	public void syncMjAppInfo(Intent intent) {

		String uid = MjPaySdkUtil.getUidFromIntent(intent);
		// For example, an Intent without a "glassversion" extra yields "" and the earlier uid is
		// kept.
		if (uid != null && !"".equals(uid)) {
			mjAppUid = uid;
		}
	}

	// 设置回调接口实例
	public void setCallback(MjPaySdkCallBack callback) {
		this.callback = callback;
	}

	// 商户验证接口
	public void mjMerchantVerification(Context context) {
		// A missing key comes back as "", and the empty values are still sent to MjHttp.
		mMerchantId = MjPaySdkUtil.getCustomMetaData(context,
				"DEVELOPER_MERCHANT_ID");
		mAppId = MjPaySdkUtil.getCustomMetaData(context,
				"DEVELOPER_APP_ID");
		mAppKey = MjPaySdkUtil.getCustomMetaData(context,
				"DEVELOPER_APP_KEY");
		MjHttp.getInstance(context).merchantVerification(mMerchantId, mAppId,
				mAppKey);
	}

	// 获取客户端校验交易的回调接口
	public MjPaySdkInnerCallBack getInnerCallBack() {
		return innerCallBack;
	}

	// 获取支付token：客户端先校验交易，校验通过后再请求token
	public void mjGetPayToken(final Context context, final String sum,
			String screenType, final String clientOrder) {
		// Verification is checked before login, so a caller that is both unverified and logged out
		// receives only "11003".
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjGetPayTokenCallback(
						"11003", "");
			}
			return;
		}
		if ("".equals(mUserid)) {
			if (callback != null) {
				callback.mjGetPayTokenCallback("10001", "");
			}
			return;
		}

		// Each call replaces the previous inner callback, so only the latest sum and clientOrder
		// are used when validation reports back through getInnerCallBack; "14002" means the user
		// cancelled, per translateCodeToString.
		innerCallBack = new MjPaySdkInnerCallBack() {

			@Override
			public void mjGetPayTokenValidationCallback(boolean success) {
				if (success) {
					MjHttp.getInstance(context).getPayToken(mMerchantId,
							mAppId, mAppKey, mUserid, sum, clientOrder);
				} else {
					if (callback != null) {
						callback.mjGetPayTokenCallback(
								"14002", "");
					}
				}
			}
		};

		// A screenType of "1" or "2" opens the validation activity inside the external package
		// with sum and screenType, while any other value, null included, opens the local
		// single-screen activity with only the sum.
		if (screenType != null
				&& ("1".equals(screenType) || "2"
						.equals(screenType))) {
			MjPaySdkUtil.startMjAppActivity(context,
					"com.zenralia.sdk.pay.activity.MjPayValidationVrActivity", false, sum, screenType);
		} else {
			Intent intent = new Intent();
			intent.setClass(context.getApplicationContext(),
					ZenraliaPayValidationSingleActivity.class);
			intent.putExtra("sum", sum);
			context.startActivity(intent);
		}

	}

	// 支付接口
	public void mjPayMobi(Context context, String type, String sum,
			String clientOrder, String mOrderDescription) {
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjPayCallback("11003");
			}
			return;
		}

		if ("".equals(mUserid)) {
			if (callback != null) {
				callback.mjPayCallback("10001");
			}
			return;
		}
		// "12001" maps to payment failed; a null clientOrder passes this check.
		if ("".equals(clientOrder)) {
			if (callback != null) {
				callback.mjPayCallback("12001");
			}
			return;
		}

		MjHttp.getInstance(context).payMobi(mMerchantId, mAppId, mAppKey,
				mUserid, type, sum, clientOrder, mOrderDescription);
	}

	// 可定制参数的支付接口
	public void mjPayMobiV1(Context context, HashMap<String, String> parameters) {
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjPayCallback("11003");
			}
			return;
		}
		if ("".equals(mUserid)) {
			if (callback != null) {
				callback.mjPayCallback("10001");
			}
			return;
		}
		// The parameter map goes to MjHttp unchanged, with no order check.
		MjHttp.getInstance(context).payModouForMjApp(mMerchantId, mAppId,
				mAppKey, mUserid, parameters);

	}
	// 可定制参数的支付接口
	public void mjPayModouV1(Context context, HashMap<String, String> parameters) {
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjPayCallback("11003");
			}
			return;
		}
		if ("".equals(mUserid)) {
			if (callback != null) {
				callback.mjPayCallback("10001");
			}
			return;
		}
		// The parameter map goes to MjHttp unchanged, with no order check.
		MjHttp.getInstance(context).payModouForMjApp(mMerchantId, mAppId,
				mAppKey, mUserid, parameters);

	}

	// 启动我魔镜注册界面
	public void mjCallRegister(Context context) {
		// Unlike the login methods, an unverified merchant gets no callback here.
		if (!mIsVerify) {
			return;
		}
		MjPaySdkUtil.startMjAppActivity(context,
				"com.cyveto.mj.user.activity.SdkRegisterActivity", false);
	}

	// 启动我魔镜登录界面
	public void mjCallSingleLogin(Context context) {

		if (!mIsVerify) {
			if (callback != null) {
				callback.mjLoginCallback("11003",
						"");
			}
			return;
		}
		MjPaySdkUtil.startMjAppActivity(context,
				"com.cyveto.mj.user.activity.SdkSingleLoginActivity", false);
	}

	// 启动我魔镜登录界面
	public void mjCallDoubleLogin(Context context) {
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjLoginCallback("11003",
						"");
			}
			return;
		}
		MjPaySdkUtil.startMjAppActivity(context,
				"com.cyveto.mjgl.pubblico.layout.SdkDoubleLoginActivity", false);
	}

	// 设置登录用户的uid
	public void mjAutoLogin(String uid) {
		// Null is stored as "", so a null uid counts as logged out.
		if (uid == null) {
			uid = "";
		}
		mUserid = uid;

	}

	// 由我魔镜广播获取的uid得到登录状态
	@Deprecated
	public void mjAppAutoLogin() {
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjLoginCallback("11003",
						"");
			}
			return;
		}
		// Success goes through onLoginCallback, which stores the synced uid as mUserid and reports
		// "10000".
		if (mjAppUid != null && !"".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			if (callback != null) {
				callback.mjLoginCallback("10001", "");
			}
		}
	}

	// 由我魔镜广播获取的uid得到登录状态
	public void syncMjAppLoginState() {
		if (!mIsVerify) {
			if (callback != null) {
				callback.mjLoginCallback("11003",
						"");
			}
			return;
		}
		// Success goes through onLoginCallback, which stores the synced uid as mUserid and reports
		// "10000".
		if (mjAppUid != null && !"".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			if (callback != null) {
				callback.mjLoginCallback("10001", "");
			}
		}
	}

	public boolean mjCheckLogin() {
		boolean isLogin = true;
		if (mUserid == null || "".equals(mUserid)) {
			isLogin = false;
		}
		return isLogin;
	}

	public boolean mjLoginOut() {
		mUserid = "";
		return true;
	}

	public void mjGetBalance(Context context) {
		// There is no verification or login check, so a logged-out state sends "".
		MjHttp.getInstance(context).getBalance(mUserid);
	}

	// 给用户提供的回调
	public void onLoginCallback(String uid) {
		// The uid is stored before the callback runs, so requests made from inside the callback
		// already see the user as logged in.
		mUserid = uid;
		if (callback != null) {
			callback.mjLoginCallback("10000", uid);
		}
	}

	public void onVerifyCallback(String verifyStatus) {

		// Any status other than exact "11000" is forwarded but leaves the flag as it was.
		if (verifyStatus.equals("11000")) {
			mIsVerify = true;
		}

		if (callback != null) {

			callback.mjVerifyCallback(verifyStatus);
		}
	}

	public void mjGetPayTokenCallback(String status, String token) {
		if (callback != null) {
			callback.mjGetPayTokenCallback(status, token);
		}
	}

	public void onPayCallback(String payStatus) {

		if (callback != null) {

			callback.mjPayCallback(payStatus);
		}
	}

	public void onGetBalanceCallback(String data) {
		if (callback != null) {
			callback.mjGetBalanceCallback(data);
		}
	}

	public void mjFailedDetailsCallback(String json) {

		// Null or empty details are only logged, not forwarded.
		if (json == null || "".equals(json)) {
			Log.i(TAG, "mjFailedDetailsCallback json == null");
		} else {
			if (callback != null) {
				callback.mjFailedDetailsCallback(json);
			}
		}
	}

	// 实现Activity给魔镜回调接口
	public interface MjPaySdkInnerCallBack {

		public void mjGetPayTokenValidationCallback(boolean success);
	}

	// 包提供给用户的回调外部接口
	public interface MjPaySdkCallBack {
		// 登录回调
		public void mjLoginCallback(String status, String uid);

		// 商户效验
		public void mjVerifyCallback(String verifyStatus);

		// 获取支付token
		public void mjGetPayTokenCallback(String status, String token);

		// 支付回调
		public void mjPayCallback(String payStatus);

		public void mjFailedDetailsCallback(String json);

		// 用户魔豆余额
		public void mjGetBalanceCallback(String json);

	}

}

/*
 * Sends the pay platform's requests and routes their answers back to whichever host is running.
 * Each public method builds an ordered form of fields. post then adds the SDK's version and
 * channel fields and starts a named thread, which calls request and parses code and data out of
 * the JSON reply. The thread hands the strings to an Answer on the main looper. Each Answer checks
 * MjPaySdk.mIsStart first, then DCloudUnityActivity.isStart(); when neither holds, the result is
 * dropped. request treats any status other than 200 as a failure, and post turns that failure into
 * the FAILED answer.
 */
package com.zenralia.sdk.pay.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.zenralia.sdk.pay.common.MjConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 支付平台的网络请求：each call is a POST, off the main thread, to its MjConfig URL with the
 * caller's values and the SDK's version and channel fields. The platform answers JSON
 * {"code": ..., "data": ...} with the codes of MjPaySdkUtil.translateCodeToString; a request that
 * fails answers "00000" and its details go to mjFailedDetailsCallback. Results reach the host that
 * runs, on the main thread: MjPaySdk, else the Unity host DCloudUnityActivity. The system property
 * mj.pay.host (host:port) puts another host into the URLs.
 */
public class MjHttp {
	public static final String TAG = "MjHttp";
	public static final String HOST_PROPERTY = "mj.pay.host";
	/**
	 * Code given to every Answer when the request, the status check or the JSON parse throws; the
	 * synthetic json body carries the same code.
	 */
	private static final String FAILED = "00000";

	/**
	 * Created lazily on the first getInstance call and shared afterwards; it holds no per-call
	 * state, since each post builds its own map and thread.
	 */
	private static MjHttp instance;

	/**
	 * Receives a parsed reply on the main thread: code and data from the reply's top-level keys,
	 * and json as the raw body, or as the synthetic body on failure.
	 */
	private interface Answer {
		void onAnswer(String code, String data, String json);
	}

	// context may be null (the Unity host passes the activity Unity runs in): none is needed
	public static MjHttp getInstance(Context context) {
		if (instance == null) {
			instance = new MjHttp();
		}
		return instance;
	}

	// 商户验证
	public void merchantVerification(String merchantId, String appId, String appKey) {
		// A null uid keeps uid out of the form, so verification sends the three merchant fields
		// plus post's five; the receiver gets only the code, not data.
		post(MjConfig.urlVerification, merchant(merchantId, appId, appKey, null), new Answer() {
			public void onAnswer(String code, String data, String json) {
				// MjPaySdk wins when both hosts report started; when neither does, the answer is
				// discarded.
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().onVerifyCallback(code);
				} else if (DCloudUnityActivity.isStart()) {
					DCloudUnityActivity.onVerifyCallback(code);
				}
			}
		});
	}

	// 获取支付token
	public void getPayToken(String merchantId, String appId, String appKey, String uid, String sum,
			String clientOrder) {
		Map<String, String> params = merchant(merchantId, appId, appKey, uid);
		params.put("sum", sum);
		params.put("clientOrder", clientOrder);
		post(MjConfig.urlGetPayToken, params, new Answer() {
			public void onAnswer(String code, String data, String json) {
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().mjGetPayTokenCallback(code, data);
				} else if (DCloudUnityActivity.isStart()) {
					// Data is sent before the code; when the request fails, data is the empty
					// string.
					DCloudUnityActivity.unitySendMessage("MjGetPayTokenData", data);
					DCloudUnityActivity.unitySendMessage("MjGetPayTokenCallback", code);
				}
			}
		});
	}

	// 魔币支付
	public void payMobi(String merchantId, String appId, String appKey, String uid, String type,
			String sum, String clientOrder, String orderDescription) {
		Map<String, String> params = merchant(merchantId, appId, appKey, uid);
		params.put("type", type);
		params.put("sum", sum);
		params.put("clientOrder", clientOrder);
		params.put("orderDescription", orderDescription);
		// Both kinds of payment answer through payAnswer, so the receiver cannot tell a Mobi
		// answer from a Modou answer by its callback.
		post(MjConfig.urlPayMobi, params, payAnswer());
	}

	// 通过我魔镜客户端的魔豆支付，参数由调用者定制
	public void payModouForMjApp(String merchantId, String appId, String appKey, String uid,
			HashMap<String, String> parameters) {
		// The copy leaves the caller's map untouched when post adds its fields. putAll then
		// overwrites any caller value for merchantId, appId, appKey or uid, and those keys keep
		// the caller's position in the form order.
		Map<String, String> params = new LinkedHashMap<String, String>(parameters);
		params.putAll(merchant(merchantId, appId, appKey, uid));
		post(MjConfig.urlPayModouForMjApp, params, payAnswer());
	}

	// 用户余额：the callback gets the platform's whole answer
	public void getBalance(String uid) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("uid", uid);
		post(MjConfig.urlGetBalance, params, new Answer() {
			public void onAnswer(String code, String data, String json) {
				if (MjPaySdk.mIsStart) {
					// The whole reply is forwarded here, so a failed request delivers the body
					// {"code":"00000"}.
					MjPaySdk.getInstance().onGetBalanceCallback(json);
				} else if (DCloudUnityActivity.isStart()) {
					DCloudUnityActivity.unitySendMessage("MjGetBalanceCallback", json);
				}
			}
		});
	}

	/**
	 * Each call gets a new Answer, and it forwards only the code.
	 */
	private static Answer payAnswer() {
		return new Answer() {
			public void onAnswer(String code, String data, String json) {
				if (MjPaySdk.mIsStart) {
					MjPaySdk.getInstance().onPayCallback(code);
				} else if (DCloudUnityActivity.isStart()) {
					DCloudUnityActivity.unitySendMessage("MjPayCallback", code);
				}
			}
		};
	}

	/**
	 * LinkedHashMap keeps the form fields in insertion order: merchantId, appId, appKey, then uid
	 * when it is given.
	 */
	private static Map<String, String> merchant(String merchantId, String appId, String appKey, String uid) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("merchantId", merchantId);
		params.put("appId", appId);
		params.put("appKey", appKey);
		if (uid != null) {
			params.put("uid", uid);
		}
		return params;
	}

	private void post(final String url, final Map<String, String> params, final Answer answer) {
		// These five fields go in last, and put replaces any same-named value a caller passed.
		params.put("appVersion", MjConfig.appVersion);
		params.put("sdkVersion", MjConfig.sdkVersion);
		params.put("payChannel", MjConfig.payChannel);
		params.put("payPlatform", MjConfig.payPlatform);
		params.put("payReleaseChannel", MjConfig.payReleaseChannel);
		// The blocking HTTP call runs off the main thread, because Android throws
		// NetworkOnMainThreadException for network access there.
		new Thread(new Runnable() {
			public void run() {
				String json, code, data;
				String details = null;
				try {
					json = request(url, params);
					// A body that is not JSON, or one with no code key, throws here and takes the
					// failure branch; a missing data key becomes "" through optString.
					JSONObject answerJson = new JSONObject(json);
					code = answerJson.getString("code");
					data = answerJson.optString("data");
				} catch (Exception e) {
					code = FAILED;
					data = "";
					json = "{\"code\":\"" + FAILED + "\"}";
					// quote escapes the URL and the exception text so details stays valid JSON,
					// e.g. an error of java.io.IOException: HTTP 500.
					details = "{\"url\":" + JSONObject.quote(url) + ",\"error\":" + JSONObject.quote(e.toString()) + "}";
				}
				// The array carries the four values into the main-thread runnable, which can only
				// capture final variables.
				final String[] result = {code, data, json, details};
				// Posting to the main looper puts every callback, on success or failure, on the UI
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// details is set only in the failure branch, so a parsed reply never
						// reaches mjFailedDetailsCallback, and the Unity host never receives
						// details.
						if (result[3] != null) {
							Log.i(TAG, "request failed: " + result[3]);
							if (MjPaySdk.mIsStart) {
								MjPaySdk.getInstance().mjFailedDetailsCallback(result[3]);
							}
						}
						// The Answer runs after the details callback, so MjPaySdk gets the details
						// before the 00000 code.
						answer.onAnswer(result[0], result[1], result[2]);
					}
				});
			}
		}, TAG).start();
	}

	private static String request(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// A null value is sent as an empty one rather than the text null; fields after the
			// first are joined with '&'.
			String value = param.getValue() == null ? "" : param.getValue();
			// Keys and values are form-encoded in UTF-8, so a space becomes + and & becomes %26.
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(hosted(url)).openConnection();
		try {
			// Connecting and reading each get ten seconds; a timeout throws an IOException, which
			// post reports as 00000.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, including other 2xx codes, fails the request without
			// reading the error body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				// The \A delimiter makes the whole stream one token; an empty body has no token
				// and gives "", which the JSON parse in post then rejects.
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when the write or the status check throws.
			connection.disconnect();
		}
	}

	// the URL with the host of the mj.pay.host setting, when it is set
	private static String hosted(String url) throws IOException {
		// The property is read on every request, so setting it affects the next call.
		String host = System.getProperty(HOST_PROPERTY);
		if (host == null || "".equals(host)) {
			return url;
		}
		URL given = new URL(url);
		// getFile returns the path plus the query, so a URL with path /pay and query x=1 keeps
		// /pay?x=1 behind the new host:port; the original host, port and any fragment are dropped.
		return given.getProtocol() + "://" + host + given.getFile();
	}
}

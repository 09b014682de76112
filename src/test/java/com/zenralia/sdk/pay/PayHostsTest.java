/*
 * Drives the pay SDK through its two hosts against the local PayPlatform server. One host is the
 * static methods of DCloudUnityActivity, whose answers arrive as strings in UnityPlayer.received.
 * The other is an MjPaySdk instance whose callbacks a Recorder writes down. fresh runs before each
 * test: it points MjHttp at the server, drops the MjPaySdk singleton and clears Unity's messages.
 * Some answers arrive on another thread, so the tests poll with await before reading the lists.
 * The platform refuses merchant verification, so the gated calls answer 11003, which
 * translateCodeToString maps to the unverified-merchant text.
 */
package com.zenralia.sdk.pay;

import static com.cyveto.zenralia.input.InputTestSupport.await;
import static com.zenralia.sdk.pay.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.unity3d.player.UnityPlayer;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.service.IMjPayService;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import cn.zenralia.api.PayPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

/** The pay SDK's jobs from its two hosts, the Unity host DCloudUnityActivity and MjPaySdk. */
@RunWith(RobolectricTestRunner.class)
public class PayHostsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is a shared static list; fresh and unityHost clear it, so each test sees only its own
	 * messages.
	 */
	private final List<String> unity = UnityPlayer.received;
	/**
	 * Recorder's list is synchronized because callbacks can arrive while the test is polling it.
	 */
	private final Recorder sdkSaw = new Recorder();

	@Before
	public void setUp() throws Exception {
		fresh();
	}

	/**
	 * Returns the singleton with this test's recorder as callback and logged out, so login state
	 * from an earlier call does not carry over.
	 */
	private MjPaySdk paySdk() {
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(sdkSaw);
		sdk.mjLoginOut();
		return sdk;
	}

	/**
	 * Returns the last entry and throws if the list is empty, so callers await at least one entry
	 * first.
	 */
	private static String last(List<String> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void merchantVerificationIsRefusedAndTheGatedCallsAnswer11003() throws Exception {
		unityHost(new Intent());
		DCloudUnityActivity.mjMerchantVerification();
		// Verification answers asynchronously with 11001. The recorded request shows that an empty
		// merchant id, app id and app key were sent.
		await(() -> unity.contains("ZenraliaCallback.MjVerification(11001)"));
		assertTrue(last(PayPlatform.received).startsWith("developer.merchantverify {merchantId=, appId=, appKey=, appVersion="));
		// With the merchant unverified, login, pay token and pay each answer 11003 without
		// waiting. mjAutoLogin adds no message, as the list below shows.
		DCloudUnityActivity.mjCallSingleLogin();
		DCloudUnityActivity.mjGetPayToken("10", "order-1", "0");
		DCloudUnityActivity.mjAutoLogin("u1");
		DCloudUnityActivity.mjPayMobi("10", "gems", "order-1", "mobi");
		assertEquals(List.of("ZenraliaCallback.MjVerification(11001)", "ZenraliaCallback.MJLoginCallback(11003)",
				"ZenraliaCallback.MjGetPayTokenCallback(11003)", "ZenraliaCallback.MjPayCallback(11003)"), unity);

		MjPaySdk sdk = paySdk();
		sdk.mjMerchantVerification(app);
		await(() -> sdkSaw.lines.contains("verify 11001"));
		sdk.mjCallSingleLogin(app);
		sdk.mjAutoLogin("u1");
		sdk.mjGetPayToken(app, "10", "0", "order-1");
		sdk.mjPayMobi(app, "mobi", "10", "order-1", "gems");
		// The login and token lines end with a space because their second argument is an empty
		// string.
		assertEquals(List.of("verify 11001", "login 11003 ", "token 11003 ", "pay 11003"), sdkSaw.lines);
		// The refused login opens no companion-app screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// With the server stopped, the next verification fails to connect. The failure detail, a
		// JSON object with the URL and a connection-refused error, is recorded fifth, and verify
		// then answers 00000.
		PayPlatform.stop();
		sdk.mjMerchantVerification(app);
		await(() -> sdkSaw.lines.contains("verify 00000"));
		assertTrue(sdkSaw.lines.get(4).matches("failed \\{\"url\":\".*merchantverify\",\"error\":\".*Connection refused\"}"));
	}

	@Test
	public void loginStateComesFromTheLaunchIntentAndTheCompanionApp() throws Exception {
		// Even with the launch intent's glassversion and uid extras, syncMjAppLoginState answers
		// 11003 because the merchant is unverified.
		Intent launch = new Intent().putExtra("glassversion", "1").putExtra("uid", "u7");
		unityHost(launch);
		DCloudUnityActivity.syncMjAppLoginState();
		assertEquals(List.of("ZenraliaCallback.MJLoginCallback(11003)"), unity);
		// mjAutoLogin logs in with the given uid without asking the platform; mjLoginOut returns
		// true and clears the login.
		assertFalse(DCloudUnityActivity.mjCheckLogin());
		DCloudUnityActivity.mjAutoLogin("u7");
		assertTrue(DCloudUnityActivity.mjCheckLogin());
		assertTrue(DCloudUnityActivity.mjLoginOut());
		assertFalse(DCloudUnityActivity.mjCheckLogin());

		// the companion app gives its login back through the service MjPaySdkUtil starts
		IBinder service = Robolectric.buildService(AIDLService.class).create().get().onBind(new Intent());
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(IMjPayService.Stub.DESCRIPTOR);
		data.writeString("u8");
		assertTrue(service.transact(IMjPayService.Stub.TRANSACTION_onLogin, data, null, IBinder.FLAG_ONEWAY));
		data.recycle();
		// The login from the service lands asynchronously. After the earlier 11003, Unity gets the
		// uid first and the 10000 login code after it.
		await(() -> DCloudUnityActivity.mjCheckLogin());
		assertEquals(List.of("ZenraliaCallback.MJLoginUid(u8)", "ZenraliaCallback.MJLoginCallback(10000)"), unity.subList(1, 3));

		MjPaySdk sdk = paySdk();
		// MjPaySdk reads the same launch extras, and its answers match the Unity host's.
		sdk.syncMjAppInfo(launch);
		sdk.syncMjAppLoginState();
		assertEquals(List.of("login 11003 "), sdkSaw.lines);
		sdk.mjAutoLogin("u7");
		assertTrue(sdk.mjCheckLogin());
		assertTrue(sdk.mjLoginOut());
		assertFalse(sdk.mjCheckLogin());
	}

	@Test
	public void balanceComesBackFromThePlatform() throws Exception {
		unityHost(new Intent());
		DCloudUnityActivity.mjAutoLogin("u3");
		DCloudUnityActivity.mjGetBalance();
		// The balance request goes to user.getInfo. With a uid set, the platform answers code
		// 13000 with balance 0, wrapped in MjGetBalanceCallback(...); the regex extracts the
		// argument.
		await(() -> !unity.isEmpty());
		String answer = last(unity).replaceFirst("^ZenraliaCallback\\.MjGetBalanceCallback\\((.*)\\)$", "$1");
		assertEquals(0, new JSONObject(answer).getJSONObject("data").getInt("balance"));
		assertEquals("13000", new JSONObject(answer).getString("code"));

		MjPaySdk sdk = paySdk();
		sdk.mjAutoLogin("u3");
		sdk.mjGetBalance(app);
		await(() -> !sdkSaw.lines.isEmpty());
		// The SDK instance gets the same JSON text that Unity got.
		assertEquals("balance " + answer, sdkSaw.lines.get(0));
	}

	@Test
	public void withoutTheCompanionAppItsScreensGiveTheInstallNotice() {
		// A plain activity serves as the game, and no companion app is installed in the test
		// environment.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		MjPaySdk sdk = paySdk();
		// unverified, the login and register calls open nothing
		sdk.mjCallRegister(game);
		sdk.mjCallSingleLogin(game);
		assertNull(shadowOf(game).getNextStartedActivity());
		// what they call once verified
		MjPaySdkUtil.startMjAppActivity(game, "com.cyveto.mj.user.activity.SdkSingleLoginActivity", false);
		Intent notice = shadowOf(game).getNextStartedActivity();
		assertEquals(ZenraliaPayValidationSingleActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("installation", notice.getStringExtra("msgKey"));
		assertNull(shadowOf(app).getNextStartedService());

		// MjI18N and buildPayMsg follow the default locale, so setting it switches between US
		// English and simplified Chinese texts.
		Locale.setDefault(Locale.US);
		assertEquals("cancel", MjI18N.getInstance().getI18NString("cancel"));
		assertEquals("10 Mobi will be paid~", MjPaySdkUtil.buildPayMsg("10"));
		Locale.setDefault(Locale.CHINA);
		assertEquals("确定", MjI18N.getInstance().getI18NString("confirm"));
		assertEquals("你将消费10魔币~", MjPaySdkUtil.buildPayMsg("10"));

		// The two arrays are parallel: each code is followed by its expected text at the same
		// index.
		String[] codes = {"00000", "10000", "10001", "11000", "11001", "11002", "11003", "12000", "12001", "12002",
				"12003", "12004", "13000", "13001", "14000", "14001", "14002"};
		String[] texts = {"网络异常", "登录成功", "用户未登录", "商户验证成功", "商户验证失败", "商户验证参数错误或请求过期", "商户未验证",
				"支付成功", "支付失败", "魔豆不足", "魔币不足", "测试支付成功", "获取数据成功", "获取数据失败", "获取token成功",
				"获取token失败", "用户取消支付操作"};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(texts[i], MjPaySdkUtil.translateCodeToString(codes[i]));
		}
		// An unknown code comes back unchanged, and null becomes the empty string.
		assertEquals("99999", MjPaySdkUtil.translateCodeToString("99999"));
		assertEquals("", MjPaySdkUtil.translateCodeToString(null));
	}
}

/*
 * Fixed constants for the payment SDK: version strings, the assigned payment channel and platform
 * identifiers, and a Unity object name. It also holds the endpoint addresses for balance, payment,
 * verification and token requests.
 */
package com.zenralia.sdk.pay.common;

public class MjConfig {

	public static final String appVersion = "3.0.0-3.00.0112.1112";
	public static final String sdkVersion = "1.0.1";
	public static final String dates = "163616465626062";

	// 魔镜支付配置
	public final static String payChannel = "7";// 分配的支付渠道
	public final static String payPlatform = "2";// 分配的调起渠道
	public final static String payReleaseChannel = "000";// 融合版本
	/**
	 * apiChar is the only field here that is not final, so it can be reassigned at run time.
	 */
	public static String apiChar = "=EA7JlmwiJQrEPAAUX3BDjD8sGhKlseX5ZIa2oFjUS4J";

	public final static String gameObject = "ZenraliaCallback";

	public static final String urlGetBalance = "http://mall.api.zenralia.cn/api/?api=user.getInfo";
	/** 模拟魔镜支付返回地址 **/
	public static final String urlPayMobi_Test = "http://mall.api.zenralia.cn/api?api=consume.vsdkd.paymobi";
	/**
	 * This address differs from the test address above only in its api query value.
	 */
	public static final String urlPayMobi = "http://mall.api.zenralia.cn/api?api=consume.vsdk.paymobi";
	public static final String urlVerification = "http://open.zenralia.cn/api/developer/merchantverify";
	public static final String urlGetPayToken = "http://mall.api.zenralia.cn/api?api=consume.vsdk.paytoken";

	/** 利用魔镜客户端来进行支付 **/
	public static final String urlPayModouForMjApp = "http://mall.api.zenralia.cn/api?api=consume.v3.paymodou";
	public static final String urlPayMobiForMjApp = "http://mall.api.zenralia.cn/api?api=consume.v3.paymobi";
}

/*
 * Supported locales. Each constant's name is both the LANGUAGE_COUNTRY form that MjI18N builds and
 * the key in the JSON table, and value is a Chinese display label.
 */
package com.zenralia.sdk.pay.i18n;

public enum MjSupportCountry {
	UNKNOW("UNKNOW", "UNKNOW"),
	ZH_CN("ZH_CN", "中国"), 
	EN_US("EN_US", "美国"), 
	KO_KR("KO_KR", "韩国"), 
	ZH_SG("ZH_SG", "新加坡"), 
	ZH_TW("ZH_TW", "中国台湾"), 
	ZH_HK("ZH_HK", "中国香港");

	private final String name;
	private final String value;

	private MjSupportCountry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return this.name;
	}

}

/*
 * Lazily created singleton that returns UI strings for the device locale from the JSON table built
 * by MjStrings. The locale is mapped to a MjSupportCountry constant, and that constant's name
 * selects the country's object in the table. Failures fall back: a null key gives an empty string,
 * and a missing table, country or key gives the input back.
 */
package com.zenralia.sdk.pay.i18n;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MjI18N {

	private MjSupportCountry country = MjSupportCountry.ZH_CN;

	private static MjI18N instance = null;
	private JSONObject jsonObject;

	public static MjI18N getInstance() {
		if (instance == null) {
			instance = new MjI18N();
			instance.initI18N();
		}

		return instance;
	}

	private void initI18N() {
		initCountry();
		initStrings();
	}

	private void initCountry() {
		// Resetting first means a later failed match leaves ZH_CN, not the previous country.
		country = MjSupportCountry.ZH_CN;

		Locale locale = Locale.getDefault();
		if (locale == null) {
			return;
		}

		String language = locale.getLanguage();
		String _country = locale.getCountry();
		// Without both parts no LANGUAGE_COUNTRY constant can match, so ZH_CN stays.
		if (language == null || "".equals(language) || _country == null
				|| "".equals(_country)) {
			return;
		}

		// Example: "en" and "US" become EN_US. An unsupported pair such as fr_FR makes valueOf
		// throw, the error is logged, and country stays ZH_CN.
		try {
			country = MjSupportCountry.valueOf(language.toUpperCase(locale)
					+ "_" + _country.toUpperCase(locale));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void initStrings() {
		try {
			jsonObject = new JSONObject(new MjStrings().getJsonStrings());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
	}

	public String getI18NString(String key) {
		// The default locale is read again on every call, so a locale change takes effect without
		// recreating the singleton.
		initCountry();

		if (null == key) {
			return "";
		}

		if (null == jsonObject) {
			return key;
		}
		try {
			// Throws JSONException when the country has no object or the key is missing, and the
			// key is then returned unchanged.
			return jsonObject.getJSONObject(country.getName()).getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
			return key;
		}
	}

	public String getPayMsgI18NString(String msg) {
		initCountry();

		if (null == msg) {
			return "";
		}

		if (null == jsonObject) {
			return msg;
		}
		try {
			JSONObject jso = jsonObject.getJSONObject(country.getName());
			// For EN_US, pay_msg_1 is empty, so msg "5" yields "5" followed by the pay_msg_2
			// suffix.
			return jso.getString("pay_msg_1") + msg + jso.getString("pay_msg_2");
		} catch (JSONException e) {
			e.printStackTrace();
			return msg;
		}
	}

}

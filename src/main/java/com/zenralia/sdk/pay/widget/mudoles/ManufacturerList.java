package com.zenralia.sdk.pay.widget.mudoles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The glasses catalogue in one language: manufacturers, their products and each product's glasses,
 * read from glasses.json beside this class, which holds one list per language (this app ships "zh", the language its caller asks for). A
 * language the file does not hold gives an empty list.
 */
public class ManufacturerList {
	private static ManufacturerList instance;

	private final String mLang;
	public List<Manufacturer> mManufaturerList = new ArrayList<Manufacturer>();

	public static ManufacturerList getInstance(String lang) {
		if (instance == null || !instance.mLang.equals(lang)) {
			instance = new ManufacturerList(lang);
		}
		return instance;
	}

	private ManufacturerList(String lang) {
		mLang = lang;
		try {
			InputStream in = ManufacturerList.class.getResourceAsStream("glasses.json");
			JSONArray manufacturers;
			try {
				manufacturers = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONArray(lang);
			} finally {
				in.close();
			}
			for (int i = 0; manufacturers != null && i < manufacturers.length(); i++) {
				JSONObject m = manufacturers.getJSONObject(i);
				Manufacturer manufacturer = new Manufacturer();
				manufacturer.mKey = m.getString("key");
				manufacturer.mDisplay = m.getString("display");
				manufacturer.mURL = m.getString("url");
				JSONArray products = m.getJSONArray("products");
				for (int j = 0; j < products.length(); j++) {
					JSONObject p = products.getJSONObject(j);
					Product product = new Product();
					product.mKey = p.getString("key");
					product.mDisplay = p.getString("display");
					product.mURL = p.getString("url");
					JSONArray glasses = p.getJSONArray("glasses");
					for (int k = 0; k < glasses.length(); k++) {
						Glass glass = new Glass();
						glass.mKey = glasses.getJSONObject(k).getString("key");
						glass.mDisplay = glasses.getJSONObject(k).getString("display");
						product.mGlassList.add(glass);
					}
					manufacturer.mProductList.add(product);
				}
				mManufaturerList.add(manufacturer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package com.zenralia.sdk.pay.widget.mudoles;

import java.util.ArrayList;
import java.util.List;

/**
 * Manufacturer key, display text and URL, with its products in mProductList.
 */
public class Manufacturer {
	public String mKey;
	public String mDisplay;

	public String mURL;

	public List<Product> mProductList = new ArrayList<Product>();
}

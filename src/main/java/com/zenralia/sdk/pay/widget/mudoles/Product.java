/*
 * Item with key, display text, URL and a Glass list that starts empty.
 */
package com.zenralia.sdk.pay.widget.mudoles;

import java.util.ArrayList;
import java.util.List;

public class Product{
	public String mKey;
	public String mDisplay;
	
	public String mURL;
	
	public List<Glass> mGlassList = new ArrayList<Glass>();
	
	
}

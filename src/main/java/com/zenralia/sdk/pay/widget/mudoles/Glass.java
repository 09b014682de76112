/*
 * Key paired with display text; Product keeps a list of these.
 */
package com.zenralia.sdk.pay.widget.mudoles;

public class Glass {
	public String mKey;
	public String mDisplay;
}

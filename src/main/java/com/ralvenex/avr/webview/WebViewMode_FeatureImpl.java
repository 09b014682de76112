/*
 * Native feature for the DCloud web-app runtime. execute returns a fixed string, wrapped by JSUtil
 * as a JS value, only for the action "test", and null for any other action. init and dispose do
 * nothing.
 */
package com.ralvenex.avr.webview;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

public class WebViewMode_FeatureImpl implements IFeature {
	@Override
	public String execute(IWebview webview, String action, String[] params) {
		// The literal is compared first, so a null action also falls through to null.
		if("test".equals(action)){
			return JSUtil.wrapJsVar("xxxxxxxxxx");
		}
		return null;
	}

	@Override
	public void init(AbsMgr mgr, String name) {

	}

	@Override
	public void dispose(String name) {

	}

}

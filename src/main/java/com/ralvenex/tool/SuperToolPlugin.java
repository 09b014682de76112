/*
 * DCloud plugin whose methods page script can call; each one delegates to SuperTool.
 * SendMessageToUnity passes the calling webview along with the first array element. optString
 * turns a missing element into an empty string, so the queued H5Msg still names the page that sent
 * it.
 */
package com.ralvenex.tool;

import android.content.Context;
import android.os.Bundle;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

public class SuperToolPlugin extends StandardFeature {

	public void ShowUnityView(final IWebview pWebview, JSONArray array) {
		SuperTool.ShowUnityView();
	}
	public void ShowDCloudView(final IWebview pWebview, JSONArray array) {
		SuperTool.ShowDCloudView();
	}
	public void SendMessageToUnity(final IWebview pWebview, JSONArray array) {
        SuperTool.SendMessageToUnity(pWebview, array.optString(0));

	}
	public void onStart(Context context, Bundle bundle, String[] params) {
	}
}

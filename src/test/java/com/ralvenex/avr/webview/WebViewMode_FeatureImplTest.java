/*
 * After SDK_Runtime starts, calls the WebViewMode feature through the web view's exec bridge. The
 * action test returns a quoted JSON string, and any other action returns null.
 */
package com.ralvenex.avr.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvenex.avr.SDK_Runtime;

import io.dcloud.common.core.WebApp;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewMode_FeatureImplTest {

	@Test
	public void registeredFeatureAnswersTestOnlyThroughTheBridge() throws Exception {
		Robolectric.buildActivity(SDK_Runtime.class).setup();
		WebApp app = (WebApp) SDK.obtainCurrentApp();
		// exec gives back JSON text, so the expected value keeps its quotes.
		assertEquals("\"xxxxxxxxxx\"", app.webview.exec("WebViewMode", "test", new JSONArray()));
		assertNull(app.webview.exec("WebViewMode", "other", new JSONArray("[\"a\"]")));
	}
}

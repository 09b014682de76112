/*
 * Checks three things in SDK_Runtime. It registers itself as the static instance and puts the web
 * app's main view first in its content. initUnity starts DCloudUnityActivity2 with the given
 * string as the extra_data extra. A menu key press starts an image capture for a result with
 * request code 110.
 */
package com.ralvenex.avr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;

import io.dcloud.feature.internal.sdk.SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SDK_RuntimeTest {

	@Test
	public void startsWebAppThenUnityWithExtraDataAndMenuAsksForCapture() {
		SDK_Runtime runtime = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
		// instance is static, so this holds for the activity created most recently.
		assertSame(runtime, SDK_Runtime.instance);
		ViewGroup content = runtime.findViewById(android.R.id.content);
		assertSame(SDK.obtainCurrentApp().obtainWebAppRootView().obtainMainView(), content.getChildAt(0));

		runtime.initUnity("widget-info");
		Intent unity = shadowOf(runtime).getNextStartedActivity();
		assertEquals(DCloudUnityActivity2.class.getName(), unity.getComponent().getClassName());
		assertEquals("widget-info", unity.getStringExtra("extra_data"));

		// Only a down event is dispatched, so the capture request must follow from the down event
		// alone.
		runtime.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowActivity.IntentForResult capture = shadowOf(runtime).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(110, capture.requestCode);
	}
}

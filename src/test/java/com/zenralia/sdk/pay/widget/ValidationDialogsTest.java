/*
 * Tests the pay validation dialogs against the Unity host. Its static innerCallBack is replaced by
 * a Recorder, so each confirm, cancel or back shows up as a validation line.
 * ZenraliaPayValidationSingleActivity is a flat dialog driven by touches inside button rectangles
 * held in static fields of ZenraliaPaySdkCanvas. ZenraliaPayValidationActivity, opened with
 * screenType 1, is driven by gamepad keys, and ValidationTexture holds its highlighted button. A
 * dialog built with msgKey instead of sum shows a localized notice and, on confirm, opens a
 * download page instead of answering.
 */
package com.zenralia.sdk.pay.widget;

import static com.cyveto.zenralia.input.InputTestSupport.addGamepad;
import static com.cyveto.zenralia.input.InputTestSupport.freshApp;
import static com.cyveto.zenralia.input.InputTestSupport.key;
import static com.zenralia.sdk.pay.PayTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.unity.DCloudUnityActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The validation dialogs answer the running host, here the app's Unity host. */
@RunWith(RobolectricTestRunner.class)
public class ValidationDialogsTest {
	private final Recorder unityHostSaw = new Recorder();

	@Before
	public void setUp() throws Exception {
		fresh();
		unityHost(new Intent());
		// stands for the answer DCloudUnityActivity.mjGetPayToken waits for once the merchant is verified
		ReflectionHelpers.setStaticField(DCloudUnityActivity.class, "innerCallBack", unityHostSaw);
	}

	/**
	 * The dialog reads its single extra at setup: sum gives a pay prompt, and msgKey gives a
	 * notice.
	 */
	private static ZenraliaPayValidationSingleActivity dialog(String extra, String value) {
		return Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class,
				new Intent().putExtra(extra, value)).setup().get();
	}

	/**
	 * A press is a down followed by an up at the same point, both passed to onTouchEvent.
	 */
	private static void touch(ZenraliaPayValidationSingleActivity dialog, float x, float y) {
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		dialog.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The vertical centre of the confirm button is also used for cancel and for the gap, so all
	 * three touches lie on one row.
	 */
	private static float middleY() {
		return (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 2;
	}

	private static void onConfirm(ZenraliaPayValidationSingleActivity dialog) {
		touch(dialog, (ZenraliaPaySdkCanvas.btnConfirmLeft + ZenraliaPaySdkCanvas.btnConfirmRight) / 2, middleY());
	}

	@Test
	public void twoDimensionalDialogShowsTheSumAndAnswersTheHost() {
		ZenraliaPayValidationSingleActivity confirm = dialog("sum", "10");
		// The shown message is the text that buildPayMsg gives for the same sum.
		assertEquals(MjPaySdkUtil.buildPayMsg("10"), ReflectionHelpers.getField(confirm, "msg"));
		onConfirm(confirm);
		assertTrue(confirm.isFinishing());
		ZenraliaPayValidationSingleActivity cancel = dialog("sum", "10");
		touch(cancel, (ZenraliaPaySdkCanvas.btnCancelLeft + ZenraliaPaySdkCanvas.btnCancelRight) / 2, middleY());
		assertTrue(cancel.isFinishing());
		// A back press answers false, just as cancel does.
		dialog("sum", "10").onBackPressed();
		assertEquals(List.of("validation true", "validation false", "validation false"), unityHostSaw.lines);

		ZenraliaPayValidationSingleActivity notice = dialog("msgKey", "installation");
		assertEquals(MjI18N.getInstance().getI18NString("installation"), ReflectionHelpers.getField(notice, "msg"));
		onConfirm(notice);
		// Confirming the notice starts a view intent for the download address and adds no
		// validation line, so the count stays at three.
		Intent download = shadowOf(notice).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://download.example/"), download.getData());
		assertEquals(3, unityHostSaw.lines.size());
	}

	@Test
	public void aTouchBetweenTheTwoButtonsAnswersNothing() {
		ZenraliaPayValidationSingleActivity pay = dialog("sum", "10");
		// The point is midway between cancel's right edge and confirm's left edge, so it hits
		// neither button.
		touch(pay, (ZenraliaPaySdkCanvas.btnCancelRight + ZenraliaPaySdkCanvas.btnConfirmLeft) / 2, middleY());
		assertFalse(pay.isFinishing());
		assertTrue(unityHostSaw.lines.isEmpty());
	}

	@Test
	public void theVrDialogsDrawingSetsTheButtonAreas() {
		// The edge is cleared first, so the check shows that drawValidation itself writes it.
		ZenraliaPaySdkCanvas.btnConfirmRight = 0;
		ZenraliaPaySdkCanvas.drawValidation(true, 1920, 1080, "10", 1);
		assertTrue(ZenraliaPaySdkCanvas.btnConfirmRight > ZenraliaPaySdkCanvas.btnConfirmLeft);
	}

	private static ZenraliaPayValidationActivity vrDialog() {
		return Robolectric.buildActivity(ZenraliaPayValidationActivity.class,
				new Intent().putExtra("sum", "10").putExtra("screenType", "1")).setup().get();
	}

	/**
	 * Each key comes from device 7, the id registered as a gamepad in the test.
	 */
	private static void press(ZenraliaPayValidationActivity dialog, int code) {
		dialog.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, code, 0, 0));
		dialog.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, code, 0, 50));
	}

	@Test
	public void vrDialogTakesTheJoysticksChoiceAndBack() {
		// Resets the input state and registers device 7 as a gamepad so that the VR dialog takes
		// its keys.
		freshApp(false);
		addGamepad(7, "pad");
		ZenraliaPayValidationActivity pay = vrDialog();
		// The first selection is button 1, and right moves it to 2. The two left presses end on
		// the confirming button, so A answers true.
		assertEquals(1, ValidationTexture.getInstance().getSelectedBtn());
		press(pay, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2, ValidationTexture.getInstance().getSelectedBtn());
		press(pay, KeyEvent.KEYCODE_DPAD_LEFT);
		press(pay, KeyEvent.KEYCODE_DPAD_LEFT);
		press(pay, KeyEvent.KEYCODE_BUTTON_A);
		assertTrue(pay.isFinishing());

		// The back key on a new dialog finishes it and answers false.
		ZenraliaPayValidationActivity back = vrDialog();
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertEquals(List.of("validation true", "validation false"), unityHostSaw.lines);
	}
}

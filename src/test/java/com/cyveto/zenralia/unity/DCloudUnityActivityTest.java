/*
 * Starts the launcher activity that hosts a Unity player with a web app view inside it. The tests
 * check how the two views are switched, how messages pass each way and where keys and lifecycle
 * calls are delivered. The stub UnityPlayer and WebPage append the calls they get to static lists,
 * which launch clears after start-up so each test sees only its own traffic. View switches are
 * posted to the main looper, so the tests idle it before checking visibility.
 */
package com.cyveto.zenralia.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenex.avr.WebappModeListener;
import com.ralvenex.tool.SuperTool;
import com.unity3d.player.UnityPlayer;

import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.core.WebApp;
import io.dcloud.common.core.WebPage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DCloudUnityActivityTest {
	/**
	 * Kept so tests can pause, resume and change the configuration of the same activity.
	 */
	private ActivityController<DCloudUnityActivity> controller;
	private UnityPlayer unity;
	private View render, main;
	private WebPage page;
	/**
	 * These static lists outlive each test, which is why launch clears them.
	 */
	private final List<String> toUnity = UnityPlayer.received;
	private final List<String> toPage = WebPage.received;

	/** The launcher activity of the manifest, as Android starts it. */
	@Before
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		// Built from the package's launch intent, so the activity receives the intent declared for
		// start-up.
		controller = Robolectric.buildActivity(DCloudUnityActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
		unity = controller.get().getUnityPlayer();
		// the splash stands beside the render view and the web view root until loading is done
		assertEquals(3, unity.getChildCount());
		// postCreate and visible finish start-up, and idling then lets the web app load and the
		// splash go away.
		controller.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		// After loading, child 0 is the render view and child 1 holds the web app's main view.
		render = unity.getChildAt(0);
		main = WebappModeListener.app.obtainWebAppRootView().obtainMainView();
		page = ((WebApp) WebappModeListener.app).webview;
		toUnity.clear();
		toPage.clear();
	}

	@Test
	public void startsWithUnityAndTheLoadedWebApp() {
		// The Unity player is the content view's first child.
		assertSame(unity, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(2, unity.getChildCount());
		assertSame(unity.getChildAt(1), main.getParent());
		assertEquals(View.VISIBLE, main.getVisibility());
		// The latest dialog is a progress dialog, and by now it is no longer showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unityAndThePageSwitchTheViews() throws Exception {
		SuperTool.ShowUnityView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, render.getVisibility());
		assertEquals(View.INVISIBLE, main.getVisibility());
		// isUseDcloud follows which view is up: false while Unity is shown and true while the web
		// view is shown.
		assertFalse(DCloudUnityActivity.isUseDcloud);

		SuperTool.ShowDCloudView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, render.getVisibility());
		assertEquals(View.VISIBLE, main.getVisibility());
		assertTrue(DCloudUnityActivity.isUseDcloud);

		SuperTool.HideUnityView();
		shadowOf(Looper.getMainLooper()).idle();
		// HideUnityView takes the render view out of layout (GONE) instead of only hiding it.
		assertEquals(View.GONE, render.getVisibility());

		// The same switches, reached through the page's plugin bridge by service and action name,
		// act like the direct calls.
		page.exec("SuperTool", "ShowUnityView", new JSONArray());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, render.getVisibility());
		assertEquals(View.INVISIBLE, main.getVisibility());
		page.exec("SuperTool", "ShowDCloudView", new JSONArray());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.getVisibility());
	}

	@Test
	public void pageMessagesReachUnityAndUnityScriptsReachThePage() throws Exception {
		page.exec("SuperTool", "SendMessageToUnity", new JSONArray("[\"hi\"]"));
		// A page message reaches Unity as a receivemessage call and is also queued for PopMsg.
		assertEquals("SuperToolManager.receivemessage(hi)", toUnity.get(0));
		assertEquals("hi", SuperTool.PopMsg().msg);

		SuperTool.DcloudEvalJS(page, "show()");
		// DcloudEvalJS forwards the script to the page as evalJS.
		assertEquals("evalJS show()", toPage.get(toPage.size() - 1));

		// A message for Unity's receiver also brings the Unity view up, leaving the web view
		// INVISIBLE.
		DCloudUnityActivity.OnReceiveMsgFromDCloud("sofa");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toUnity.contains("unityreceiver.OnReceiveMsgFromDCloud(sofa)"));
		assertEquals(View.INVISIBLE, main.getVisibility());
	}

	@Test
	public void keysAndLifecycleGoToTheWebAppWhileItIsOnElseToUnity() {
		DCloudUnityActivity activity = controller.get();
		// the page takes key downs: Unity sees them only when the page leaves them
		WebappModeListener.app.registerSysEventListener((type, args) -> true, SysEventType.onKeyDown);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		// The listener only takes key downs, so this key up is still passed on to Unity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		// Pause, resume and the landscape change (orientation 2) must all reach the page while the
		// web view is up.
		controller.pause().resume();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertTrue(toPage.containsAll(List.of("onKeyDown 96", "onKeyUp 96", "onPause", "onResume", "onConfigurationChanged 2")));
		assertFalse(toUnity.contains("key down 96"));
		assertTrue(toUnity.contains("key up 96"));
		// Unity's own handling of the configuration runs as well
		assertTrue(toUnity.contains("configurationChanged 2"));

		SuperTool.ShowUnityView();
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing after the switch leaves only what the calls below send.
		toPage.clear();
		toUnity.clear();
		// a long press with the web view off goes to the activity's own long-press handling
		assertFalse(activity.onKeyLongPress(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		// The long press sends nothing to Unity.
		assertEquals(List.of(), toUnity);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		controller.pause().resume();
		// With Unity shown, key and lifecycle calls go to Unity and none reach the page.
		assertTrue(toUnity.containsAll(List.of("key down 96", "key up 96", "resume")));
		assertEquals(List.of(), toPage);
	}
}

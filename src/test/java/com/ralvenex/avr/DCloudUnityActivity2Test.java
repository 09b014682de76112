/*
 * Robolectric tests of DCloudUnityActivity2. After start-up, the content frame holds a UnityPlayer
 * whose second child is the parent of the web app's main view. Static messages from the page reach
 * Unity and hide that main view. Each test builds the activity through start, which idles the main
 * looper so that work posted during setup is finished before anything is asserted.
 */
package com.ralvenex.avr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DCloudUnityActivity2Test {

	private DCloudUnityActivity2 start() {
		DCloudUnityActivity2 activity = Robolectric.buildActivity(DCloudUnityActivity2.class).setup().get();
		// Idling runs the tasks the activity posted to the main thread while it was set up, and
		// the view-tree assertions depend on them having run.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startsWithUnityViewAndWebAppMainViewLoaded() {
		DCloudUnityActivity2 activity = start();
		// The first child of the content frame is taken as the Unity player.
		ViewGroup unity = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(unity instanceof UnityPlayer);
		assertSame(activity, UnityPlayer.currentActivity);
		// render view, then the web view root holding the web app's main view; the splash is closed
		assertEquals(2, unity.getChildCount());
		// WebappModeListener.app is a static field set while the activity starts, so it is read
		// only after start.
		View main = WebappModeListener.app.obtainWebAppRootView().obtainMainView();
		assertSame(unity.getChildAt(1), main.getParent());
		assertEquals(View.VISIBLE, main.getVisibility());
	}

	@Test
	public void pageMessagesReachUnityAndHideTheWebApp() {
		start();
		View main = WebappModeListener.app.obtainWebAppRootView().obtainMainView();
		List<String> unity = UnityPlayer.received;

		DCloudUnityActivity2.OnReceiveMsgFromDCloud("hello");
		// The forwarded call is posted, so the looper is idled before the last entry of
		// UnityPlayer.received is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("unityreceiver.OnReceiveMsgFromDCloud(hello)", unity.get(unity.size() - 1));
		assertEquals(View.GONE, main.getVisibility());

		// The main view is made visible again so that the second call's hiding is seen on its own.
		main.setVisibility(View.VISIBLE);
		DCloudUnityActivity2.DisplayARFurniture("sofa");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("unityreceiver.OnReceiveMsgFromDCloud(sofa)", unity.get(unity.size() - 1));
		assertEquals(View.GONE, main.getVisibility());
	}
}

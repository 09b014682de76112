/*
 * Runs its single Robolectric test from main and prints the result through JUnitCore. The test
 * keeps a stack of activity controllers with the front activity on top, and starts the launcher
 * activity. It then loops: read a command, run it, settle the main looper and activity starts, and
 * report. Settling always comes before reporting, so the report shows what posted work and new
 * activities produced. unitySeen and pageSeen remember how much of UnityPlayer.received and
 * WebPage.received has been printed, so each report prints only new entries. The loop ends at end
 * of input or when the last activity has finished.
 */
package com.ralvenex.avr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.zenralia.sdk.pay.utils.MjHttp;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.core.WebApp;
import io.dcloud.common.core.WebPage;
import io.dcloud.feature.internal.sdk.SDK;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

/**
 * The start: runs the app under Robolectric from its manifest (application, launcher activity) and
 * plays the hosts' part for the commands read from standard input, one a line:
 * <pre>
 *   CLASS METHOD [ARG...]          Unity calls a public static method with string arguments
 *   [FEATURE] ACTION JSON-ARRAY    the page calls a feature's action through the bridge
 *   key CODE                       a key pressed (down, up) on the activity in front
 * </pre>
 * Activities the app starts in its own package are started. After each command it prints what
 * reached Unity, what reached the page, and the view tree of the activity in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * push and peek work on the head, so the head is always the front activity; settle pops
	 * finished ones and resumes the one below.
	 */
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private int unitySeen, pageSeen;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Failure traces are printed before exiting with 1; a run without failures exits with 0.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The string PayPlatform.start() returns is set as MjHttp.HOST_PROPERTY before the
		// application's activity is started.
		System.setProperty(MjHttp.HOST_PROPERTY, cn.zenralia.api.PayPlatform.start());
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		report();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// An exception from a command is printed and the loop goes on; InvocationTargetException
		// is unwrapped so the invoked method's own exception shows.
		for (String line; !activities.isEmpty() && (line = in.readLine()) != null; ) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				command(line.trim());
			} catch (Throwable t) {
				System.out.println("error: " + (t instanceof InvocationTargetException ? t.getCause() : t));
			}
			settle();
			report();
		}
	}

	/**
	 * The old front is paused before the new activity goes through setup and stopped after it,
	 * following Android's order of pause old, resume new, stop old.
	 */
	private void start(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		System.out.println("start activity: " + name);
		ActivityController<? extends Activity> next =
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
		ActivityController<? extends Activity> front = activities.peek();
		if (front != null) {
			front.pause();
		}
		activities.push(next.setup());
		if (front != null) {
			front.stop();
		}
	}

	private void command(String line) throws Exception {
		String[] words = line.split("\\s+");
		Activity front = activities.peek().get();
		// Only "key" with exactly one code counts as a key press; "key" with any other word count
		// falls through to the static-method branch.
		if (words[0].equals("key") && words.length == 2) {
			int code = Integer.parseInt(words[1]);
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (line.contains("[")) {
			words = line.substring(0, line.indexOf('[')).trim().split("\\s+");
			String action = words[words.length - 1];
			WebApp app = (WebApp) SDK.obtainCurrentApp();
			String feature = words.length > 1 ? words[0] : featureOf(app, action);
			app.webview.exec(feature, action, new JSONArray(line.substring(line.indexOf('['))));
		} else {
			// Otherwise the first word names the class, the second names the method, and the rest
			// are string arguments. Arguments are split on whitespace, so none can contain a
			// space.
			Object[] args = Arrays.copyOfRange(words, 2, words.length);
			for (Method m : Class.forName(words[0]).getMethods()) {
				if (m.getName().equals(words[1]) && Modifier.isStatic(m.getModifiers())
						&& Arrays.equals(m.getParameterTypes(), Arrays.stream(args).map(a -> String.class).toArray())) {
					Object result = m.invoke(null, args);
					if (m.getReturnType() != void.class) {
						System.out.println("Unity got back: " + result);
					}
					return;
				}
			}
			throw new NoSuchMethodException("public static " + words[0] + "." + words[1] + " with " + args.length + " String arguments");
		}
	}

	/** The registered feature that has a public method ACTION(IWebview, JSONArray). */
	private static String featureOf(WebApp app, String action) throws NoSuchMethodException {
		// Returns the key of the first feature, in the map's iteration order, whose class has a
		// public ACTION(IWebview, JSONArray); if several have one, the first met wins.
		for (Map.Entry<String, IFeature> e : app.core.features.entrySet()) {
			try {
				e.getValue().getClass().getMethod(action, IWebview.class, JSONArray.class);
				return e.getKey();
			} catch (NoSuchMethodException notThisOne) {
				// next feature
			}
		}
		throw new NoSuchMethodException("no feature has action " + action + ": name it, FEATURE ACTION [...]");
	}

	/** Runs what is due on the main thread; starts the app's activities; closes finished ones. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the pay SDK's requests run on threads of their own and post their answers back
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> MjHttp.TAG.equals(t.getName())); ) {
			Thread.sleep(20);
		}
		// Each round advances the main looper clock by one second, starts the activities the app
		// asked for, and removes a finished front activity. Any start or removal can post more
		// work, so another round follows until a round changes nothing.
		for (boolean more = true; more && !activities.isEmpty(); ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			more = false;
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; more = true) {
				ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
				// Only activities that resolve to the app's own package are started; setClassName
				// fixes the intent's component to the resolved activity, which start() reads.
				if (target != null && target.activityInfo.packageName.equals(app.getPackageName())) {
					start(next.setClassName(app, target.activityInfo.name));
				} else {
					System.out.println("asked for an activity outside the app (not started): " + next);
				}
			}
			if (activities.peek().get().isFinishing()) {
				ActivityController<? extends Activity> done = activities.pop();
				System.out.println("finished: " + done.get().getClass().getName());
				// The finished activity goes through pause, stop and destroy, and the one below it
				// is restarted and resumed, as on a device.
				done.pause().stop().destroy();
				if (!activities.isEmpty()) {
					activities.peek().restart().resume();
				}
				more = true;
			}
		}
	}

	private void report() {
		for (; unitySeen < UnityPlayer.received.size(); unitySeen++) {
			System.out.println("reached Unity: " + UnityPlayer.received.get(unitySeen));
		}
		for (; pageSeen < WebPage.received.size(); pageSeen++) {
			System.out.println("reached the page: " + WebPage.received.get(pageSeen));
		}
		// Unity and page output is printed even after the last activity has closed.
		if (activities.isEmpty()) {
			System.out.println("the app has closed");
			return;
		}
		Activity front = activities.peek().get();
		System.out.println("screen of " + front.getClass().getName() + ":");
		// The tree starts at the content root, so the window decor is left out.
		print(front.findViewById(android.R.id.content), "  ");
		// The latest dialog is reported only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog showing: " + dialog.getClass().getSimpleName());
		}
	}

	/**
	 * Prints one line per view: class name, role tag and visibility, with each level indented two
	 * more spaces. The tag marks the UnityPlayer itself, its first child as the render view, and
	 * the current web app's main view.
	 */
	private static void print(View v, String indent) {
		String vis = v.getVisibility() == View.VISIBLE ? "VISIBLE" : v.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE";
		IApp app = SDK.obtainCurrentApp();
		String role = v instanceof UnityPlayer ? " (Unity player)"
				: v.getParent() instanceof UnityPlayer && ((ViewGroup) v.getParent()).indexOfChild(v) == 0 ? " (Unity render view)"
				: app != null && v == app.obtainWebAppRootView().obtainMainView() ? " (web app main view)" : "";
		System.out.println(indent + v.getClass().getName() + role + " " + vis);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}

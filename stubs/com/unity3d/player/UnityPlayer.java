// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): the engine and its
// renderer are not rebuilt. The render view is a plain SurfaceView; what reaches Unity is recorded
// in order and printed.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;
	/** What reached Unity: "gameObject.method(message)" for messages, then the player's own events. */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		// child 0: the view Unity renders into
		addView(new SurfaceView(context));
	}

	/** Hands a message to the method of a Unity game object. */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		record(gameObject + "." + method + "(" + message + ")");
	}

	public boolean injectEvent(KeyEvent event) {
		record("key " + (event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
		return true;
	}

	public void pause() {
		record("pause");
	}

	public void resume() {
		record("resume");
	}

	public void configurationChanged(Configuration newConfig) {
		record("configurationChanged " + newConfig.orientation);
	}

	private static void record(String what) {
		received.add(what);
		System.out.println("### Unity << " + what);
	}
}

// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// Receives the host activity's events that are registered for it.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {
	enum SysEventType {
		onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress, onActivityResult,
		onPause, onResume, onNewIntent, onConfigurationChanged, onStop
	}

	/** Returns true when it handled the event. */
	boolean onExecute(SysEventType type, Object args);
}

// Stand-in for the VR runtime's Java face: its native renderer, head tracker and device service
// are not rebuilt. Calls meant for the native side are recorded in NativeCalls and logged; the
// rest answer as a runtime with no joystick file, no DayDream, no machine build and an untracked
// head (identity) looking at the screen centre would.
package com.cyveto.zenralia;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZenraliaSDK {
    private static final String TAG = "ZenraliaSDK";

    /**
     * Calls handed to the native side, one line each ("OnKeyEvent name 96 true"), oldest first.
     */
    public static final List<String> NativeCalls = Collections.synchronizedList(new ArrayList<String>());

    private static void toNative(String call) {
        NativeCalls.add(call);
        Log.i(TAG, call);
    }

    public static void LogTrace(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogError(String msg) {
        Log.e(TAG, msg);
    }

    public static String GetJoystickFileName() {
        return null;
    }

    public static String GetEliminateBuiltin() {
        return null;
    }

    public static boolean IsUseForDayDream() {
        return false;
    }

    public static boolean IsInMachine() {
        return false;
    }

    public static boolean IsUseUnityForSVR() {
        return false;
    }

    public static String getAppPackageName(Activity activity) {
        return activity.getPackageName();
    }

    public static void OnKeyEvent(String name, int keyCode, boolean down) {
        toNative("OnKeyEvent " + name + " " + keyCode + " " + down);
    }

    public static void OnAxisEvent(String name, int axis, float value) {
        toNative("OnAxisEvent " + name + " " + axis + " " + value);
    }

    public static void OnTouchPadStatusChange(int controller, boolean touched) {
        toNative("OnTouchPadStatusChange " + controller + " " + touched);
    }

    public static void OnTouchPadPos(int controller, float x, float y) {
        toNative("OnTouchPadPos " + controller + " " + x + " " + y);
    }

    public static void SendControllerData(byte[] data, int length) {
        toNative("SendControllerData " + length);
    }

    public static void SendControllerDataV2(float[] data, long timestamp, boolean recentered) {
        toNative("SendControllerDataV2 " + data.length + " " + timestamp + " " + recentered);
    }

    /**
     * eye 1 is the left, 2 the right eye; no texture is made (ID 0) but the size is a real one.
     */
    public static EyeTextureParameter GetEyeTextureParameter(int eye) {
        EyeTextureParameter parameter = new EyeTextureParameter();
        parameter.m_Width = 1024;
        parameter.m_Height = 1024;
        return parameter;
    }

    public static void SetOverlayPosition(float left, float top, float width, float height) {
        Log.d(TAG, "SetOverlayPosition: no screen to place it on");
    }

    public static void DrawTextureWithOverlay(int leftEye, int rightEye, int overlay, int layout) {
        Log.d(TAG, "DrawTextureWithOverlay: no screen to draw on");
    }

    /**
     * w, x, y, z of the head; no tracker, so the identity.
     */
    public static void getLastHeadQuarternion(float[] quaternion) {
        quaternion[0] = 1f;
        quaternion[1] = 0f;
        quaternion[2] = 0f;
        quaternion[3] = 0f;
    }

    /**
     * Where the gaze meets the screen, in [8] and [9]; with no tracker, its centre.
     */
    public static void getDirectionalInScreen(float[] tuple) {
        tuple[8] = 0.5f;
        tuple[9] = 0.5f;
    }

    public static String GetLastZenraliaWorld(String language) {
        return "{\"Glass\":{\"Key\":\"default\"}}";
    }
}

// Stand-in for the VR runtime's device service link: there is no service to talk to, so it only logs.
package com.cyveto.zenralia;

import android.app.Activity;

public class ZenraliaSDKServiceManager {
    public static void onPause(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaSDKServiceManager::onPause " + activity);
    }

    public static void onResume(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaSDKServiceManager::onResume " + activity);
    }
}

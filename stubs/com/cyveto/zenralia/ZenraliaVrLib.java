// Stand-in for the VR runtime's vsync library: there is no display to sync to, so it only logs.
package com.cyveto.zenralia;

import android.app.Activity;

public class ZenraliaVrLib {
    public static void startVsync(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaVrLib::startVsync " + activity);
    }

    public static void stopVsync(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaVrLib::stopVsync " + activity);
    }
}

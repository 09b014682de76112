// Stand-in for the VR runtime's head tracker sensors: no tracker is rebuilt, so it only logs.
package com.cyveto.zenralia.sensor;

import android.app.Activity;

import com.cyveto.zenralia.ZenraliaSDK;

public class ZenraliaSDKSensorManager {
    public static void RegisterSensor(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaSDKSensorManager::RegisterSensor " + activity);
    }

    public static void UnRegisterSensor(Activity activity) {
        ZenraliaSDK.LogTrace("ZenraliaSDKSensorManager::UnRegisterSensor " + activity);
    }
}

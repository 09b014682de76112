// Stand-in for the push SDK core's helpers (com.igexin.push.util.a); the push core is not served.
package com.igexin.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igexin.push.config.k;
import com.igexin.push.core.CoreState;

import java.util.Calendar;

public class a {
    /**
     * Whether the local hour of time lies in the silent hours k.silentStart .. k.silentStart + k.silentDuration.
     */
    public static boolean a(long time) {
        if (k.silentDuration <= 0) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int end = k.silentStart + k.silentDuration;
        return (hour >= k.silentStart && hour < end) || hour + 24 < end;
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean b() {
        ConnectivityManager manager = (ConnectivityManager) CoreState.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

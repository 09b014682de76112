// Stand-in for the push SDK core's state (com.igexin.push.core.CoreState); the push core is not served.
package com.igexin.push.core;

import android.content.Context;

/**
 * What the core knows of the app it runs in, set when the core starts.
 */
public class CoreState {
    public static Context context;
    public static String appId;
    public static String appKey;
}

package com.ixrilia.zc;

import android.app.Activity;

/**
 * IxriliaActivityManager class
 * 
 * Holds the activity in front, for the parts of the SDK that need an activity or the application
 */
public final class IxriliaActivityManager {

    private static Activity activity;

    private IxriliaActivityManager() {
    }

    public static void setActivity(Activity activity) {
        IxriliaActivityManager.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}

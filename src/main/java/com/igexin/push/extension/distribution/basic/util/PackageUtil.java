package com.igexin.push.extension.distribution.basic.util;

import android.os.Build;

public class PackageUtil {
   /**
    * From Android 10 an app in the background may not start activities directly, so another app is
    * launched through a PendingIntent there.
    */
   public static boolean shouldLaunchByPendingIntent(String packageName) {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
   }
}

// Stand-in for the outside SDK core's Global (com.tencent.open.utils.Global): the package name and
// files folder of the running application (null while none runs).
package com.tencent.open.utils;

import android.content.Context;

import java.io.File;

public class Global {

    public static String getPackageName() {
        Context context = getContext();
        return context == null ? null : context.getPackageName();
    }

    public static File getFilesDir() {
        Context context = getContext();
        return context == null ? null : context.getFilesDir();
    }

    private static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

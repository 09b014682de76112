package com.igexin.push.extension.distribution.basic.data;

import android.content.Context;

/**
 * The context the extension runs in, set when it is loaded.
 */
public class ExtensionContext {
   public static Context context;
}

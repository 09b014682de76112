// Stand-in for the push SDK core's log (com.igexin.b.a.c.a); the push core is not served.
package com.igexin.b.a.c;

import android.util.Log;

public class a {
    public static void b(String message) {
        Log.d("PushCore", message);
    }
}

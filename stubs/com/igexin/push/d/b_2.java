// Stand-in for the push SDK core's server connection (com.igexin.push.d.b_2); the push core and its
// server are not served.
package com.igexin.push.d;

public class b_2 {
    private static final b_2 a = new b_2();

    public static b_2 a() {
        return a;
    }

    /**
     * Asks the push server for waiting messages. No push server is served, so the request is only logged.
     */
    public void g() {
        com.igexin.b.a.c.a.b("b_2|poll the push server");
    }
}

// Stand-in for the push SDK core's settings (com.igexin.push.config.k); the push core is not served.
package com.igexin.push.config;

public class k {
    /** polling interval in ms */
    public static long G = 20 * 60 * 1000L;
    /** first hour (0-23, local time) in which no poll is made */
    public static int silentStart = 0;
    /** number of hours from silentStart in which no poll is made; 0 for none */
    public static int silentDuration = 0;
}

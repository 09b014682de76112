// Stand-in for the push SDK core's state flags (com.igexin.push.core.g); the push core is not served.
package com.igexin.push.core;

/**
 * State flags the core sets as it starts, connects and stops; the poll timer reads them.
 */
public class g {
    /** the push service is on */
    public static boolean h;
    /** the network is up */
    public static boolean i;
    /** the core has finished starting */
    public static boolean j;
    /** the core is connected to the push server */
    public static boolean l;
    /** delay in ms of the task started after a poll */
    public static long D;
}

/*
 * Converts the wall clock to whole seconds by integer division, so 1999 ms gives 1.
 */
package com.sydelix.lcm.customerserviceprovider.utils;

public class DataUtils {

    /** The current time in seconds, the unit of the server's timeStamp. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}

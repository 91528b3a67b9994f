/*
 * Logs at debug level under the tag LCM; a null message becomes the text "null".
 */
package com.sydelix.lcm.base.utils;

import android.util.Log;

public class LCMLog {
    private static final String TAG = "LCM";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}

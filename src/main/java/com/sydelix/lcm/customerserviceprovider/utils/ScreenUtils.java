/*
 * Each getInstance call builds a new object holding the display metrics of that context's
 * resources. getMaxSize and getMinSize are a half and a sixth of the shorter screen side, so a
 * 1080×1920 screen gives 540 and 180 by integer division.
 */
package com.sydelix.lcm.customerserviceprovider.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, and the largest and smallest side of an image in the chat.
 */
public class ScreenUtils {
    private final DisplayMetrics metrics;

    private ScreenUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static ScreenUtils getInstance(Context context) {
        return new ScreenUtils(context);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public int getMaxSize() {
        return Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
    }

    public int getMinSize() {
        return Math.min(metrics.widthPixels, metrics.heightPixels) / 6;
    }
}

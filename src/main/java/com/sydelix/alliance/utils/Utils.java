/*
 * Offers bitmap decoding scaled to a width, and two calls that fire the logout or quit listener
 * stored in MobageAlliance when one is set.
 */
package com.sydelix.alliance.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sydelix.alliance.MobageAlliance;

public class Utils {

    /**
     * Decodes a drawable scaled to the given width, keeping its aspect ratio. Returns null when
     * the resource does not exist (resId 0) or cannot be decoded.
     */
    public static Bitmap getImageFromRes(Context context, int resId, int width) {
        if (resId == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null || width <= 0) {
            return bitmap;
        }
        // Integer math keeps the aspect ratio: a 540×960 bitmap at width 1080 gives 960×1080/540 =
        // 1920. The max(1, …) stops a very wide image from rounding to 0, as 2000×1 at width 100
        // would.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void callLogoutListener(boolean success, String error) {
        MobageAlliance.LogoutListener listener = MobageAlliance.getInstance().getLogoutListener();
        if (listener != null) {
            listener.onLogout(success, error);
        }
    }

    public static void callQuitListener() {
        MobageAlliance.QuitListener listener = MobageAlliance.getInstance().getQuitListener();
        if (listener != null) {
            listener.onQuit();
        }
    }
}

/*
 * Each call resolves a name to an id at runtime with getIdentifier in the app's own package, so no
 * compiled R references are needed. getIdentifier returns 0 for an unknown name; getString then
 * throws Resources.NotFoundException, while the int getters hand the 0 back to the caller.
 */
package com.sydelix.lcm.customerserviceprovider.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the package of the app that includes it.
 */
public class Res {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

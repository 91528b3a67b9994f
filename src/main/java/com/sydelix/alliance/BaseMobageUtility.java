/*
 * Declares, with no state of its own, what a channel subclass must supply: a login start that
 * answers through the listener, the five activity life-cycle hooks to forward, and logout and
 * quit, which each return a boolean.
 */
package com.sydelix.alliance;

import android.app.Activity;

/**
 * The calls that every alliance channel answers for the game: login, the activity life cycle,
 * logout and quit.
 */
public abstract class BaseMobageUtility {

    public abstract void initial(Activity activity, String redirectUrl, MobageAllianceLoginCompleteListener listener);

    public abstract void onCreate(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract boolean logout(Activity activity);

    public abstract boolean quit(Activity activity);
}

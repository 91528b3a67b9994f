/*
 * One shared instance stores four references that the game sets, and each stays null until its
 * setter runs. Nothing here acts on them, but Utils reads the two listeners to report logout and
 * quit.
 */
package com.sydelix.alliance;

import android.app.Activity;

/**
 * Holds what the game hands in: its activity, the activity now in front, and its logout and quit
 * listeners.
 */
public class MobageAlliance {

    public interface LogoutListener {
        void onLogout(boolean success, String error);
    }

    public interface QuitListener {
        void onQuit();
    }

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static MobageAlliance instance;

    private Activity mCurrentActivity;
    private Activity mGameActivity;
    private LogoutListener mLogoutListener;
    private QuitListener mQuitListener;

    private MobageAlliance() {
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized MobageAlliance getInstance() {
        if (instance == null) {
            instance = new MobageAlliance();
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    public LogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    public void setLogoutListener(LogoutListener listener) {
        mLogoutListener = listener;
    }

    public QuitListener getQuitListener() {
        return mQuitListener;
    }

    public void setQuitListener(QuitListener listener) {
        mQuitListener = listener;
    }
}

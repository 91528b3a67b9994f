package com.sydelix.allianceutils;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

public class MobageAllianceApplication extends Application {
    private Application mApplication;

    /**
     * The Baidu SDK receives whatever getApplication returns when onCreate runs. An application
     * passed to setApplication after this point never reaches it.
     */
    public void onCreate() {
        super.onCreate();
        // Baidu application init with getApplication()
        BDGameSDK.initApplication(getApplication());
    }

    /**
     * Returns the application given by setApplication, or this one if none was set.
     */
    public Application getApplication() {
        return mApplication != null ? mApplication : this;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

}

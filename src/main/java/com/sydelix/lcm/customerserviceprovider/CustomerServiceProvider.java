/*
 * A lazily created singleton holds one optional listener, which is null until set, so code that
 * reads getLifeCycleListener must check for null before calling it.
 */
package com.sydelix.lcm.customerserviceprovider;

import android.app.Activity;
import android.content.Context;

/**
 * The game's entry to the customer service. The game may hand in a listener that hears the chat
 * screen's pause and resume.
 */
public class CustomerServiceProvider {

    public interface LifeCycleListener {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    private static CustomerServiceProvider instance;
    private LifeCycleListener lifeCycleListener;

    private CustomerServiceProvider() {
    }

    /**
     * The context argument is not used; every call returns the same instance, created on the first
     * call.
     */
    public static synchronized CustomerServiceProvider getInstance(Context context) {
        if (instance == null) {
            instance = new CustomerServiceProvider();
        }
        return instance;
    }

    public LifeCycleListener getLifeCycleListener() {
        return lifeCycleListener;
    }

    public void setLifeCycleListener(LifeCycleListener listener) {
        lifeCycleListener = listener;
    }
}

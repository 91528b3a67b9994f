/*
 * onAttach casts the context to Activity, so these fragments must be hosted by an Activity or a
 * ClassCastException follows; mCurrentActivity is null until attach.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * The base of the customer-service fragments: keeps the activity they are attached to.
 */
public class LcmCustomeFragment extends Fragment {
    protected Activity mCurrentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCurrentActivity = (Activity) context;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}

/*
 * Hosts the customer service screen: a ViewPager built in code inside a frame from the layout,
 * with the FAQ fragment on the first page and the chat fragment on the second, both given the
 * domain from LCMBaseApi, and a tab strip bound to the pager. Every change in the pager's scroll
 * state hides the soft keyboard. When the activity is recreated from saved state, it finishes at
 * once instead of rebuilding, using the domain stored in onSaveInstanceState as the marker.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.sydelix.lcm.base.utils.LCMBaseApi;
import com.sydelix.lcm.customerserviceprovider.CSLog;
import com.sydelix.lcm.customerserviceprovider.utils.Res;

import java.util.LinkedList;
import java.util.List;

public class LcmCustomMainActivity extends FragmentActivity {

    private final String TAG = LcmCustomMainActivity.class.getSimpleName();
    private List<Fragment> fragments;
    String domain;
    LcmCustomFaqFragment mCustomFaqFragment;
    LcmChatFragment mChatFragment;

    /**
     * Serves the fragments list as pages. The fragment manager keeps fragments it has created and
     * calls getItem only for positions it has not created yet.
     */
    class CsPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;

        CsPagerAdapter(FragmentManager fm, String[] pTitles){
            super(fm);
            this.titles = pTitles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
    private void initViews() {
        fragments = new LinkedList<Fragment>();

        mCustomFaqFragment = LcmCustomFaqFragment.newInstance(domain);
        mChatFragment = LcmChatFragment.newInstance(domain) ;
        fragments.add(mCustomFaqFragment);
        fragments.add(mChatFragment);

        String title1= Res.getString(this,"lcm_custom_faq");
        String title2 = Res.getString(this,"lcm_custom_manual");
        // Titles must follow the order of fragments (FAQ at 0, chat at 1), since getPageTitle
        // indexes titles by the same position that getItem uses for fragments.
        String[] titles = new String[] {title1,title2 };

        ViewPager pager = new ViewPager(this);
        // The pager is created in code, so it needs an id: FragmentPagerAdapter names its
        // fragments after the container's id, and view state is saved by id.
        pager.setId(Res.getId(this, "easy_vp"));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout mFrameContainer = (FrameLayout) findViewById(Res.getId(this, "view_pager_layout"));
        mFrameContainer.addView(pager, lp);

        CsPagerAdapter pagerAdapter = new CsPagerAdapter(getSupportFragmentManager(), titles);
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
               // 滚动状态有三种：0 空闲，1 拖动中，2 自动滑向目标页

                CSLog.i("viewPager","onPageScrollStateChanged:"+state);
                // Hides the keyboard on every scroll state, idle included, so a keyboard opened on
                // one page does not stay up over the other.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               if(im !=null && im.isActive()){
                  CSLog.i("viewPager","======="+LcmCustomMainActivity.this.getCurrentFocus());
                  // Uses the decor view's window token so the request applies whichever view holds
                  // focus.
                  im.hideSoftInputFromWindow(LcmCustomMainActivity.this.getWindow().getDecorView().getWindowToken(),0);
               }
            }
        });

        LcmTabLayout tabLayouts = (LcmTabLayout) findViewById(Res.getId(this, "custom_tl_tabs"));
        tabLayouts.setViewPager(pager);
        tabLayouts.setTextColorResource(Res.getDrawable(this,"custom_tabs_color"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved domain means the system is restoring the activity; it closes instead of building
        // the pager and fragments again.
        if (savedInstanceState != null && savedInstanceState.getString("domain") != null) {
            finish();
            return;
        }
        domain = LCMBaseApi.getInstance().getSdkBaseApi();
        setContentView(Res.getLayout(this,"lcm_custom_main"));
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call; its presence is what onCreate checks to detect a
        // restore.
        outState.putString("domain", domain);
        super.onSaveInstanceState(outState);
    }

    /**
     * Closes the screen; the View argument is not used.
     */
    public void stopActivity(View v) {
        finish();
    }

}

/*
 * setViewPager builds one equal-width TextView tab per page and registers a PageListener on the
 * pager, after which the pager drives the strip. PageListener writes currentPositionOffset and
 * scrolledPosition as pages scroll, moves the selected state in onPageSelected, and forwards each
 * event to delegatePageListener when it is set; onDraw reads the same fields to place the
 * indicator. setViewPager must run after the pager has an adapter with at least one page.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs, one per page title of a ViewPager. Tapping a tab shows its page; PageListener
 * keeps the tabs in step when the pages move, and an indicator under the tabs follows the scroll.
 */
public class LcmTabLayout extends HorizontalScrollView {

    /**
     * Holds the tab views in page order, so a child index equals a page index everywhere in this
     * class.
     */
    final LinearLayout tabsContainer;
    ViewPager mPager;
    ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Index of the tab marked selected; onPageSelected uses it to clear the old one.
     */
    int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from page scrolledPosition to the next page, as last
     * reported by onPageScrolled.
     */
    float currentPositionOffset = 0f;
    /** The page that the pages are scrolled from, as last given to scrollToChild. */
    private int scrolledPosition = 0;
    private ColorStateList tabTextColor;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public LcmTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, so the weighted tabs share it when
        // they fit.
        setFillViewport(true);
        // Needed so that this scroll view's onDraw runs and draws the indicator.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Three dp in pixels, truncated: at density 2.75 that is 8.25, so 8 px.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF1E6FD9);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener(this));
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Both start on the pager's current page so that the selection and the indicator match
        // what is shown.
        currentPosition = scrolledPosition = pager.getCurrentItem();
        tabsContainer.getChildAt(currentPosition).setSelected(true);
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        // A ColorStateList lets the selected tab's text color differ, since tabs switch
        // setSelected.
        tabTextColor = getResources().getColorStateList(resId);
        updateTabStyles();
    }

    void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            if (tabTextColor != null) {
                tab.setTextColor(tabTextColor);
            }
        }
    }

    void scrollToChild(int position, int offset) {
        scrolledPosition = position;
        // HorizontalScrollView clamps the position, so tabs near the end, or a row that fits the
        // strip, scroll only as far as possible.
        scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(scrolledPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the indicator is blended toward the next tab: with tab 0 at 0 to 200, tab
        // 1 at 200 to 400 and an offset of 0.25, it spans 50 to 250.
        if (currentPositionOffset > 0f && scrolledPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(scrolledPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    // Keeps the tabs in step with the view pager: when the user interacts with the view pager, the tabs also move.
    static class PageListener implements ViewPager.OnPageChangeListener {

        private final LcmTabLayout tabLayout;
        PageListener(LcmTabLayout pTabLayout){
            this.tabLayout = pTabLayout;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Snap the tabs to the current page only once scrolling stops.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                // With an offset of 0, the settled tab's left edge is scrolled to the start.
                tabLayout.scrollToChild(tabLayout.mPager.getCurrentItem(), 0);
            }
            if(tabLayout.delegatePageListener != null){
                tabLayout.delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // position is the page at the left of the viewport, so the offset always blends toward
            // position + 1.
            tabLayout.currentPositionOffset = positionOffset;
            // The fraction is converted to pixels of the current tab. For example, 0.5 × 200 px = 100
            // px.
            tabLayout.scrollToChild(position, (int) (positionOffset * tabLayout.tabsContainer.getChildAt(position).getWidth()));

            // Redraw using the new currentPositionOffset.
            tabLayout.invalidate();

            if(tabLayout.delegatePageListener != null){
                tabLayout.delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("LcmTabLayout","onPageSelected"+position+tabLayout.currentPosition);
            // Deselect the old tab before currentPosition moves to the new one.
            tabLayout.tabsContainer.getChildAt(tabLayout.currentPosition).setSelected(false);
            tabLayout.currentPosition = position;
            tabLayout.tabsContainer.getChildAt(tabLayout.currentPosition).setSelected(true);
            if(tabLayout.delegatePageListener != null) {
                tabLayout.delegatePageListener.onPageSelected(position);
            }
            tabLayout.updateTabStyles();
        }
    }
}

package com.sydelix.lcm.customerserviceprovider.views;

import android.support.v4.view.ViewPager;
import android.util.Log;

// Keeps the tabs in step with the view pager: when the user interacts with the view pager, the tabs also move.
class PageListener implements ViewPager.OnPageChangeListener {

	private final LcmTabLayout tabLayout;
	PageListener(LcmTabLayout pTabLayout){
		this.tabLayout = pTabLayout;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Snap the tabs to the current page only once scrolling stops.
		if(arg0 == ViewPager.SCROLL_STATE_IDLE){
			tabLayout.scrollToChild(tabLayout.mPager.getCurrentItem(), 0);
		}
		if(tabLayout.delegatePageListener != null){
			tabLayout.delegatePageListener.onPageScrollStateChanged(arg0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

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

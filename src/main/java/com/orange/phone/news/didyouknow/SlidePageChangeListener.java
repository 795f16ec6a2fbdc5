/*
 * Forwards each page selection from the slideshow's ViewPager to the activity's trackSlideEvent,
 * so each page that comes into view sends its analytics event. The two scroll callbacks are left
 * empty.
 */
package com.orange.phone.news.didyouknow;

import androidx.viewpager.widget.ViewPager;

class SlidePageChangeListener implements ViewPager.OnPageChangeListener {

    final DidYouKnowSlideShowActivity activity;

    SlidePageChangeListener(DidYouKnowSlideShowActivity theActivity) {
        activity = theActivity;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.trackSlideEvent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

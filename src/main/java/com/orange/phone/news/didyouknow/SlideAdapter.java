/*
 * Supplies the slideshow pages to the ViewPager from the activity's slides list. Each page is a
 * new SlideFragment whose content comes only from an arguments Bundle of resource ids and the
 * settings-menu key, so the fragment can be rebuilt from that bundle alone.
 */
package com.orange.phone.news.didyouknow;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

class SlideAdapter extends FragmentPagerAdapter {

    final DidYouKnowSlideShowActivity activity;

    SlideAdapter(DidYouKnowSlideShowActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count is read live from the activity's list, so that list must be filled before this
        // adapter is attached.
        return activity.slides.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        Slide slide = activity.slides.get(position);

        args.putInt(SlideFragment.ARG_IMAGE, slide.getImageRes());
        args.putInt(SlideFragment.ARG_TEXT_TITLE, slide.getTitleRes());
        args.putInt(SlideFragment.ARG_TEXT_SUMMARY, slide.getSummaryRes());
        args.putString(SlideFragment.ARG_SETTINGS_MENU, slide.getSettingsMenu());
        fragment.setArguments(args);
        return fragment;
    }


}

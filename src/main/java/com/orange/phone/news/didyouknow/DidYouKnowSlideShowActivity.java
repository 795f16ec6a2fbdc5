/*
 * Shows the did-you-know tips as swipeable pages in a ViewPager, opened at the page index passed
 * through createIntent. The activity owns the slides list: SlideAdapter reads it for the page
 * count and page contents, and SlidePageChangeListener indexes it through trackSlideEvent. Because
 * of this, the list must be filled before the adapter is set. Each page that is shown sends the
 * analytics event of its Slide.
 */
package com.orange.phone.news.didyouknow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.ODFragmentActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;

import java.util.ArrayList;
import java.util.List;

public class DidYouKnowSlideShowActivity extends ODFragmentActivity {

    private static final String EXTRA_SELECTED_PAGE = "EXTRA_SELECTED_PAGE";

    /**
     * Package-private so the adapter and listener can read it. It is filled once in onCreate,
     * skipping the overlay slide for a system app, which is the same rule DidYouKnowActivity uses
     * for its page indices.
     */
    List<Slide> slides = new ArrayList<>();

    public static Intent createIntent(Context context, int selectedScreenIndex) {
        Intent intent = new Intent(context, DidYouKnowSlideShowActivity.class);
        intent.putExtra(EXTRA_SELECTED_PAGE, selectedScreenIndex);
        return intent;
    }

    /**
     * index must lie within slides, as pager positions do; the event comes from the Slide at that
     * position.
     */
    final void trackSlideEvent(int index) {
        Slide slide = slides.get(index);
        Analytics.getInstance().trackEvent(this, slide.getEvent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.did_you_know_slideshow_activity);

        if(!VersionMigration.isSystemApp(this)) {
            slides.add(new Slide(R.drawable.img_astuce_overlay, R.string.did_you_know_overlay_title, R.string.did_you_know_slideshow_overlay_summary, "overlay",
                    CoreTag.Event.SETTINGS_DID_YOU_KNOW_OVERLAY_DISPLAYED));
        }
        slides.add(new Slide(R.drawable.img_floatingbt, R.string.did_you_know_floating_call_btn_title, R.string.did_you_know_slideshow_floating_call_btn_summary, "floating_call_btn",
                CoreTag.Event.SETTINGS_DID_YOU_KNOW_FLOATING_CALL_BTN_DISPLAYED));
        slides.add(new Slide(R.drawable.img_block, R.string.did_you_know_block_country_title, R.string.did_you_know_slideshow_block_country_summary, "block_country",
                CoreTag.Event.SETTINGS_DID_YOU_KNOW_BLOCK_COUNTRY_DISPLAYED));

        ViewPager pager = (ViewPager) findViewById(R.id.did_you_know_pager);

        SlideAdapter adapter = new SlideAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new SlidePageChangeListener(this));

        Intent intent = getIntent();
        // Without this extra the first page is shown but no event is sent for it.
        if(intent.hasExtra(EXTRA_SELECTED_PAGE)) {
            int selectedPage = intent.getIntExtra(EXTRA_SELECTED_PAGE, 0);
            // An out-of-range index leaves the pager on its first page. For example, index 2 with
            // three slides moves to the last page, and the listener then tracks it.
            if(selectedPage >= 0 && selectedPage < slides.size() ) {
                pager.setCurrentItem(selectedPage);
            }
            // No page change is reported for the first page, so track it here
            if(selectedPage == 0) {
                trackSlideEvent(0);
            }
        }
    }


}

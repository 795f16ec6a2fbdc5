/*
 * Builds the did-you-know list from DidYouKnowItem entries, inflating one row per item into a
 * container. Each row is wired to send its analytics event and then start its intent. Most entries
 * open DidYouKnowSlideShowActivity at a given page, so their order and indices must match the
 * slide list that activity builds under the same system-app check. A last entry is added only when
 * OnBoardingActivity reports multiservice ready, and it opens the dialer's onboarding instead of a
 * slide.
 */
package com.orange.phone.news.didyouknow;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.VersionMigration;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.onboarding.OnBoardingActivity;

import java.util.ArrayList;
import java.util.List;

public class DidYouKnowActivity extends ODActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.DID_YOU_KNOW;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.did_you_know_activity);

        showTitleRes(R.string.orange_news_did_you_know_title);
        LinearLayout container =  (LinearLayout) findViewById(R.id.did_you_know_content_container);

        List<DidYouKnowItem> items = new ArrayList<>();
        // Slide indices follow the slide show, which has no overlay slide for a system app
        int slideIndex = 0;
        // For a non-system app the rows get pages 0 (overlay), 1 (floating call button) and 2
        // (block country). For a system app the overlay row is skipped and the other two rows get
        // pages 0 and 1.
        if(!VersionMigration.isSystemApp(this)) {
            items.add(new DidYouKnowItem(getString(R.string.did_you_know_overlay_title), getString(R.string.did_you_know_overlay_summary), DidYouKnowSlideShowActivity.createIntent(this, slideIndex++), CoreTag.Event.SETTINGS_DID_YOU_KNOW_OVERLAY_CLICKED));
        }
        items.add(new DidYouKnowItem(getString(R.string.did_you_know_floating_call_btn_title), getString(R.string.did_you_know_floating_call_btn_summary), DidYouKnowSlideShowActivity.createIntent(this, slideIndex++), CoreTag.Event.SETTINGS_DID_YOU_KNOW_FLOATING_CALL_BTN_CLICKED));
        // There is no post-increment here because this is the last slide row and slideIndex is not
        // read again.
        items.add(new DidYouKnowItem(getString(R.string.did_you_know_block_country_title), getString(R.string.did_you_know_block_country_summary), DidYouKnowSlideShowActivity.createIntent(this, slideIndex), CoreTag.Event.SETTINGS_DID_YOU_KNOW_BLOCK_COUNTRY_CLICKED));
        if (OnBoardingActivity.isMultiserviceReady()) {
            Intent intent = new Intent(this, DialtactsActivity.class);
            // The boolean extra asks DialtactsActivity to show onboarding; this row is not a
            // slide, so slideIndex is not used.
            intent.putExtra("DISPLAY_ONBOARDING", true);
            items.add(new DidYouKnowItem(getString(R.string.did_you_know_emergency_number_title), getString(R.string.did_you_know_emergency_number_summary), intent, CoreTag.Event.SETTINGS_DID_YOU_KNOW_EMERGENCY_CLICKED));
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for(DidYouKnowItem item:items) {
            // attachToRoot is false, so the row comes back unattached but with the container's
            // layout params, and the addView below adds it exactly once.
            View view = inflater.inflate(R.layout.did_you_know_item, container, false);
            TextView title = (TextView)view.findViewById(R.id.did_you_know_item_title);
            title.setText(item.getTitle());
            TextView summary = (TextView)view.findViewById(R.id.did_you_know_item_summary);
            summary.setText(item.getSummary());
            // The item is captured per iteration, so each row tracks and launches its own entry.
            view.setOnClickListener(v -> {
                Analytics.getInstance().trackEvent(DidYouKnowActivity.this, item.getEvent());
                startActivity(item.getIntent());
            });
            container.addView(view);
        }
    }
}

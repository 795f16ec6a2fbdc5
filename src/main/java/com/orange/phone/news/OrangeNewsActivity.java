/*
 * Shows the news hub screen, titled with the app's alternative name, with two entries: one opens
 * the what's-new screen and the other opens the did-you-know list. Each click also sends an
 * analytics event. A DialerPreferences flag controls a "new" badge on the what's-new entry.
 * Clicking that entry clears the flag, and onResume reapplies the flag to the badge, so the badge
 * is gone when the user comes back.
 */
package com.orange.phone.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.news.didyouknow.DidYouKnowActivity;
import com.orange.phone.news.whatsnew.WhatsNewActivity;
import com.orange.phone.settings.DialerPreferences;

public class OrangeNewsActivity extends ODActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.ORANGE_NEWS;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.orange_news_activity);

        // The same name fills the placeholder in both the screen title and the stay-connected
        // heading.
        final String appName = getString(R.string.app_alternative_name);
        showTitle(getString(R.string.mainNav_orangeNews_menuOptions, appName));

        ((TextView)findViewById(R.id.orange_news_stay_connected_title)).setText(
                getString(R.string.orange_news_stay_connected_title, appName));

        findViewById(R.id.orange_news_whats_new).setOnClickListener(v -> {
                    startActivity(new Intent(OrangeNewsActivity.this, WhatsNewActivity.class));
                    Analytics.getInstance().trackEvent(OrangeNewsActivity.this, CoreTag.Event.SETTINGS_WHATS_NEW_CLICKED);
                    // Reading the flag first means the preference is only written while the badge
                    // is still on.
                    if(DialerPreferences.getInstance().shouldDisplayWhatsNewIcon()) {
                        DialerPreferences.getInstance().setShouldDisplayWhatsNewIcon(false);
                    }
                }
        );

        findViewById(R.id.orange_news_did_you_know).setOnClickListener(v -> {
            startActivity(new Intent(OrangeNewsActivity.this, DidYouKnowActivity.class));
            Analytics.getInstance().trackEvent(OrangeNewsActivity.this, CoreTag.Event.SETTINGS_DID_YOU_KNOW_CLICKED);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate so the badge reflects a flag cleared while
        // the what's-new screen was on top.
        View whatsNewIcon = findViewById(R.id.orange_news_whats_new_new_icon);
        if(DialerPreferences.getInstance().shouldDisplayWhatsNewIcon()) {
            whatsNewIcon.setVisibility(View.VISIBLE);
        } else {
            whatsNewIcon.setVisibility(View.GONE);
        }
    }


}

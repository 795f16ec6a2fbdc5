/*
 * Builds the help and feedback menu as a list of icon items and reacts to clicks on some of them.
 * fillItems appends the items in display order: FAQ, the onboarding replay when multiservice is
 * ready, contact us, invite and about. Most items carry their own intent. Contact us has none, so
 * onItemClick starts ContactUsActivity for it. onItemClick also logs analytics events for the
 * contact, invite and onboarding items, matching the ids set in fillItems.
 */
package com.orange.phone.settings.helpAndFeedback;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.onboarding.OnBoardingActivity;
import com.orange.phone.settings.about.AboutActivity;
import com.orange.phone.settings.share.ShareAppUtils;
import com.orange.phone.settings.widget.IconItem;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.settings.widget.SettingsItem;

import java.util.List;

public class DialerHelpActivity extends OD_HeaderPreferenceActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.HELP_AND_FEEDBACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(this);

        showTitleRes(R.string.mainNav_helpAndFeedback_menuOptions);
    }

    @Override
    public void fillItems(List dest) {
        SettingsItem item = new IconItem(R.drawable.ic_settings_faq);
        item.titleResId = R.string.helpAndFeedback_assistance_title;
        item.intent = new Intent(this, FaqActivity.class);
        item.id = R.id.faq_item;
        dest.add(item);

        // The onboarding item is added only when multiservice is ready, so its click event can
        // only be tracked then.
        if (OnBoardingActivity.isMultiserviceReady()) {
            // Opens the main dialer activity with a DISPLAY_ONBOARDING extra set to true, rather
            // than a separate onboarding screen.
            final Intent intent = new Intent(this, DialtactsActivity.class);
            intent.putExtra("DISPLAY_ONBOARDING", true);

            item = new IconItem(R.drawable.ic_settings_astuces);
            item.titleResId = R.string.helpAndFeedback_onboarding_title;
            item.intent = intent;
            item.id = R.id.onboarding_item;
            dest.add(item);
        }

        item = new IconItem(R.drawable.ic_settings_contact);
        item.titleResId = R.string.helpAndFeedback_contact_us_title;
        item.summaryResId = R.string.helpAndFeedback_contact_us_summary;
        // No intent is set here; the click is handled in onItemClick, which tracks an event and
        // starts ContactUsActivity.
        item.id = R.id.contact_us_item;
        dest.add(item);

        // The app name fills the placeholder in both the share title and the about title.
        final String appName = getString(R.string.app_alternative_name);

        item = new IconItem(R.drawable.ic_settings_invite);
        item.title = getString(R.string.share_title, appName);
        item.intent = ShareAppUtils.createShareIntent(this);
        item.id = R.id.invite_item;
        dest.add(item);

        item = new IconItem(R.drawable.ic_settings_about);
        item.title = getString(R.string.helpAndFeedback_about_title, appName);
        item.intent = new Intent(DialerHelpActivity.this, AboutActivity.class);
        item.id = R.id.about_item;
        dest.add(item);
    }

    @Override
    protected void onItemClick(long id) {
        if(R.id.contact_us_item == id) {
            Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.REPORT_A_PROBLEM_OR_SHARE_FEEDBACK);
            startActivity(new Intent(this, ContactUsActivity.class));

        } else if(R.id.invite_item == id) {
            Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.SHARE_THE_APP_FROM_HELP_MENU);

        } else if(R.id.onboarding_item == id) {
            Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.EMERGENCY_TUTORIAL_FROM_HELP_MENU);
        }
    }
}

/*
 * First-use screen with an activate-all button and a terms link. Activating enables every
 * available service, accepts the terms and logs an event. Then, once any phone-number permission
 * dialog is dismissed, it opens the screen that matches the extra it was started with. The terms
 * link finishes this screen and opens the terms screen instead, flagged as coming from first use.
 */
package com.orange.phone.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.widget.LinkifiedTextView;

public class SlideShowActivity extends ODActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SLIDE_SHOW;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_slideshow_activity_layout);

        //hide the action bar
       if (null != getActionBar())
           getActionBar().hide();

        findViewById(R.id.slideshow_root).setFitsSystemWindows(true);

        findViewById(R.id.slideshow_activate_button).setOnClickListener(activateListener);

        LinkifiedTextView textView2 = findViewById(R.id.terms_and_conditions2);
        textView2.setTextAndLinkWithUnderlines("", getString(R.string.slideshow_terms2), R.color.cfont_05);
        textView2.setOnClickListener((view -> {
            Intent i = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
            i.putExtra("FromFirstUse", true);

            // Forwards the more-settings origin extra when it is present.
            if (getIntent() != null && getIntent().hasExtra("EXTRA_COMING_FROM_MORE_SETTINGS")) {
                i.putExtra("EXTRA_COMING_FROM_MORE_SETTINGS", true);
            }

            // This screen is finished before the terms screen starts, so back from there does not
            // return here.
            finish();
            startActivity(i);
        } ));

        // The zero-rated notice is shown only for multi-service operators.
        boolean supported = SimOperatorUtils.isMultiServiceOperator(this);
        findViewById(R.id.slideshow_zero_rated).setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    /**
     * A field initializer, so the listener already exists when onCreate attaches it to the
     * activate button.
     */
    private View.OnClickListener activateListener = view -> {
        MultiServiceConfig.getInstance().enableAvailable(SlideShowActivity.this);
        TermsAndConditionsManager.getInstance().acceptTerms(SlideShowActivity.this);
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.ACTIVATE_ALL_FEATURES_FOR_OBD);
        // When the dialog is needed, the next screen opens only from its dismiss callback; the
        // call's return value is kept in resourceReleaser.
        if (SendPhoneNumberPermissionManager.getInstance(SlideShowActivity.this).shouldShowDialog(SlideShowActivity.this)) {
            resourceReleaser = SendPhoneNumberPermissionManager.getInstance(SlideShowActivity.this).showPermissionDialog(SlideShowActivity.this, true, dialog -> openNextScreen());
        } else {
            openNextScreen();
        }
    };

    /**
     * Call log or menu origins go to DialtactsActivity, and settings to DialerSettingsActivity;
     * with none of these extras nothing starts and this screen just finishes.
     */
    private void openNextScreen() {
        Intent i = null;
        Intent incomingIntent = getIntent();
        if (incomingIntent.hasExtra("EXTRA_COMING_FROM_CALL_LOG")
                || incomingIntent.hasExtra("EXTRA_COMING_FROM_MENU")) {
            i = new Intent(this, DialtactsActivity.class);
        } else if (incomingIntent.hasExtra("EXTRA_COMING_FROM_SETTINGS")) {
            i = new Intent(this, DialerSettingsActivity.class);
        }

        if (i != null) {
            i.putExtra("EXTRA_NEW_SERVICES_ACCEPTED", true);
            startActivity(i);
        }
        finish();
    }


}

/*
 * Shows the welcome screen of first use and decides at startup whether that screen is needed at
 * all. startIfNeeded is the static entry point: it launches this activity when the stored flag is
 * true or a required permission is missing. onCreate then either shows the terms link and the
 * get-started button, or forwards straight to the permission explanation screen when the flag
 * reads false. Get started accepts the terms and continues to the anti-spam activation screen.
 */
package com.orange.phone.firstuse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.voicemail.VoicemailSettingsPreferenceActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.UserUnlockUtils;
import com.orange.phone.widget.LinkifiedTextView;

public class FirstUseActivity extends FirstUseAbstractActivity {
    /**
     * Accepts the terms before leaving, so accepting is tied to pressing this button and not to
     * opening the terms page.
     */
    private View.OnClickListener getStartedListener = view -> {
        TermsAndConditionsManager.getInstance().acceptTerms(FirstUseActivity.this);
        Analytics.getInstance().trackEvent(FirstUseActivity.this, CoreTag.Event.GET_STARTED_1ST_USE_CLICK);

        Intent intent = new Intent(FirstUseActivity.this, FirstUseActivateAntispamActivity.class);
        startActivity(intent);
        FirstUseActivity.this.finish();
    };

    @Override
    protected Tag.Activity getTrackingTag() {
        // Returns no tracking tag for this screen.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_firstuse_layout);

        findViewById(R.id.first_use_layout).setFitsSystemWindows(true);

        // The action bar is hidden only when the theme provides one.
        if (this.getActionBar() != null) {
            this.getActionBar().hide();
        }

        Button getStartedBtn = findViewById(R.id.first_use_getStarted_button);
        getStartedBtn.setOnClickListener(getStartedListener);

        LinkifiedTextView termsLink = findViewById(R.id.terms_and_conditions2);
        termsLink.setTextAndLinkWithUnderlines("", getString(R.string.slideshow_terms2), R.color.cfont_10);
        termsLink.setOnClickListener(view -> {
            Intent intent = new Intent(this.getApplicationContext(), TermsAndConditionsActivity.class);
            // Passes an extra telling the terms screen that it was opened from first use; this
            // screen stays open underneath.
            intent.putExtra("FromFirstUse", true);
            this.startActivity(intent);
        });

        // With the flag false, the welcome screen is skipped: this is how a launch caused only by
        // missing permissions lands directly on the permission explanation screen.
        if (!DialerPreferences.getInstance().isFirstUseDone()) {
            Intent intent = new Intent(this, FirstUsePermissionExplanationActivity.class);
            startActivity(intent);
            finish();
        } else {
            CompanionPlugin.sendResets(this);
        }
    }

    /**
     * Starts the first use screen when it is needed.
     *
     * @return true if the first use screen was started, false otherwise
     */
    public static boolean startIfNeeded(Context context) {
        DialerPreferences pref = DialerPreferences.getInstance();
        pref.initPreferencesIfNeeded(context);
        // System apps always have the flag forced to false, so for them only missing permissions
        // can trigger the flow.
        if (VersionMigration.isSystemApp(context)) {
            pref.setFirstUseDone(false);
        }
        // Launches when the flag is true or any required permission is missing, but never before
        // the user is unlocked. For example, with the flag false, contacts denied and the user
        // unlocked, it starts this activity and returns true; then onCreate forwards to the
        // explanation screen.
        if ((pref.isFirstUseDone() || !PermissionUtils.hasCallPermissions(context)
                || !PermissionUtils.hasContactPermissions(context) || (!PermissionUtils.hasSmsPermission(context)
                && VoicemailSettingsPreferenceActivity.isSmsPermissionRequired(context)))
                && UserUnlockUtils.isUserUnlocked2(context)) {
            Intent intent = new Intent(context, FirstUseActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

}

/*
 * Robolectric tests of the terms screen opened from More settings while the terms are not
 * accepted. openFromMoreSettings clears the accepted version, turns the services off, starts the
 * screen and checks its title, choice buttons and bundled terms page. The tests then press accept
 * or later and read the results from TermsAndConditionsManager and MultiServiceConfig, singletons
 * that keep their state from one open to the next.
 */
package com.orange.phone.termsandconditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.MoreSettingsActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Terms not accepted: the terms screen offers accept and later.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    private TermsAndConditionsActivity openFromMoreSettings() {
        // Accepted version 0 leaves the current version unaccepted, so the accept and later
        // buttons are shown.
        TermsAndConditionsManager.getInstance().setAcceptedVersion(0);
        MultiServiceConfig.getInstance().deactivateByCgu(app);
        Intent intent = new Intent(app, TermsAndConditionsActivity.class).putExtra("EXTRA_COMING_FROM_MORE_SETTINGS", true);
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.helpAndFeedback_about_terms),
                ((TextView) terms.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.terms_and_conditions_choice_layout).getVisibility());
        // The terms page is loaded from the app's raw resources.
        assertTrue(shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("file:///android_res/raw/"));
        return terms;
    }

    @Test
    public void acceptingTurnsTheServicesBackOn() {
        TermsAndConditionsActivity terms = openFromMoreSettings();
        // Still off after deactivateByCgu, until accept is pressed.
        assertFalse(MultiServiceConfig.getInstance().isActive());
        terms.findViewById(R.id.terms_and_conditions_accept_btn).performClick();
        assertTrue(TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion());
        assertTrue(MultiServiceConfig.getInstance().isActive());
        // Not the default phone app: no number-sharing question, back to the settings.
        assertTrue(terms.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreSettingsActivity.class.getName(), back.getComponent().getClassName());
        // More settings is started again with the flag saying the new services were accepted.
        assertTrue(back.getBooleanExtra("EXTRA_NEW_SERVICES_ACCEPTED", false));
    }

    @Test
    public void laterIsCountedUpToTheLimit() {
        TermsAndConditionsManager manager = TermsAndConditionsManager.getInstance();
        // The count starts from 0: the first later click marks later as clicked while under the
        // limit, and the second reaches the limit without accepting anything.
        manager.setLaterClickCount(0);
        openFromMoreSettings().findViewById(R.id.terms_and_conditions_later_btn).performClick();
        assertTrue(manager.isLaterClicked());
        assertFalse(manager.hasReachedLaterLimit());
        openFromMoreSettings().findViewById(R.id.terms_and_conditions_later_btn).performClick();
        assertTrue(manager.hasReachedLaterLimit());
        assertFalse(manager.hasAcceptedCurrentVersion());
    }
}

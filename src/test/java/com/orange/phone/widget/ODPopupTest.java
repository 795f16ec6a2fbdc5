/*
 * Robolectric tests of popups that run as activities. A helper (share, terms, service deactivated)
 * starts the popup with an intent on the application. The test builds the popup from that intent,
 * checks its texts and which views are shown, then clicks its buttons. A popup finishes after a
 * button click, so the same intent is built again to try a second button on a fresh popup. setUp
 * gives every test its own application.
 */
package com.orange.phone.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.settings.DialerSettingsActivity;
import com.orange.phone.settings.share.ShareAppUtils;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The popups the app starts as activities: they show the texts of their intent and their buttons
 * do the action they were started for.
 */
@RunWith(RobolectricTestRunner.class)
public class ODPopupTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
    }

    @Test
    public void sharePopupSharesTheAppOrCloses() {
        ShareAppUtils.showSharePopup(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(ODPopup.class, intent).setup().get();
        assertEquals(app.getString(R.string.share_the_app_title), text(popup, R.id.popupTitle));
        assertEquals(app.getString(R.string.share_the_app_content), text(popup, R.id.popup_content));
        // The share popup shows its icon, unlike the service-deactivated popup, which hides it.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iconContainer).getVisibility());

        popup.findViewById(R.id.popup_positive).performClick();
        // Sharing goes through the system chooser, and the popup finishes as it starts it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(popup).getNextStartedActivity().getAction());
        assertTrue(popup.isFinishing());

        Activity again = Robolectric.buildActivity(ODPopup.class, intent).setup().get();
        again.findViewById(R.id.popup_negative).performClick();
        assertTrue(again.isFinishing());
        // Closing with the negative button starts nothing.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void termsPopupIsAnsweredOnlyByItsButtons() {
        TermsAndConditionsManager.getInstance().showPopup(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity popup = Robolectric.buildActivity(ODPopup.class, intent).setup().get();
        assertEquals(app.getString(R.string.terms_and_conditions_popup_title), text(popup, R.id.popupTitle));
        // The terms popup has no negative button, so the only answer is to accept it.
        assertEquals(View.GONE, popup.findViewById(R.id.popup_negative).getVisibility());

        popup.onBackPressed();
        // Back does not dismiss it either, so the terms cannot be skipped.
        assertFalse(popup.isFinishing());
        // The second content line is a link to the full terms and leaves the popup open.
        popup.findViewById(R.id.popup_second_content).performClick();
        assertEquals(TermsAndConditionsActivity.class.getName(),
                shadowOf(popup).getNextStartedActivity().getComponent().getClassName());

        Activity again = Robolectric.buildActivity(ODPopup.class, intent).setup().get();
        again.findViewById(R.id.popup_positive).performClick();
        assertTrue(again.isFinishing());
        // Accepting finishes the popup and records the current terms version as accepted.
        assertTrue(TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion());
    }

    @Test
    public void serviceDeactivatedPopupLeadsToTheSettings() {
        OdPopupServiceDeactivated.showServiceDeactivated(app, R.string.popup_deeplink_themes_not_activated);
        Activity popup = Robolectric.buildActivity(OdPopupServiceDeactivated.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The title is the string resource passed to showServiceDeactivated.
        assertEquals(app.getString(R.string.popup_deeplink_themes_not_activated), text(popup, R.id.popupTitle));
        assertEquals(View.GONE, popup.findViewById(R.id.iconContainer).getVisibility());

        popup.findViewById(R.id.popup_positive).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(DialerSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is told by this extra that it was opened for a deactivated service.
        assertTrue(settings.getBooleanExtra("service_deactivated", false));
        assertTrue(popup.isFinishing());
    }

    /**
     * Works only for views that are TextViews; any other view makes the cast fail.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Checks when RatingPreferences asks for a rating and what each button of RatingActivity does. The
 * first test sets the call count one short of the threshold, so that a single recordCall crosses
 * it. It then shows that simply opening the screen ends further prompts. The second test checks
 * the support mail and that "do not show again" starts nothing and stops later prompts.
 */
package com.orange.phone.settings.rating;

import static com.orange.phone.settings.SettingsViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rating screen is asked for once the user has made enough calls and seen the online
 * services, only once, and "Yes" opens the app's page on the store.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    @Test
    public void askedOnceAndYesOpensTheStore() throws Exception {
        Application app = TestApp.afterFirstUse();
        RatingPreferences rating = RatingPreferences.getInstance(app);
        rating.setHasSeenDialog(false);
        rating.setSeenAdvancedServiceCount(3);
        // If the threshold were 10, the count would be set to 9: shouldRate stays false until
        // recordCall brings it to 10.
        rating.setCallCount(rating.getMaxCallCountBeforeRating() - 1);
        assertFalse(rating.shouldRate(true, true));
        rating.recordCall();
        assertTrue(rating.shouldRate(true, true));

        Activity screen = StartTest.start(new Intent(app, RatingActivity.class));
        // Showing the screen is enough to stop further prompts, before any button is tapped.
        assertFalse(rating.shouldRate(true, true));
        tap(screen, app.getString(R.string.rating_yes));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link only has to name this app's package.
        assertTrue(store.getDataString().contains(app.getPackageName()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void notReallyWritesToSupportAndDoNotShowAgainJustCloses() throws Exception {
        Application app = TestApp.afterFirstUse();
        Activity screen = StartTest.start(new Intent(app, RatingActivity.class));
        tap(screen, app.getString(R.string.rating_no));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto address, the scheme-specific part is the address itself.
        assertEquals(app.getString(R.string.support_email_address), mail.getData().getSchemeSpecificPart());
        assertEquals(app.getString(R.string.helpAndFeedback_contact_us_title) + " - "
                + app.getString(R.string.helpAndFeedback_contact_us_not_happy), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(screen.isFinishing());

        screen = StartTest.start(new Intent(app, RatingActivity.class));
        tap(screen, app.getString(R.string.generic_dialog_do_not_show_again));
        // null means the button started no activity at all.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(screen.isFinishing());
        assertFalse(RatingPreferences.getInstance(app).shouldRate(true, true));
    }
}

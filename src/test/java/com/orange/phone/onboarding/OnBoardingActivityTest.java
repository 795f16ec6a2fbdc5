/*
 * Follows the emergency numbers onboarding from its entry point to its close. Enabling the
 * emergency number service makes the did-you-know list end with the onboarding item; tapping it
 * starts the main screen with a DISPLAY_ONBOARDING extra. The main screen, built from that intent,
 * starts the onboarding for a result and removes the extra from its own intent. The onboarding
 * screen is then built from the intent the main screen started and closed by tapping its picture.
 */
package com.orange.phone.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.TestApp;
import com.orange.phone.news.didyouknow.DidYouKnowActivity;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The emergency numbers onboarding, asked for from did-you-know, shows over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    private final Application app = TestApp.afterFirstUse();

    @Test
    public void emergencyOnboardingShowsOverTheMainScreenAndCloses() {
        // The service configuration received from the server offers the emergency numbers.
        MultiServiceConfig.getInstance().emergencyNumberService.applyState(ServiceConfig.State.ENABLED);
        // The service state must be set before the activity is built, since the list's last item
        // is the one the test taps.
        DidYouKnowActivity didYouKnow = Robolectric.buildActivity(DidYouKnowActivity.class).setup().get();
        ViewGroup items = didYouKnow.findViewById(R.id.did_you_know_content_container);
        items.getChildAt(items.getChildCount() - 1).performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertTrue(main.hasExtra("DISPLAY_ONBOARDING"));

        DialtactsActivity dialtacts = Robolectric.buildActivity(DialtactsActivity.class, main).setup().get();
        ShadowActivity.IntentForResult onboarding = shadowOf(dialtacts).getNextStartedActivityForResult();
        // The main screen may start other activities for a result first; they are skipped until
        // the onboarding's intent.
        while (!OnBoardingActivity.class.getName().equals(onboarding.intent.getComponent().getClassName())) {
            onboarding = shadowOf(dialtacts).getNextStartedActivityForResult();
        }
        assertEquals(80, onboarding.requestCode);
        // After starting the onboarding, the main screen's intent no longer carries the extra that
        // asked for it.
        assertFalse(dialtacts.getIntent().hasExtra("DISPLAY_ONBOARDING"));

        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, onboarding.intent).setup().get();
        View picture = activity.findViewById(R.id.tuto_dialpad_picture);
        assertEquals(app.getString(R.string.onboarding_leave_onboarding_contentDescription), picture.getContentDescription());
        assertTrue(activity.findViewById(R.id.onboarding_explanation_container).isShown());
        // The dialpad picture, described as leaving the onboarding, finishes the activity when
        // tapped.
        picture.performClick();
        assertTrue(activity.isFinishing());
    }
}

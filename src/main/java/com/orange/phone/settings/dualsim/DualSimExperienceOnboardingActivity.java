/*
 * Onboarding step that introduces the dual SIM experience and supplies its layout, views and
 * tracking tag to the base onboarding activity through the overridden getters. The two static
 * checks decide whether the screen should appear. It should not appear once the one-SIM-per-sphere
 * feature is on, while SphereManager is not ready, or after the dual SIM popup has been shown.
 * Opening the screen records in DualSimManager that the onboarding was displayed. Tapping next
 * switches to the "sim_2" sphere and closes the screen.
 */
package com.orange.phone.settings.dualsim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.onboarding.OnBoardingAnimatedCircle;
import com.orange.phone.onboarding.SingleOnboardingStepActivity;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.ThemeUtils;

/**
 * Onboarding screen introducing the dual sim experience feature.
 */
public class DualSimExperienceOnboardingActivity extends SingleOnboardingStepActivity {

    /**
     * Static function indicating when the activity should be displayed or not depending on the intent that started it.
     */
    public static boolean shouldShowPopup(final Context inContext, final Intent inIntent) {
        // A null intent, or one carrying the "DISPLAY_ONBOARDING" extra, never shows the screen,
        // whatever the preference state. Only the presence of the extra is checked, so an extra
        // set to false still suppresses it.
        return inIntent != null &&
                !inIntent.hasExtra("DISPLAY_ONBOARDING") &&
                shouldShowAfterOnboarding(inContext);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.DUAL_SIM_ONBOARDING;
    }

    @Override
    protected OnBoardingAnimatedCircle getAnimatedCircle() {
        return (OnBoardingAnimatedCircle) findViewById(R.id.animated_circle_container);
    }

    @Override
    protected View getTargetView() {
        return findViewById(R.id.tuto_switch_animated_line);
    }

    @Override
    protected ImageView getNextButton() {
        return (ImageView) findViewById(R.id.tuto_switch_picture);
    }

    @Override
    protected ViewGroup getRootLayout() {
        return (ViewGroup) findViewById(R.id.onboarding_dual_sim_root_layout);
    }

    @Override
    protected void onNextClicked() {
        // The main activity is restarted only in the callback, after the sphere switch completes.
        // The screen itself finishes right away without waiting for that callback.
        SphereManager.getInstance().switchSphere(this, "sim_2", () -> ThemeUtils.restartMainActivity(this));
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is saved as soon as the screen is created, so onboarding counts as displayed
        // even if the user leaves without tapping next. DualSimSettingsActivity reads this flag to
        // decide whether to request the tutorial again.
        DualSimManager.getInstance(this).setOnboardingDisplayed(true);
    }

    /**
     * Static function indicating when the activity should be displayed or not.
     */
    public static boolean shouldShowAfterOnboarding(final Context context) {
        // All three conditions must hold. For example, if the popup was already shown, this
        // returns false even while the feature is off and spheres are ready.
        return !DualSimManager.getInstance(context).isUsingOneSimPerSphere() &&
                SphereManager.getInstance().isReady() &&
                !DualSimManager.getInstance(context).isPopupShown();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.onboarding_dual_sim_experience_activity;
    }
}

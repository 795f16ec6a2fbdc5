/*
 * Single onboarding step that introduces the switch to the Alias sphere. It supplies the layout
 * and views that the base onboarding activity animates, and marks the Alias tutorial as seen when
 * created. When next is pressed it switches the current sphere to alias and then closes.
 */
package com.orange.phone.business.alias.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.onboarding.OnBoardingAnimatedCircle;
import com.orange.phone.onboarding.SingleOnboardingStepActivity;
import com.orange.phone.sphere.SphereManager;

public class AliasTutorialSwitchActivity extends SingleOnboardingStepActivity {

    public static void start(Context context) {
        final Intent intent = new Intent(context, AliasTutorialSwitchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.tutorialSwitch;
    }

    @Override
    protected OnBoardingAnimatedCircle getAnimatedCircle() {
        return findViewById(ViewIds.animatedCircle);
    }

    @Override
    protected View getTargetView() {
        return findViewById(ViewIds.targetView);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds2.tutorialSwitchLayout;
    }

    @Override
    protected ImageView getNextButton() {
        return findViewById(ViewIds.nextButton);
    }

    @Override
    protected ViewGroup getRootLayout() {
        return findViewById(ViewIds.rootLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tutorial flag is set on creation, before the user presses next, so leaving early
        // still counts the tutorial as shown.
        AliasProvider.getInstance(this).setTutorial(true);
    }

    @Override
    protected void onNextClicked() {
        // The lambda is handed to switchSphere as its callback and refreshes the Alias
        // notifications.
        SphereManager
            .getInstance()
            .switchSphere(
                this,
                "alias",
                () -> AliasManager.getInstance().updateNotifications()
            );
        // The activity finishes as soon as the switch request returns.
        finish();
    }
}

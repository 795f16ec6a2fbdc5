package com.orange.phone.onboarding;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.phone.ODActivity;
import com.orange.phone.sphere.LayoutRes;

/** Handle logic common to all onboarding steps
 *
 * <p>
 *     Each step is made of:
 *     <ol>
 *         <li>A layout from the subclass</li>
 *         <li>A target view revealed with a circular animation</li>
 *         <li>An {@link OnBoardingAnimatedCircle} animated once the reveal ends</li>
 *     </ol>
 * </p>
 *
 */
public abstract class SingleOnboardingStepActivity extends ODActivity {

    protected Point screenSize;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Creates and shows a single step based on the layout of its parent activity.
     */
    protected void showStep() {
        setContentView(getLayoutResId());

        final View pointedPicture = getTargetView();
        final OnBoardingAnimatedCircle animatedCircle = getAnimatedCircle();

        ImageView image = getNextButton();
        image.setOnClickListener(v -> onNextClicked());

        ViewGroup rootLayout = getRootLayout();

        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new OnboardingCircleLayoutListener(this, rootLayout, pointedPicture, animatedCircle));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // screenSize must be set before showStep, because the layout listener calls revealStep.
        showStep();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showStep();
    }

    /**
     * Reveals the given target view with a circular animation, then animates the circle
     * @param pointedPicture the view to reveal
     * @param animatedCircle the circle animated once the reveal ends
     */
    void revealStep(View pointedPicture,
                    OnBoardingAnimatedCircle animatedCircle) {
        final int animationCenterX = pointedPicture.getWidth();
        final int animationCenterY = screenSize.y;

        final Resources res = getResources();
        final int maxRadius = Math.max(screenSize.x, screenSize.y);

        final Animator revealAnimation =
                ViewAnimationUtils.createCircularReveal(pointedPicture,
                                                        animationCenterX,
                                                        animationCenterY,
                                                        0,
                                                        maxRadius);

        revealAnimation.setDuration(res.getInteger(LayoutRes.layoutId));
        revealAnimation.addListener(new OnboardingCircleAnimatorListener(this, animatedCircle));
        revealAnimation.start();
    }

    protected abstract OnBoardingAnimatedCircle getAnimatedCircle();

    /** The target view revealed by the animation */
    protected abstract View getTargetView();

    /** The layout ressource ID instantiated by the onboarding step activity. */
    protected abstract int getLayoutResId();

    /** The "Next" button of a given Onboarding */
    protected abstract ImageView getNextButton();

    /** The root layout whose first layout pass triggers the reveal animation.
     *
     * @return the root layout.
     */
    protected abstract ViewGroup getRootLayout();

    /**
     * Deal with the next button click. Depending on your needs, you can just
     * finish() the activity, or display a new step with an intent and a flag.
     */
    protected abstract void onNextClicked();
}

package com.orange.phone.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.orange.phone.q0.AttrIds;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;

/**
 * <p>
 *     Animated circle made of two images animated in a loop.
 *     {@link #animateCircle()} executes the animation.
 * </p>
 */
public class OnBoardingAnimatedCircle extends FrameLayout {

    /**
     * The circle image that is animated first.
     */
    private ImageView firstImage;

    /**
     * The second circle used in the onboarding
     */
    private ImageView secondImage;

    public OnBoardingAnimatedCircle(Context context) {
        this(context, null);
    }

    public OnBoardingAnimatedCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnBoardingAnimatedCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the layout and looks up the two circle images.
     */
    private void initViews() {
        inflate(getContext(), LayoutIds2.onboardingAnimatedCircle, this);

        firstImage = (ImageView) findViewById(IdRes.firstCircleImage);
        secondImage = (ImageView) findViewById(IdRes.secondCircleImage);
    }

    /**
     * Starts the looping animation of the two circle images.
     */
    public void animateCircle() {
        animatePair(firstImage, secondImage);
    }

    /**
     * Animates the first view, then chains the pair animation once it ends.
     */
    private void animatePair(View first, View second) {
        Animation animation = AnimationUtils.loadAnimation(first.getContext(), AttrIds.tertiaryAttr);
        animation.setDuration(400);
        animation.setFillAfter(true);

        animation.setAnimationListener(new CircleChainListener(this, first, second));

        first.startAnimation(animation);
    }

    /**
     * Chains two views with a delay between.
     *
     * @param first      View on which to start the first animation.
     * @param second     View used to chain the two views animations using an animation listener.
     * @param delayTimer Start offset applied when the animations are replayed.
     */
    final void animatePairWithDelay(View first, View second, int delayTimer) {

        final Animation firstAnim = AnimationUtils.loadAnimation(first.getContext(), AttrIds.primaryAttr);
        final Animation secondAnim = AnimationUtils.loadAnimation(second.getContext(), AttrIds.secondaryAttr);

        chainAnimations(first, second, firstAnim, secondAnim, delayTimer);

        first.startAnimation(firstAnim);
    }

    /**
     * Chains two animations into a single animation sequence.
     *
     * @param view1  View on which the first animation runs.
     * @param view2  View on which the second animation runs.
     * @param anim1  Animation associated with the first view.
     * @param anim2  Animation associated with the second view.
     * @param offset Start offset applied to both animations when they are replayed.
     */
    private void chainAnimations(View view1, View view2, Animation anim1, Animation anim2, int offset) {
        anim1.setAnimationListener(new AnimationChainListener(this, anim1, offset, anim2, view1, view2));
    }
}

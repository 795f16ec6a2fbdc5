package com.orange.phone.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.orange.labs.dialler.R;
import com.orange.phone.StyleableAttrs;
import com.orange.phone.settings.DialerPreferences;

/**
 * A button with image source loaded by styleable xml attributes ({@link StyleableAttrs#bouncingImageButton})
 * that can be animated.
 * <p>
 * The button animated simulate a bounce. Two animations are triggered:
 * <ul>
 *     <li>
 *         Bounce animation is performed on the floor icon.
 *     </li>
 *     <li>Bouncing shadown: a shadow expands and shrinks to simulate an expansion from the
 *     bottom relative to the observer (simulation 3D).
 *     </li>
 * </ul>
 */

public class BouncingImageButton extends ConstraintLayout {

    /**
     * Total animation duration in ms
     **/
    private static int ANIMATION_DURATION = 400;
    /**
     * Translation amplitude for y axis
     **/
    private static int Y_TRANSLATION = -15;
    private ImageButton mAnimatedPicture;
    private Drawable mAnimatedPictureDrawable;
    private ImageView mButtonShadow;
    private AnimationDrawable mButtonShadowBackground;

    private ObjectAnimator mBounceAnimator;

    public BouncingImageButton(Context context) {
        this(context, null);
    }

    public BouncingImageButton(Context context, AttributeSet attrs) {
        // -1 is passed as the default style attribute.
        this(context, attrs, -1);
    }

    public BouncingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.bouncingImageButton);
        // Index 0 of the styleable array is the picture drawable; null if the attribute is not
        // set.
        mAnimatedPictureDrawable = ta.getDrawable(0);
        ta.recycle();

        // The inflated children are looked up in onFinishInflate.
        inflate(context, R.layout.bouncing_image_button, this);
    }

    /**
     * Starts or stops the shadow animation and shows or hides the shadow, if the {@link AnimationDrawable} exists.
     *
     * @param state whether the shadow animation is started or stopped
     */
    private void animateBackgroundDrawable(boolean state) {
        // Only acts when the shadow view's background is an AnimationDrawable.
        if (mButtonShadowBackground != null) {
            if (state) {
                mButtonShadowBackground.start();
                mButtonShadow.setVisibility(VISIBLE);
            } else {
                mButtonShadowBackground.stop();
                mButtonShadow.setVisibility(GONE);
            }
        }
    }

    /**
     * Animating the bouncing button
     *
     * @param animate set if you want to start or stop the animation
     */
    public void animateBouncingViewAndShadow(boolean animate) {
        // With animations disabled, nothing starts or stops, and a running bounce is left as it
        // is.
        if (DialerPreferences.getInstance().isAnimationEnabled()) {

            if (animate) {
                // Moves 0 → -15 px → 0 every 400 ms, repeating forever until stopped with false.
                mBounceAnimator = ObjectAnimator.ofFloat(mAnimatedPicture, "translationY", 0, Y_TRANSLATION, 0);
                mBounceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mBounceAnimator.setDuration(ANIMATION_DURATION);
                mBounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mBounceAnimator.start();
            } else {
                // Stopping also resets the translation so the icon does not stay frozen
                // mid-bounce.
                if (mBounceAnimator != null) {
                    mAnimatedPicture.clearAnimation();
                    mBounceAnimator.cancel();
                    mAnimatedPicture.setTranslationY(0);
                }
            }
            animateBackgroundDrawable(animate);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAnimatedPicture = (ImageButton) findViewById(R.id.bouncing_button);
        mAnimatedPicture.setImageDrawable(mAnimatedPictureDrawable);

        mButtonShadow = (ImageView) findViewById(R.id.bouncing_button_shadow);
        // The cast fails if the shadow background is not an AnimationDrawable.
        mButtonShadowBackground = (AnimationDrawable) mButtonShadow.getBackground();
    }

    /**
     * Sets the drawable on the floor image
     *
     * @param d The floor image
     */
    protected void setAnimatedPictureDrawable(Drawable d) {
        // Only takes effect before onFinishInflate, which applies the drawable to the button.
        this.mAnimatedPictureDrawable = d;
    }
}

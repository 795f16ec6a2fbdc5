/*
 * Places and animates a floating action button's container along the horizontal axis and controls
 * its visibility. The constructor loads three interpolators plus the button width, end margin and
 * animation duration from resources, and gives the container an outline and an elevation. Callers
 * must report the container width through setContainerWidth, because every move is ignored while
 * that width is zero. moveTo and the accelerate and decelerate variants all call slideTo, which
 * turns an alignment mode into a translation and either animates it or applies it at once.
 */
package com.orange.phone.widget;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import com.orange.labs.dialler.R;
import com.orange.phone.anim.ViewAnimUtils;

/** Encapsulates the current position of the Floating Action Button. */
public class FabAnimator {

    /**
     * Static, so one outline provider instance is shared by every FabAnimator.
     */
    private static final ViewOutlineProvider outlineProvider = new FabOutlineProvider();

    private final Interpolator accelerateInterpolator;
    private final Interpolator decelerateInterpolator;
    private final Interpolator fastOutSlowInInterpolator;
    private final View container;
    private final ImageButton button;
    private final int animDuration;
    private final int marginRight;
    private final int buttonWidth;
    /**
     * Zero until setContainerWidth is called; slideTo treats zero as not measured yet.
     */
    private int containerWidth;

    public FabAnimator(Activity activity, View container, ImageButton button) {
        Resources res = activity.getResources();
        fastOutSlowInInterpolator =
                AnimationUtils.loadInterpolator(activity, android.R.interpolator.fast_out_slow_in);
        decelerateInterpolator =
                AnimationUtils.loadInterpolator(activity, R.anim.decelerate_cubic);
        accelerateInterpolator =
                AnimationUtils.loadInterpolator(activity, R.anim.accelerate_cubic);
        buttonWidth = res.getDimensionPixelSize(R.dimen.floating_action_button_width);
        marginRight = res.getDimensionPixelOffset(R.dimen.floating_action_button_margin_right);
        animDuration = res.getInteger(R.integer.floating_action_button_animation_duration);
        this.container = container;
        this.button = button;
        this.container.setOutlineProvider(outlineProvider);
        this.container.setTranslationZ(
                res.getDimensionPixelSize(R.dimen.floating_action_button_translation_z));
    }

    /**
     * Updates the layout of the fab container.
     *
     * @param containerWidth The latest width of the fab container.
     */
    public void setContainerWidth(int containerWidth) {
        // Only stored; a translation already applied is not recomputed until the next move.
        this.containerWidth = containerWidth;
    }

    public void setIcon(Drawable drawable, String contentDescription) {
        // The drawable is compared by identity, so an equal but distinct Drawable instance is
        // still applied.
        if (button.getDrawable() != drawable ||
                !button.getContentDescription().equals(contentDescription)) {
            button.setImageDrawable(drawable);
            button.setContentDescription(contentDescription);
        }
    }

    public void show() {
        ViewAnimUtils.animateScale(container, animDuration);
        ViewAnimUtils.animateFade(button, 0x42, null);
    }

    public void reset() {
        // Running animations are stopped first so they cannot overwrite the restored scale,
        // visibility and alpha; translation is left unchanged.
        ViewAnimUtils.cancelAnimations(button);
        ViewAnimUtils.cancelAnimations(container);
        container.setScaleX(1.0f);
        container.setScaleY(1.0f);
        container.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        button.setAlpha(1.0f);
    }

    public boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void setShown(boolean shown) {
        container.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void showAnimated(int delayed) {
        setShown(true);
        // The button's fade starts 100 after the container's scale delay, so the button appears
        // once the container is already growing.
        ViewAnimUtils.animateScaleDelayed(container, 266, delayed);
        ViewAnimUtils.animateFadeDelayed(button, 266, delayed + 100, null);
    }

    public void moveTo(int fabAlignmentMode, boolean animate) {
        // Moves to the mode's position with no extra horizontal or vertical offset, using
        // fast-out-slow-in.
        animateFastOutSlowIn(fabAlignmentMode, 0, 0, animate);
    }

    public void animateDecelerate(int fabAlignmentMode, int fabAlignmentModeAdditionalOffset,
            int additionalVerticalOffset, boolean animate) {
        slideTo(fabAlignmentMode, fabAlignmentModeAdditionalOffset, additionalVerticalOffset,
                animate, decelerateInterpolator);
    }

    public void animateAccelerate(int fabAlignmentMode, int fabAlignmentModeAdditionalOffset,
            int additionalVerticalOffset, boolean animate) {
        slideTo(fabAlignmentMode, fabAlignmentModeAdditionalOffset, additionalVerticalOffset,
                animate, accelerateInterpolator);
    }

    private void animateFastOutSlowIn(int fabAlignmentMode, int fabAlignmentModeAdditionalOffset,
            int additionalVerticalOffset, boolean animate) {
        slideTo(fabAlignmentMode, fabAlignmentModeAdditionalOffset, additionalVerticalOffset,
                animate, fastOutSlowInInterpolator);
    }

    private void slideTo(int fabAlignmentMode, int fabAlignmentModeAdditionalOffset,
            int additionalVerticalOffset, boolean animate, Interpolator interpolator) {
        if (containerWidth == 0) {
            // There is no width available yet, no need to animate
            return;
        }
        // The targets are absolute translations, not deltas: the mode offset plus the extra
        // horizontal offset, and the extra vertical offset alone.
        float targetHorizontalOffset = (float) computeOffset(fabAlignmentMode) +
                fabAlignmentModeAdditionalOffset;
        float targetVerticalOffset = additionalVerticalOffset;
        // isShown is false when the container or any ancestor is not visible, so a hidden
        // container jumps straight to its target without animating.
        if (animate && container.isShown()) {
            container.animate()
                .translationX(targetHorizontalOffset)
                .translationY(targetVerticalOffset)
                .setInterpolator(interpolator)
                .setDuration(animDuration)
                .start();
        } else {
            container.setTranslationX(targetHorizontalOffset);
            container.setTranslationY(targetVerticalOffset);
        }
    }

    /**
     * Example with containerWidth 1080, buttonWidth 168 and marginRight 48: mode 1 gives 1080 / 4
     * = 270, mode 2 gives 540 - 84 - 48 = 408, and mode 0 and unknown modes give 0. Integer
     * division truncates, so a width of 1081 still gives 270 in mode 1.
     */
    private int computeOffset(int fabAlignmentMode) {
        int offset;
        switch (fabAlignmentMode) {
            case 0:
                offset = 0;
                break;
            case 1:
                offset = containerWidth / 4;
                break;
            case 2:
                offset = containerWidth / 2 - buttonWidth / 2 - marginRight;
                break;
            default:
                offset = 0;
                break;
        }
        // In RTL the offset is mirrored, so mode 2 in the example above becomes -408.
        if (isRtl()) {
            offset *= -1;
        }
        return offset;
    }

    private boolean isRtl() {
        return container.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Hides the button at once, stopping any show animation in progress. */
    public void hide() {
        ViewAnimUtils.cancelAnimations(button);
        ViewAnimUtils.cancelAnimations(container);
        // GONE also frees the container's layout space; its translation is kept for the next show.
        setShown(false);
    }
}

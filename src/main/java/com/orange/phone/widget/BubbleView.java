/*
 * Shows a feature bubble made of an inflated layout with a text, a close button and a tail image.
 * All constructors go through initViews, which anchors the tail to the start or end of the bubble
 * container, tints the background and the tail with the same color, and styles the text.
 * positionTail later slides the tail sideways so it points at the center of a target.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import support.ui.text.style.font.FontResolver;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.DrawableRes;
import com.orange.phone.q0.IdRes;
import com.orange.phone.q0.LayoutIds2;
import com.orange.phone.q0.ResColor;

/**
 * This class displays simple feature bubble on a screen
 * containing TextView and close button.
 */
public class BubbleView extends RelativeLayout {

    private TextView textView;
    private ImageView closeButton;

    private ImageView tailImage;

    /**
     * Tail gravity values; gravityStart defaults to 0. Only gravityEnd selects end alignment, so
     * any other value behaves as start.
     */
    public static int gravityStart;
    public static int gravityEnd = 1;

    public BubbleView(Context context, String text) {
        super(context);
        // Uses the default tint, text appearance and text color, with the tail at the start.
        initViews(context, text, ColorRes.tintColor, ResColor.textAppearance, ColorRes.textColor, gravityStart);
    }

    public BubbleView(Context context, String text, int layoutGravity) {
        super(context);
        initViews(context, text, ColorRes.tintColor, ResColor.textAppearance, ColorRes.textColor, layoutGravity);
    }

    public BubbleView(Context context, String text, int tintColor, int textAppearance, int textColor, int layoutGravity) {
        super(context);
        initViews(context, text, tintColor, textAppearance, textColor, layoutGravity);
    }

    private void initViews(Context context, String text, int tintColor, int textAppearance, int textColor, int layoutGravity) {
        inflate(context, LayoutIds2.bubbleLayout, this);
        textView = (TextView) findViewById(IdRes.bubbleText);
        closeButton = (ImageView) findViewById(IdRes.bubbleClose);
        tailImage = (ImageView)findViewById(IdRes.bubbleTail);

        final RelativeLayout.LayoutParams tailLayoutParams = (RelativeLayout.LayoutParams) tailImage.getLayoutParams();
        // The tail's rule is added before the bubble is laid out, aligning its start or end edge
        // with the container.
        if (layoutGravity == gravityEnd) {
            tailLayoutParams.addRule(RelativeLayout.ALIGN_END, IdRes.bubbleContainer);
        } else {
            tailLayoutParams.addRule(RelativeLayout.ALIGN_START, IdRes.bubbleContainer);
        }

        final Drawable backgroundDrawable = context.getDrawable(DrawableRes.bubbleBackground);
        // SRC_IN keeps the drawable's shape from its alpha and fills it with the tint color.
        backgroundDrawable.setColorFilter(ContextCompat.getColor(context, tintColor), PorterDuff.Mode.SRC_IN);
        // Tint the tail with the same color as the background
        tailImage.getDrawable().setTint(ContextCompat.getColor(context, tintColor));
        tailImage.getDrawable().setTintMode(PorterDuff.Mode.SRC_IN);

        textView.setText(text);
        textView.setTextAppearance(textAppearance);
        textView.setElegantTextHeight(true);
        // The typeface is resolved from the same appearance as well, since setTextAppearance is
        // applied separately.
        textView.setTypeface(FontResolver.resolveTypeface(context, textAppearance));
        textView.setTextColor(ContextCompat.getColor(context, textColor));
        textView.setBackground(backgroundDrawable);
    }

    public void setOnCloseListener(BubbleClickListener onCloseListener) {
        // The given listener is invoked on each click of the close button; it is not checked for
        // null.
        closeButton.setOnClickListener(view -> onCloseListener.onClick(view));
    }

    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    public void setRtl(boolean isRtl) {
        // Only switches to RTL; passing false leaves any earlier direction in place.
        if (isRtl) {
            findViewById(IdRes.bubbleContainer).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * x is the target's left edge on screen and width its width. Example: x=300, width=100, tail
     * at screen x=40 with intrinsic width 20 gives 300-40+50-10=300, which moves the tail's left
     * edge to 340 and its center to 350, the target's center.
     */
    public void positionTail(int width, int x) {
        int [] contentViewLocation = new int[2];
        tailImage.getLocationOnScreen(contentViewLocation);
        tailImage.setTranslationX((x - contentViewLocation[0]) + (width / 2) -
                (tailImage.getDrawable().getIntrinsicWidth() / 2));
    }

}

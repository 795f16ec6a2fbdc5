/*
 * Builds the RippleDrawable a view uses as its background from the view's XML attributes.
 * buildRipple derives the ripple colors from one base ripple color and then picks the content
 * layer. When the modeTwo attribute is true, that layer is an outlined drawable with an optional
 * stroke; otherwise it is a state list built from the color resource named in android:background.
 * A rectangular mask bounds the ripple, and the styled attributes are recycled however the build
 * ends.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.DimenRes;
import com.orange.phone.q0.DrawableRes;
import com.orange.phone.q0.StyleableIds;
import com.orange.phone.util.ColorUtils;

/**
 * Helper class for composing a {@link RippleDrawable} from the view's styled attributes.
 *
 */
class RippleDrawableBuilder {

    /**
     * ColorStateList uses the first set that matches, so order decides the color; the empty set at
     * the end matches every state. Entries line up by index with the colors passed in buildRipple.
     */
    static final int[][] stateSets = new int[][] {
            new int[] { android.R.attr.state_focused },
            new int[] {android.R.attr.state_pressed },
            new int[] {android.R.attr.state_activated },
            new int[] { android.R.attr.state_enabled },
            new int[] { android.R.attr.state_selected },
            new int[0]};

    private final Context context;
    private final int defStyleAttr;
    private final AttributeSet attrs;

    RippleDrawableBuilder(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this.context = context;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
    }

    RippleDrawable buildRipple() {
        int defaultColor = context.getColor(ColorRes.ripple);
        int pressedAlpha = ColorUtils.withAlpha(defaultColor, 0.12F);
        int rippleColor = ColorUtils.withAlpha(defaultColor, 0.4F);

        // Focused maps to pressedAlpha and pressed maps to rippleColor; activated, enabled,
        // selected and any other state get the base color.
        ColorStateList colorStateList = new ColorStateList(stateSets, new int[] { pressedAlpha,
                rippleColor, defaultColor, defaultColor, defaultColor, defaultColor});

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.firstStyleable,
                defStyleAttr, 0);
        try {
            Drawable content = null;
            if (typedArray.getBoolean(StyleableIds.modeTwo, false)) {
                content = context.getDrawable(DrawableRes.outlinedBackground);

                int strokeColorRes = typedArray.getResourceId(StyleableIds.modeZero, -1);
                if (strokeColorRes != -1) {
                    // mutate gives this drawable its own state, so setting the stroke does not
                    // change other users of the same resource.
                    GradientDrawable gradientDrawable = content != null
                            ? (GradientDrawable) content.mutate() : null;
                    if (gradientDrawable != null) {
                        gradientDrawable.setStroke(context.getResources()
                                .getDimensionPixelSize(DimenRes.strokeWidth),
                                context.getColor(strokeColorRes));
                    }
                }
            } else {
                // The background attribute holds a resource reference such as "@2131099700".
                String fabBgColor = attrs != null ? attrs.getAttributeValue(
                        "http://schemas.android.com/apk/res/android", "background") : null;
                // substring(1) drops the leading '@' and parses the rest as a color resource id. A
                // literal such as "#ff0000" fails parseInt and a non-color id fails getColor; both
                // leave content null, so the ripple has no content layer.
                if (!TextUtils.isEmpty(fabBgColor)) {
                    try {
                        int fabBgColorId = context.getColor(
                                Integer.parseInt(fabBgColor.substring(1)));
                        int disabledColorId = typedArray.getResourceId(
                                StyleableIds.modeOne, -1);
                        // -1 means the attribute is absent and is passed on as having no disabled
                        // state.
                        int disabledColor = disabledColorId != -1
                                ? context.getColor(disabledColorId)
                                : -1;
                        content = createStateDrawable(fabBgColorId, disabledColor);
                    } catch (NumberFormatException ignored) {
                        // ignored
                    } catch (Resources.NotFoundException ignored) {
                        // ignored
                    }
                }
            }
            // A rectangle mask clips the ripple to the view's bounds instead of letting it draw
            // unbounded.
            Drawable maskDrawable = createColorShape(rippleColor);
            return new RippleDrawable(colorStateList, content, maskDrawable);
        } finally {
            // Recycled in finally, after the return value is built, so the TypedArray is released
            // even when a lookup or the cast throws.
            typedArray.recycle();
        }
    }

    /**
     * rippleColor here carries the background color that buildRipple read from android:background.
     */
    private Drawable createStateDrawable(int rippleColor, int disableColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so disabled is added before focused
        // and the wild card comes last to catch every other state.
        if (disableColor != -1) {
            // Defines the disabled state drawable.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    createColorShape(disableColor));
        }

        // Defines the focused state drawable.
        int focusedColor = ColorUtils.withAlpha(rippleColor, 0.12F);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused},
                createColorShape(focusedColor));

        /* Default state drawable. This is also the enabled drawable. */
        stateListDrawable
                .addState(StateSet.WILD_CARD, createColorShape(rippleColor));
        return stateListDrawable;
    }

    private Drawable createColorShape(int color) {
        // A RectShape fills whatever bounds the drawable is given.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

}

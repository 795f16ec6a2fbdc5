/*
 * Gathers R.color ids under short public names for avatars, contact states, text, switches, tracks
 * and the toolbar. Every field is an int resource id, not a colour value: resolve it through a
 * Context, for example with ContextCompat.getColor, before painting with it.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Colours of the app's screens and widgets.
 */
public final class ColorRes {
    /**
     * avatarDefault here is a colour id. DrawableRes has a field with the same name that holds a
     * drawable id, and because both are plain ints, the compiler won't catch one passed in place
     * of the other.
     */
    public static final int avatarAccent = R.color.avatarAccent;
    public static final int avatarDefault = R.color.avatarDefault;
    public static final int avatarDefaultColor = R.color.avatarDefaultColor;
    public static final int avatarFallback = R.color.avatarFallback;
    public static final int avatarLetter = R.color.avatarLetter;
    public static final int avatarSecondary = R.color.avatarSecondary;
    public static final int blockedContactColor = R.color.blockedContactColor;
    /**
     * Field names match their resource names exactly, snake_case ones included, so renaming a
     * colour resource breaks compilation here until the field is updated.
     */
    public static final int choice_summary_text = R.color.choice_summary_text;
    public static final int defaultColor = R.color.defaultColor;
    public static final int defaultTextColor = R.color.defaultTextColor;
    public static final int divider = R.color.divider;
    public static final int error = R.color.error;
    public static final int highlightedTextColor = R.color.highlightedTextColor;
    public static final int localContactColor = R.color.localContactColor;
    public static final int navigationBar = R.color.navigationBar;
    public static final int numberAvatarDefaultColor = R.color.numberAvatarDefaultColor;
    public static final int primaryColor = R.color.primaryColor;
    public static final int ripple = R.color.ripple;
    public static final int seekBarProgressColor = R.color.seekBarProgressColor;
    public static final int summary_text = R.color.summary_text;
    public static final int switchActive = R.color.switchActive;
    public static final int switchInactive = R.color.switchInactive;
    public static final int tabTextColor = R.color.tabTextColor;
    public static final int textColor = R.color.textColor;
    public static final int themeColor = R.color.themeColor;
    public static final int tintColor = R.color.tintColor;
    public static final int toolbarBackground = R.color.toolbarBackground;
    public static final int trackColor = R.color.trackColor;
    public static final int trackStrokeColor = R.color.trackStrokeColor;
    public static final int unidentifiedContactColor = R.color.unidentifiedContactColor;
}

/*
 * Re-exports eight R.color ids; they are resource ids, so resolve them through a Context before
 * painting.
 */
package com.orange.phone.resources;

import com.orange.labs.dialler.R;

/**
 * Colours of the alias screens and dialogs.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
    public static final int buttonColor = R.color.buttonColor;
    /**
     * accent and colorAccent are separate resources; swapping one for the other compiles but
     * refers to a different colour.
     */
    public static final int colorAccent = R.color.colorAccent;
    public static final int currentStepColor = R.color.currentStepColor;
    public static final int defaultButtonColor = R.color.defaultButtonColor;
    public static final int dialogButton = R.color.dialogButton;
    public static final int linkColor = R.color.linkColor;
    public static final int pastStepColor = R.color.pastStepColor;
}

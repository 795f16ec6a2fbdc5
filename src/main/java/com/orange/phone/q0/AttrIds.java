/*
 * Publishes three animation resource ids from R.anim under field names that call them attributes.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Animations of the onboarding circles.
 */
public final class AttrIds {
    public static final int primaryAttr = R.anim.onboarding_circle_first;
    public static final int secondaryAttr = R.anim.onboarding_circle_second;
    public static final int tertiaryAttr = R.anim.onboarding_circle_appear;
}

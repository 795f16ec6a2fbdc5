package com.orange.phone.sphere;

import com.orange.labs.dialler.R;

/**
 * Holds the duration of the onboarding reveal animation, read with getInteger.
 */
public final class LayoutRes {
    public static final int layoutId = R.integer.onboardingLineRevealDuration;
}

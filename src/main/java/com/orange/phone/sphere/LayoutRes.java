package com.orange.phone.sphere;

/**
 * Holds a single layout resource id referenced from this package.
 */
public final class LayoutRes {
    public static final int layoutId = R.layout.ct_popup;
}

/*
 * Layout resource id kept as a fixed int constant.
 */
package com.orange.phone.multiservice;

public final class LayoutIds {
    public static final int DIALOG_LAYOUT = 2131427338;
}

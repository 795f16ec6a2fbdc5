/*
 * Gathers the layout ids the SDK inflates as constants read from the app's generated R class, so
 * SDK code refers to these fields and not to the resource names.
 */
package com.dorbevex.android;

import com.orange.labs.dialler.R;

/**
 * Layouts of the SDK: the native campaign dialog and the custom push notification views.
 */
public final class LayoutIds {

    public static final int dialogLayout = R.layout.norlenor_dialog;
    public static final int notification_plain = R.layout.norlenor_notification_plain;
    public static final int notification_big_plain = R.layout.norlenor_notification_big_plain;
    public static final int notification_with_image = R.layout.norlenor_notification_with_image;
    public static final int notification_big_with_image = R.layout.norlenor_notification_big_with_image;

    private LayoutIds() {
    }
}

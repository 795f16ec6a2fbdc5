/*
 * Collects the ids of the views in the SDK's dialog and notification layouts as constants read
 * from the app's generated R class.
 */
package com.dorbevex.android;

import com.orange.labs.dialler.R;

/**
 * Ids of the views of the SDK's layouts, as the app's resources number them.
 */
public final class ViewIds {

    public static final int titleText = R.id.norlenor_title_text;
    public static final int messageText = R.id.norlenor_message_text;
    public static final int buttonContainer = R.id.norlenor_button_container;
    public static final int firstButton = R.id.norlenor_first_button;
    public static final int secondButton = R.id.norlenor_second_button;
    public static final int thirdButton = R.id.norlenor_third_button;
    public static final int closeButton = R.id.norlenor_close_button;
    public static final int notification_title = R.id.norlenor_notification_title;
    public static final int notification_text = R.id.norlenor_notification_text;
    public static final int notification_big_title = R.id.norlenor_notification_big_title;
    public static final int notification_big_text = R.id.norlenor_notification_big_text;
    public static final int notification_image = R.id.norlenor_notification_image;

    private ViewIds() {
    }
}

/*
 * Forces left-to-right direction for text matching Android's phone pattern, so numbers keep their
 * digit order in right-to-left layouts; other text inherits its direction.
 */
package com.orange.phone.util;

import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

public class TextDirectionUtils {

    public static boolean isPhoneNumber(final CharSequence text) {
        return text != null && Patterns.PHONE.matcher(text.toString()).matches();
    }

    /**
     * Also aligns the text to the view's start edge, which setTextDirectionForNumber leaves
     * unchanged.
     */
    public static void setAlignedTextDirection(TextView view, String text) {
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        if (isPhoneNumber(text)) {
            view.setTextDirection(View.TEXT_DIRECTION_LTR);
        } else {
            view.setTextDirection(View.TEXT_DIRECTION_INHERIT);
        }

    }

    public static void setTextDirectionForNumber(TextView view, String text) {
        if (isPhoneNumber(text)) {
            view.setTextDirection(View.TEXT_DIRECTION_LTR);
        } else {
            view.setTextDirection(View.TEXT_DIRECTION_INHERIT);
        }
    }
}

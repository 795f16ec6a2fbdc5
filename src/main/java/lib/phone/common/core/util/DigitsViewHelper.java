package lib.phone.common.core.util;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Sets up the digits field of a dialpad: the keys type into it, so the soft keyboard never opens
 * for it, and its text stays selectable for copy and paste.
 */
public final class DigitsViewHelper {

    private DigitsViewHelper() {
    }

    public static void configure(Activity activity, EditText digits) {
        digits.setShowSoftInputOnFocus(false);
        digits.setCursorVisible(false);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}

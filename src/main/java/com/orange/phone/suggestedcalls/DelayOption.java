/*
 * Groups one delay choice's label, request code, delay and button, where the delay is in
 * milliseconds and is added to the current time on save. It saves the button's activated state
 * under its own bundle key and restores it. restoreState applies the saved flag to both activated
 * and selected, so the two stay in step; a missing key restores as false.
 */
package com.orange.phone.suggestedcalls;

import android.os.Bundle;
import android.widget.Button;

class DelayOption {
    private final int requestCode;
    private final String label;
    private final long delay;
    private final Button button;
    private final String bundleKey;

    DelayOption(CreateCallReminderActivity activity, String label, int requestCode, long delay, Button button, String bundleKey) {
        this.label = label;
        this.requestCode = requestCode;
        this.delay = delay;
        this.button = button;
        this.bundleKey = bundleKey;
    }
    Button getButton() {
        return button;
    }

    long getDelay() {
        return delay;
    }

    int getRequestCode() {
        return requestCode;
    }

    String getLabel() {
        return label;
    }

    void restoreState(Bundle savedInstanceState) {
        button.setActivated(savedInstanceState.getBoolean(bundleKey));
        button.setSelected(savedInstanceState.getBoolean(bundleKey));
    }

    void saveState(Bundle outState) {
        outState.putBoolean(bundleKey, button.isActivated());
    }
}

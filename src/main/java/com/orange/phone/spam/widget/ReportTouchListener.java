/*
 * Dims a report choice image and its matching label to half opacity while pressed, and restores
 * them on release or cancel, without taking the touch from the view.
 */
package com.orange.phone.spam.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch feedback of the 3 report choices of a CallSpamReportView: the pressed choice and its
 * label dim while the finger is down. The touch is not consumed, so the click still selects it.
 */
class ReportTouchListener implements View.OnTouchListener {

    final CallSpamReportView reportView;

    ReportTouchListener(final CallSpamReportView view) {
        reportView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(v, true);
            break;
        case MotionEvent.ACTION_UP:
        // Cancel also restores the opacity, so a gesture taken over by a parent, such as a scroll,
        // does not leave the choice dimmed.
        case MotionEvent.ACTION_CANCEL:
            setPressed(v, false);
            break;
        default:
            break;
        }
        // false lets the view's own handling, including its click, run after this.
        return false;
    }

    private void setPressed(View choice, boolean pressed) {
        float alpha = pressed ? 0.5f : 1f;
        choice.setAlpha(alpha);
        TextView label = null;
        // Views are matched by identity against the three images; any other view dims alone.
        if (choice == reportView.scamImage) {
            label = reportView.scamText;
        } else if (choice == reportView.telemarketingImage) {
            label = reportView.telemarketingText;
        } else if (choice == reportView.acceptableImage) {
            label = reportView.acceptableText;
        }
        if (label != null) {
            label.setAlpha(alpha);
        }
    }
}

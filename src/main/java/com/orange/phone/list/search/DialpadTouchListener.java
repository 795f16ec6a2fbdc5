/*
 * Dims the fragment's emergency button when a touch starts on the watched view and restores it
 * when the touch ends.
 */
package com.orange.phone.list.search;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class DialpadTouchListener implements View.OnTouchListener {

    final ODDialpadSearchFragment fragment;

    DialpadTouchListener(ODDialpadSearchFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.emergencyButton.setAlpha(fragment.dimmedAlpha);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            fragment.emergencyButton.setAlpha(fragment.opaqueAlpha);
        }

        // Returning false lets the view's own touch handling, such as clicks, still run.
        return false;
    }

}

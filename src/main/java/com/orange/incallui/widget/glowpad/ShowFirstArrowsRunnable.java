/*
 * First arrow step: shows the first arrow on each side and schedules the second step 250 ms later
 * on the pad's handler.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;

class ShowFirstArrowsRunnable implements Runnable {

    final ODGlowPadView pad;

    ShowFirstArrowsRunnable(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void run() {
        pad.rightArrow1.setVisibility(View.VISIBLE);
        pad.leftArrow1.setVisibility(View.VISIBLE);
        pad.handler.postDelayed(pad.showSecondArrows, 250);
    }
}

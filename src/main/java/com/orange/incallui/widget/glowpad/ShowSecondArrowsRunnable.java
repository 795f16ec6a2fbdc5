/*
 * Second arrow step: shows the second arrow on each side and schedules the third step 250 ms later
 * on the pad's handler.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;

class ShowSecondArrowsRunnable implements Runnable {

    final ODGlowPadView pad;

    ShowSecondArrowsRunnable(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void run() {
        pad.rightArrow2.setVisibility(View.VISIBLE);
        pad.leftArrow2.setVisibility(View.VISIBLE);
        pad.handler.postDelayed(pad.showThirdArrows, 250);
    }
}

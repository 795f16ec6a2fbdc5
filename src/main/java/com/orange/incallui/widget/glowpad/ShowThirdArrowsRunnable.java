/*
 * Final arrow step: shows the third arrow on each side. After 250 ms, resumeArrows clears the flag
 * and restarts the cycle from hidden.
 */
package com.orange.incallui.widget.glowpad;

import android.view.View;

class ShowThirdArrowsRunnable implements Runnable {

    final ODGlowPadView pad;

    ShowThirdArrowsRunnable(ODGlowPadView pad) {
        this.pad = pad;
    }

    @Override
    public void run() {
        pad.rightArrow3.setVisibility(View.VISIBLE);
        pad.leftArrow3.setVisibility(View.VISIBLE);
        pad.handler.postDelayed(pad.resumeArrows, 250);
    }
}

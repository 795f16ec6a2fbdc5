/*
 * Final animation step: hides callingIcon2, shows callingIcon3 and posts step one after 250 ms,
 * closing the loop of calling icons.
 */
package com.orange.incallui.widget;

import android.view.View;

class IconCycleStepFour implements Runnable {
    final FloatingCallButtonService service;

    IconCycleStepFour(FloatingCallButtonService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.callingIcon2.setVisibility(View.INVISIBLE);
        service.callingIcon3.setVisibility(View.VISIBLE);

        service.handler.postDelayed(service.cycleStepOne, 250);
    }
}

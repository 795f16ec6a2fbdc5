/*
 * Second animation step: hides callingIcon0, shows callingIcon1 and posts step three after 250 ms
 * on the service's handler.
 */
package com.orange.incallui.widget;

import android.view.View;

class IconCycleStepTwo implements Runnable {
    final FloatingCallButtonService service;

    IconCycleStepTwo(FloatingCallButtonService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.callingIcon0.setVisibility(View.INVISIBLE);
        service.callingIcon1.setVisibility(View.VISIBLE);

        service.handler.postDelayed(service.cycleStepThree, 250);
    }
}

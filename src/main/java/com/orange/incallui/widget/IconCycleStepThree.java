/*
 * Third animation step: hides callingIcon1, shows callingIcon2 and posts step four 250 ms later,
 * so only one icon is lit.
 */
package com.orange.incallui.widget;

import android.view.View;

class IconCycleStepThree implements Runnable {
    final FloatingCallButtonService service;

    IconCycleStepThree(FloatingCallButtonService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.callingIcon1.setVisibility(View.INVISIBLE);
        service.callingIcon2.setVisibility(View.VISIBLE);

        service.handler.postDelayed(service.cycleStepFour, 250);
    }
}

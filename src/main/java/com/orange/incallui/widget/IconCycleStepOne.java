/*
 * First animation step: hides callingIcon3, left lit by step four, shows callingIcon0 and posts
 * step two 250 ms later.
 */
package com.orange.incallui.widget;

import android.view.View;

class IconCycleStepOne implements Runnable {
    final FloatingCallButtonService service;

    IconCycleStepOne(FloatingCallButtonService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.callingIcon3.setVisibility(View.INVISIBLE);
        service.callingIcon0.setVisibility(View.VISIBLE);

        service.handler.postDelayed(service.cycleStepTwo, 250);
    }
}

/*
 * Call callback that, once a call is placed, hides the fragment's end-call buttons on the UI
 * thread; blocked calls are ignored.
 */
package com.orange.incallui;

import android.app.Activity;

import com.orange.phone.util.CallCallback;

class ActivityRunnerCallback implements CallCallback {

    final CallCardFragment fragment;

    ActivityRunnerCallback(CallCardFragment callCardFragment) {
        this.fragment = callCardFragment;
    }

    @Override
    public void onCallPlaced() {
        Activity activity = this.fragment.getActivity();
        // A detached fragment returns no activity, and then nothing runs.
        if (null != activity) {
            activity.runOnUiThread(() -> this.fragment.hideEndCallButtons());
        }
    }

    @Override
    public void onBlocked() {
    }
}

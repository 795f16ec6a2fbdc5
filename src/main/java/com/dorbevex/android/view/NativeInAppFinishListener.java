/*
 * Click listener for the native in-app dialog's dismiss button; it only finishes the
 * DialogActivity.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;

class NativeInAppFinishListener implements View.OnClickListener {
    final DialogActivity activity;

    NativeInAppFinishListener(NativeInAppView nativeInAppView, DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}

/*
 * Click listener for the dismiss button of the negative follow-up dialog; it only finishes the
 * DialogActivity.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;

class NegativeEvaluationFinishListener implements View.OnClickListener {
    final DialogActivity activity;

    NegativeEvaluationFinishListener(AppEvaluationSecondView secondEvaluationView, DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}

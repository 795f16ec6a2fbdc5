/*
 * Click listener for the evaluation dialog's dismiss button; it only finishes the DialogActivity
 * and reports no answer.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;

class EvaluationFinishListener implements View.OnClickListener {
    final DialogActivity activity;

    EvaluationFinishListener(AppEvaluationView appEvaluationView, DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}

/*
 * Click listener for the evaluation dialog's negative answer; it passes the campaign to
 * DialogActivity.onEvaluationNegative, which decides what comes next.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;

class EvaluationFirstActionListener implements View.OnClickListener {
    final DialogActivity activity;
    final EvaluationCampaign campaign;

    EvaluationFirstActionListener(AppEvaluationView appEvaluationView, DialogActivity activity, EvaluationCampaign campaign) {
        this.activity = activity;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View v) {
        this.activity.onEvaluationNegative(this.campaign);
    }
}

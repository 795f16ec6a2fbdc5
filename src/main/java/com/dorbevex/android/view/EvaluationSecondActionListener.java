/*
 * Click listener for the evaluation dialog's positive answer; it passes the campaign to
 * DialogActivity.onEvaluationPositive, which decides what comes next.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;

class EvaluationSecondActionListener implements View.OnClickListener {
    final DialogActivity activity;
    final EvaluationCampaign campaign;

    EvaluationSecondActionListener(AppEvaluationView appEvaluationView, DialogActivity activity, EvaluationCampaign campaign) {
        this.activity = activity;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View v) {
        this.activity.onEvaluationPositive(this.campaign);
    }
}

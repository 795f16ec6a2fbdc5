/*
 * Click listener for the rate button of the positive follow-up dialog; it passes the campaign to
 * DialogActivity.openStorePage.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;

class SecondEvaluationCampaignListener implements View.OnClickListener {
    final DialogActivity activity;
    final EvaluationCampaign campaign;

    SecondEvaluationCampaignListener(AppEvaluationSecondView appEvaluationSecondView, DialogActivity activity, EvaluationCampaign campaign) {
        this.activity = activity;
        this.campaign = campaign;
    }

    @Override
    public void onClick(View v) {
        this.activity.openStorePage(this.campaign);
    }
}

/*
 * Builds the follow-up dialog of an app evaluation by inflating the shared dialog layout and
 * filling it from the campaign's positive or negative texts. The DialogView argument picks the
 * branch. Each button's listener hands the click back to the owning DialogActivity, which finishes
 * the dialog or opens the store page.
 */
package com.dorbevex.android.view;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.dorbevex.android.LayoutIds;
import com.dorbevex.android.ViewIds;
import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.activities.DialogActivity.DialogView;
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;

public class AppEvaluationSecondView extends LinearLayout {

    public AppEvaluationSecondView(final DialogActivity activity, final EvaluationCampaign campaign, DialogView which) {
        super(activity);
        LayoutInflater.from(activity).inflate(LayoutIds.dialogLayout, this, true);
        AppCompatTextView title = (AppCompatTextView) findViewById(ViewIds.titleText);
        AppCompatTextView body = (AppCompatTextView) findViewById(ViewIds.messageText);
        LinearLayout buttonContainer = (LinearLayout) findViewById(ViewIds.buttonContainer);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        // which must not be null, since equals is called on it. A value that is neither POSITIVE
        // nor NEGATIVE leaves the inflated title, body and buttons untouched, apart from the
        // horizontal orientation set above.
        if (which.equals(DialogView.POSITIVE)) {
            title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            title.setText(campaign.getPositiveTitle());
            body.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            body.setText(campaign.getPositiveContents());
            // In the positive branch, firstButton dismisses and secondButton rates. Both are made
            // visible here, so any other button keeps the visibility the layout gives it.
            Button dismiss = (Button) findViewById(ViewIds.firstButton);
            dismiss.setVisibility(View.VISIBLE);
            dismiss.setText(campaign.getPositiveDismiss());
            dismiss.setOnClickListener(new SecondEvaluationFinishListener(this, activity));
            Button rate = (Button) findViewById(ViewIds.secondButton);
            rate.setVisibility(View.VISIBLE);
            rate.setText(campaign.getPositiveRate());
            // Rating goes through DialogActivity.openStorePage with this campaign.
            rate.setOnClickListener(new SecondEvaluationCampaignListener(this, activity, campaign));

        } else if (which.equals(DialogView.NEGATIVE)) {
            title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            title.setText(campaign.getNegativeTitle());
            body.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            body.setText(campaign.getNegativeContents());
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The negative branch shows only firstButton, whose click just finishes the activity.
            Button dismiss = (Button) findViewById(ViewIds.firstButton);
            dismiss.setVisibility(View.VISIBLE);
            dismiss.setText(campaign.getNegativeDismiss());
            dismiss.setOnClickListener(new NegativeEvaluationFinishListener(this, activity));
        }
    }
}

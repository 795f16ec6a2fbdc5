/*
 * Builds the first app-evaluation dialog from the campaign's global texts, with three stacked
 * buttons: dismiss, negative and positive. Each button's listener reports its choice to the
 * DialogActivity.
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
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;

public class AppEvaluationView extends LinearLayout {

    public AppEvaluationView(final DialogActivity activity, final EvaluationCampaign campaign) {
        super(activity);
        LayoutInflater.from(activity).inflate(LayoutIds.dialogLayout, this, true);
        final AppCompatTextView title = (AppCompatTextView) findViewById(ViewIds.titleText);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setText(campaign.getGlobalTitle());
        AppCompatTextView body = (AppCompatTextView) findViewById(ViewIds.messageText);
        body.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        LinearLayout buttonContainer = (LinearLayout) findViewById(ViewIds.buttonContainer);
        body.setText(campaign.getGlobalContents());
        // Vertical orientation stacks the three buttons, since all three are shown.
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        // thirdButton only finishes the activity, with no evaluation result reported.
        Button dismiss = (Button) findViewById(ViewIds.thirdButton);
        dismiss.setVisibility(View.VISIBLE);
        dismiss.setText(campaign.getGlobalDismiss());
        dismiss.setOnClickListener(new EvaluationFinishListener(this, activity));
        // The variable named first is bound to secondButton and carries the negative answer, and
        // second is bound to firstButton with the positive one. When editing, go by the view id,
        // not the variable name.
        Button first = (Button) findViewById(ViewIds.secondButton);
        first.setVisibility(View.VISIBLE);
        first.setText(campaign.getGlobalNegative());
        first.setOnClickListener(new EvaluationFirstActionListener(this, activity, campaign));
        Button second = (Button) findViewById(ViewIds.firstButton);
        second.setVisibility(View.VISIBLE);
        second.setText(campaign.getGlobalPositive());
        second.setOnClickListener(new EvaluationSecondActionListener(this, activity, campaign));
    }
}

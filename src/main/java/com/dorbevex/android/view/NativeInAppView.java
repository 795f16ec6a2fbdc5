/*
 * Builds a native in-app dialog from a classic campaign: title, contents, a dismiss button and up
 * to two campaign buttons. Each campaign button's click is passed to the DialogActivity through
 * its own listener.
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
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.ArrayList;
import java.util.List;

public class NativeInAppView extends LinearLayout {

    public NativeInAppView(final DialogActivity activity, final ClassicCampaign campaign) {
        super(activity);
        LayoutInflater.from(activity).inflate(LayoutIds.dialogLayout, this, true);
        final AppCompatTextView title = (AppCompatTextView) findViewById(ViewIds.titleText);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setText(campaign.getTitle());
        AppCompatTextView body = (AppCompatTextView) findViewById(ViewIds.messageText);
        body.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        LinearLayout buttonContainer = (LinearLayout) findViewById(ViewIds.buttonContainer);
        body.setText(campaign.getContents());
        List<CampaignButton> campaignButtons = campaign.getButtons();
        int buttonAmount = campaignButtons.size();
        // Zero or one campaign button sits beside dismiss horizontally, while two or more are
        // stacked vertically. For example, 3 buttons give a vertical layout.
        int orientation = buttonAmount <= 1 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL;
        buttonContainer.setOrientation(orientation);
        Button dismiss = (Button) findViewById(ViewIds.firstButton);
        dismiss.setVisibility(View.VISIBLE);
        dismiss.setText(campaign.getDismissLabel());
        dismiss.setOnClickListener(new NativeInAppFinishListener(this, activity));
        List<Button> buttons = new ArrayList<>();
        // Campaign buttons go to secondButton, then thirdButton, in list order.
        buttons.add((Button) findViewById(ViewIds.secondButton));
        buttons.add((Button) findViewById(ViewIds.thirdButton));
        // At most two campaign buttons are shown; for example, with 3 only the first two appear
        // and the third is ignored.
        for (int index = 0; index < Math.min(buttonAmount, 2); ++index) {
            Button button = (Button) buttons.get(index);
            button.setVisibility(View.VISIBLE);
            CampaignButton campaignButton = campaignButtons.get(index);
            button.setText(campaignButtons.get(index).getText());
            button.setOnClickListener(new NativeInAppButtonListener(this, activity, campaignButton));
        }
    }
}

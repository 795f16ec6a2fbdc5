/*
 * Click listener for one campaign button; it passes that CampaignButton to
 * DialogActivity.onButtonClicked.
 */
package com.dorbevex.android.view;

import android.view.View;

import com.dorbevex.android.internal.activities.DialogActivity;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

class NativeInAppButtonListener implements View.OnClickListener {
    final DialogActivity activity;
    final CampaignButton button;

    NativeInAppButtonListener(NativeInAppView nativeInAppView, DialogActivity activity, CampaignButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        this.activity.onButtonClicked(this.button);
    }
}

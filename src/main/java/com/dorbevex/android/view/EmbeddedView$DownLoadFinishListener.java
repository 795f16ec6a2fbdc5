package com.dorbevex.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs refreshCampaign on the linked view for each broadcast. embeddedView must be set before the
 * receiver is registered.
 */
class EmbeddedView$DownLoadFinishListener extends BroadcastReceiver {

    EmbeddedView embeddedView;

    @Override
    public void onReceive(Context context, Intent intent) {
        EmbeddedView.log.debug("EmbeddedView DownLoadFinishListener received");
        this.embeddedView.refreshCampaign();
    }
}

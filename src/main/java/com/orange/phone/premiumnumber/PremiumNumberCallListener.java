/*
 * Handles the call button of the premium number screen: builds a tel URI from the activity's
 * callNumber, creates a call intent for its phoneAccountHandle and sends it. The static callback
 * on PremiumNumberInfoActivity, which its start method sets, is notified only when sending reports
 * success; the activity finishes whether or not the call went out.
 */
package com.orange.phone.premiumnumber;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.orange.phone.util.CallCallback;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.StringUtils;

/**
 * Listener placing the call to the premium number and closing the activity.
 */
class PremiumNumberCallListener implements View.OnClickListener {
    final PremiumNumberInfoActivity activity;

    PremiumNumberCallListener(PremiumNumberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PremiumNumberInfoActivity clientActivity = activity;
        Uri uri = StringUtils.getTelUri(clientActivity.callNumber);
        Intent callIntent = InitiateCallUtil.createCallIntent(clientActivity, clientActivity.phoneAccountHandle, uri);
        if (InitiateCallUtil.sendCallIntent(clientActivity, callIntent)) {
            CallCallback callback = PremiumNumberInfoActivity.callback;
            if (callback != null) {
                callback.onCallPlaced();
            }
        }
        clientActivity.finish();
    }
}

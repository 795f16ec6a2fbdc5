/*
 * Click listener for the SVA info screen's call button: it calls the activity's callNumber with
 * its phone account, tells the static callback when the intent was sent, and always closes the
 * activity.
 */
package com.orange.phone.premiumnumber;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.StringUtils;

/**
 * ClickListener used by the button to emit a call
 */
class SvaInfoClickListener implements View.OnClickListener {

    final SVAInfoActivity activity;

    SvaInfoClickListener(SVAInfoActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(View v) {
        Uri toCall = StringUtils.getCallUri(activity.callNumber);
        final Intent callIntent = InitiateCallUtil.createCallIntent(activity, activity.phoneAccountHandle, toCall);
        boolean success = InitiateCallUtil.sendCallIntent(activity, callIntent);
        // onCallPlaced runs only when the call intent was sent successfully.
        if (success) {
            if (SVAInfoActivity.callback != null) {
                SVAInfoActivity.callback.onCallPlaced();
            }
        }
        // Finishing here also closes the screen when the call could not be started.
        activity.finish();
    }
}

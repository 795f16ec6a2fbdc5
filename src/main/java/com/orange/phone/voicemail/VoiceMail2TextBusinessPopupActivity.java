/*
 * Activity for the business transcription offer, with three buttons that each log their own
 * analytics event. One opens a know-more URL from resources, one places a call to a fixed number,
 * and one closes. A back press logs the same close event as the close button.
 */
package com.orange.phone.voicemail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.InitiateCallUtil;

public class VoiceMail2TextBusinessPopupActivity extends ODActivity {
    private static final String TAG = VoiceMail2TextOfferPopupActivity.class.getSimpleName();

    @Override
    protected Tag.Activity getTrackingTag() {
        // No activity tracking tag is given; only the events below are logged.
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_BUSINESS_POPUP_CLOSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_vvm2text_business_popup);
        // The link opens through startActivitySafe, and this activity stays open behind it.
        findViewById(R.id.id_button_know_more).setOnClickListener(view -> {
            ActivityHelper.startActivitySafe(this, new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.vvm_transcription_know_more_url))));
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_BUSINESS_POPUP_KNOW_MORE);
        });
        // The call goes out over the call-capable accounts from CallLogUtils; the popup is not
        // finished afterwards.
        findViewById(R.id.id_button_call_706).setOnClickListener(view -> {
            InitiateCallUtil.placeCallWithAccounts(this, "555", CallLogUtils.getCallCapableAccounts(this));
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_BUSINESS_POPUP_CALL);
        });
        findViewById(R.id.id_button_close).setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_BUSINESS_POPUP_CLOSE);
            finish();
        });
    }
}

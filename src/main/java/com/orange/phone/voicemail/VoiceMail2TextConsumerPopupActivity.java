/*
 * Activity for the consumer transcription offer, whose subtitle is filled with the app's
 * alternative name. A subscribe button opens the subscription URL from resources and a close
 * button finishes, each logging an analytics event. A back press logs the same close event as the
 * close button.
 */
package com.orange.phone.voicemail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.util.ActivityHelper;

public class VoiceMail2TextConsumerPopupActivity extends ODActivity {
    private static final String TAG = VoiceMail2TextOfferPopupActivity.class.getSimpleName();

    @Override
    protected Tag.Activity getTrackingTag() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_CONSUMER_POPUP_CLOSE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_vvm2text_consumer_popup);
        ((TextView) findViewById(R.id.id_subtitle)).setText(getString(R.string.popup_vvm_highlighter_customer_subtitle, getString(R.string.app_alternative_name)));
        // Subscribing does not finish this activity, so it remains beneath the launched viewer.
        findViewById(R.id.id_button_subscribe).setOnClickListener(view -> {
            ActivityHelper.startActivitySafe(this, new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.vvm_transcription_subscribe_url))));
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_CONSUMER_POPUP_SUBSCRIBE);
        });
        findViewById(R.id.id_button_close).setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_CONSUMER_POPUP_CLOSE);
            finish();
        });
    }
}

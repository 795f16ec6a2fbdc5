/*
 * Activity that shows only a dialog asking the user to pick the consumer or the business
 * transcription offer. The dialog's choice listener keeps the pick in selectedOffer. OK opens the
 * matching popup activity, logs it and finishes; Cancel or cancelling the dialog logs a cancel
 * event and finishes.
 */
package com.orange.phone.voicemail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.ChoiceListener;
import com.orange.phone.dialog.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class VoiceMail2TextOfferPopupActivity extends ODActivity {
    private static final String TAG = VoiceMail2TextOfferPopupActivity.class.getSimpleName();
    /**
     * Index of the checked item. Its default of 0 matches the consumer item, which is created
     * checked.
     */
    private int selectedOffer;

    @Override
    protected Tag.Activity getTrackingTag() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is set, as the platform requires, so the activity has no
        // title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<CheckableItem> list = new ArrayList(2);
        list.add(new CheckableItem(getString(R.string.popup_vvm_highlighter_select_offer_gp_title), getString(R.string.popup_vvm_highlighter_select_offer_gp_subtitle), true));
        list.add(new CheckableItem(getString(R.string.popup_vvm_highlighter_select_offer_pro_title), getString(R.string.popup_vvm_highlighter_select_offer_pro_subtitle), false));
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.popup_vvm_highlighter_select_offer_title);
        dialogBuilder.setSingleChoiceItems(list, (ChoiceListener) i -> this.selectedOffer = i);
        // Index 0 opens the consumer popup and any other index opens the business one. In both
        // cases the event is logged after startActivity, and finish closes this host.
        dialogBuilder.setPositiveButton(R.string.btn_ok, () -> {
            new StringBuilder().append("Selected offer=").append(this.selectedOffer == 0 ? "consumer" : "business").toString();
            if (this.selectedOffer == 0) {
                startActivity(new Intent(this, VoiceMail2TextConsumerPopupActivity.class));
                Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_POPUP_CONSUMER);
            } else {
                startActivity(new Intent(this, VoiceMail2TextBusinessPopupActivity.class));
                Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_POPUP_BUSINESS);
            }
            finish();
        });
        dialogBuilder.setNegativeButton(R.string.btn_cancel, () -> {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_POPUP_CANCEL);
            finish();
        });
        // Cancelling the dialog logs the same event as the Cancel button and finishes the same
        // way.
        dialogBuilder.setCancelable(true, dialogInterface -> {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.TRANSCRIPTION_POPUP_CANCEL);
            finish();
        });
        dialogBuilder.build();
        dialogBuilder.build().show();
    }
}

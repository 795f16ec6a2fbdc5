/*
 * Screen shown after a SIM change. It chooses its title, explanation and picture from a boolean
 * intent extra that tells whether the new SIM belongs to the operator, and logs to analytics which
 * popup was shown. Its single button closes it.
 */
package com.orange.phone.sim;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.util.ColorUtil;
import com.orange.phone.util.NetworkUtils;

/**
 * Activity shown when a SIM card change is detected, telling whether the new SIM belongs to the operator or not.
 */
public class SimChangeActivity extends ODActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_sim_card_change_activity);

        TextView simTitle = findViewById(R.id.sim_card_detection_title);
        TextView simExplanations = findViewById(R.id.sim_card_detection_explanations);
        ImageView simPicture = findViewById(R.id.sim_card_detection_picture);

        // Without the extra, the layout's default texts and picture stay as they are and no
        // analytics event is sent.
        if (getIntent().hasExtra("isNewSimOrange")) {
            if (getIntent().getBooleanExtra("isNewSimOrange", false)) {
                Analytics.getInstance().trackEvent(this, CoreTag.Event.ORANGE_CUSTOMER_POPUP);
                simTitle.setText(getString(R.string.orange_sim_detected_title));
                simExplanations.setText(getString(R.string.orange_sim_detected_explanations));
            } else {
                Analytics.getInstance().trackEvent(this, CoreTag.Event.NON_ORANGE_CUSTOMER_POPUP);
                // For a SIM from another operator, the title depends on whether the device has
                // several SIMs and the explanation on whether it is roaming. The two choices are
                // independent, giving four combinations.
                if(CallLogUtils.isMultiSim(this)) {
                    simTitle.setText(getString(R.string.non_orange_sim_detected_title_dual_sim));
                } else {
                    simTitle.setText(getString(R.string.non_orange_sim_detected_title));
                }
                if(NetworkUtils.isRoaming(this)) {
                    simExplanations.setText(getString(R.string.non_orange_sim_detected_explanations_roaming));
                } else {
                    simExplanations.setText(getString(R.string.non_orange_sim_detected_explanations));
                }
            }
            // The same picture is used for both outcomes.
            simPicture.setImageResource(R.drawable.ic_custompopup_simorange);
        }

        Button simButton = findViewById(R.id.sim_card_detection_close);
        simButton.setTextColor(ColorUtil.createTextColorList(this, R.color.cfont_02));
        simButton.setOnClickListener(view -> finish());
    }

    /**
     * Returning null gives this screen no activity tracking tag; the popup events above are sent
     * explicitly instead.
     */
    @Override
    protected Tag.Activity getTrackingTag() {
        return null;
    }
}

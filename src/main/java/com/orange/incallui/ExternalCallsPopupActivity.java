/*
 * Shows a popup saying that external calls were detected, with the app name filled into the title
 * and text. Each of its three buttons logs its own analytics event, updates
 * DefaultAppProblemManager, starts another activity and finishes the popup's task. "See how" and
 * "understood" both mark the popup as understood, while "later" resets the count of consecutive
 * external calls instead. "See how" opens the launch-icon tutorial; the other two return to
 * DialtactsActivity.
 */
package com.orange.incallui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.firstuse.LaunchIconTutorialActivity;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.widget.FlatButton;

public class ExternalCallsPopupActivity extends ODActivity
{
    @Override
    protected Tag.Activity getTrackingTag()
    {
        return CoreTag.Activity.EXTERNAL_CALLS_POPUP;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.od_popup_activity);

        // The icon container and the top band get the same brand color, so the header reads as one
        // block.
        findViewById(R.id.popup_icon_container).setBackgroundColor(getColor(R.color.cbrand_02));
        findViewById(R.id.popup_top).setBackgroundColor(getColor(R.color.cbrand_02));
        ((ImageView) findViewById(R.id.popup_icon)).setImageResource(R.drawable.ic_custompopup_callapp);
        // Read once, because both the title and the explanation text embed the app name.
        final String appName = getString(R.string.app_alternative_name);
        ((TextView) findViewById(R.id.popup_title)).setText(
                getString(R.string.callscreen_external_calls_detected_newtitle,
                        appName));
        ((TextView) findViewById(R.id.popup_content)).setText(
                getString(R.string.callscreen_external_calls_detected_explanation_text,
                        appName));


        // The view is cast to FlatButton but held as a TextView, since only text and click
        // handling are used.
        final TextView yesButton = (FlatButton) findViewById(R.id.popup_positive);
        yesButton.setText(R.string.callscreen_external_calls_detected_see_how_btn);
        yesButton.setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(this,
                    CoreTag.Event.CLICK_EXTERNAL_CALLS_POPUP_SEE_HOW_BTN);

            DefaultAppProblemManager.getInstance(this).setExternalCallsPopupUnderstood(true);
            startActivity(new Intent(this, LaunchIconTutorialActivity.class));
            // finishAndRemoveTask also drops the popup's task from recents, so the user cannot
            // switch back to a popup that has been answered.
            finishAndRemoveTask();
        });

        final TextView noButton = (FlatButton) findViewById(R.id.popup_negative);
        noButton.setText(R.string.callscreen_external_calls_detected_later_btn);
        noButton.setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(this,
                    CoreTag.Event.CLICK_EXTERNAL_CALLS_POPUP_OK_LATER_BTN);
            // Only this choice leaves the understood flag unset; it just restarts the
            // consecutive-call count.
            DefaultAppProblemManager.getInstance(this).resetConsecutiveExternalCalls();
            startActivity(new Intent(this, DialtactsActivity.class));
            finishAndRemoveTask();        });

        final TextView cancelButton = (FlatButton) findViewById(R.id.popup_third_choice);
        cancelButton.setText(R.string.callscreen_external_calls_detected_understood_btn);
        cancelButton.setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(this,
                    CoreTag.Event.CLICK_EXTERNAL_CALLS_POPUP_OK_I_UNDERSTAND_BTN);
            DefaultAppProblemManager.getInstance(this).setExternalCallsPopupUnderstood(true);
            startActivity(new Intent(this, DialtactsActivity.class));
            finishAndRemoveTask();
        });
        //show the third choice
        cancelButton.setVisibility(View.VISIBLE);
    }
}

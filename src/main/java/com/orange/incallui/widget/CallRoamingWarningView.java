/*
 * Shows a roaming warning whose wording depends on the network country code passed in.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * View used display roaming warning of the call.
 */
public class CallRoamingWarningView extends LinearLayout {

    private static final String TAG = CallRoamingWarningView.class.getSimpleName();

    private TextView warningText;

    public CallRoamingWarningView(Context context) {
        this(context, null, 0);
    }

    public CallRoamingWarningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallRoamingWarningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A code starting with "9" selects the satellite wording; null or any other code selects the
     * ordinary roaming text. For example, "901" gives the satellite message and "208" the standard
     * one.
     */
    public void updateForMcc(String mcc) {
        String message = "initCallRoamingWarning networkMcc=" + mcc;
        boolean isSatelliteMcc = mcc != null && mcc.startsWith("9");
        warningText.setText(isSatelliteMcc ? R.string.callScreen_warning_roaming_satellite : R.string.callScreen_warning_roaming);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        warningText = findViewById(R.id.roaming_warning_text);
    }
}

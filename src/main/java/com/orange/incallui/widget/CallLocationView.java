/*
 * Shows either a location permission prompt or the call's GPS and address text.
 * setPermissionPrompt shows the prompt and hides the location block only when it is enabled and
 * given a listener. showLocation reveals the location block and hides the prompt through
 * setPermissionPrompt(false, null). Child views are bound in onFinishInflate, which must run
 * before either method.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

/**
 * View used display location information associated with the call.
 */
public class CallLocationView extends LinearLayout {

    private View locationLayout;
    private TextView gpsText;
    private TextView addressText;
    private View permissionLayout;
    private TextView permissionButton;

    public CallLocationView(Context context) {
        this(context, null, 0);
    }

    public CallLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CallLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When disabled or given a null listener, only the prompt is hidden; the location block keeps
     * its current visibility and the button keeps any listener set earlier.
     */
    public void setPermissionPrompt(boolean permissionPromptEnabled, View.OnClickListener clickListener) {
        if (permissionPromptEnabled && clickListener != null) {
            locationLayout.setVisibility(GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            permissionButton.setOnClickListener(clickListener);
        } else {
            permissionLayout.setVisibility(GONE);
        }
    }

    public void showLocation(String gps, String address) {
        locationLayout.setVisibility(View.VISIBLE);
        setPermissionPrompt(false, null);

        // Empty or null values leave the previous text in place rather than clearing it, so
        // showLocation("", "x") keeps the old GPS line and replaces only the address.
        if (!TextUtils.isEmpty(gps)) {
            gpsText.setText(gps);
        }
        if (!TextUtils.isEmpty(address)) {
            addressText.setText(address);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        locationLayout = findViewById(R.id.location_information_layout);
        gpsText = findViewById(R.id.gpsLocation);
        addressText = findViewById(R.id.addressLocation);
        permissionLayout = findViewById(R.id.location_permission_layout);
        permissionButton = findViewById(R.id.location_permission_button);
        // The icon is placed at the start edge of the button, which follows the layout direction.
        permissionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(getContext().getDrawable(R.drawable.ic_position_emergency), null, null, null);
    }
}

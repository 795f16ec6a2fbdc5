/*
 * Shows the other call's name or number with an optional swap icon and label, binding its three
 * children once inflation finishes.
 */
package com.orange.incallui.widget;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.util.TextDirectionUtils;

/**
 * View used display information about the secondary call.
 */
public class SecondaryCallInfo extends FrameLayout {

    private TextView nameView;
    private ImageView switchIcon;
    private TextView swapView;

    public SecondaryCallInfo(Context context) {
        this(context, null, 0);
    }

    public SecondaryCallInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondaryCallInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While dialing, the number is wrapped by PhoneNumberUtils.createTtsSpannable so screen
     * readers speak it as a phone number; otherwise the text is set as given. Text direction is
     * aligned from the raw number, not the spannable. The switch icon and swap label share one
     * visibility, GONE when arrows are off.
     */
    public void setCallInfo(String displayNumber, boolean isDialing, boolean showCallArrows) {
        CharSequence ttsNumber = isDialing ? PhoneNumberUtils.createTtsSpannable(displayNumber) : displayNumber;
        nameView.setText(ttsNumber);
        TextDirectionUtils.setAlignedTextDirection(nameView, displayNumber);
        int curVisibility = showCallArrows ? View.VISIBLE : View.GONE;
        switchIcon.setVisibility(curVisibility);
        swapView.setVisibility(curVisibility);
    }

    /**
     * Exposes the name view so callers can style it; it is null until inflation finishes.
     */
    public TextView getNameView() {
        return nameView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = findViewById(R.id.secondaryCallName);
        switchIcon = findViewById(R.id.secondaryCallSwitchIcon);
        swapView = findViewById(R.id.secondaryCallSwapCalls);
    }
}

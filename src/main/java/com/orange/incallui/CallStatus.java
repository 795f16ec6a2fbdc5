/*
 * Maps a numeric call state to the status text shown on the call screen and pairs it with that
 * state in a value object. The static create factory is the only way to build one. It picks a
 * localized string for each known state. It keeps a supplied error text only for the incoming
 * states of a GSM conference, and for the ended state it prefers the disconnect cause's own label.
 */
package com.orange.incallui;

import android.content.Context;
import android.telecom.DisconnectCause;
import android.text.TextUtils;

import com.orange.labs.dialler.R;

/**
 * Status text of a call together with its state.
 */
public class CallStatus {

    private int statusCode;
    private CharSequence text;
    private boolean enabled;

    private CallStatus(CharSequence text, boolean enabled, int statusCode) {
        this.text = text;
        this.enabled = enabled;
        this.statusCode = statusCode;
    }

    public CharSequence getText() {
        return text;
    }

    public int getStatusCode() {
        return statusCode;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Example: state 4 in a GSM conference with a non-null error keeps that error, while state 4
     * outside a conference shows the incoming-call string; any state not listed below gives null
     * text.
     */
    static CallStatus create(Context context, int callState, DisconnectCause disconnectCause, String error, boolean isGsmConference) {
        CharSequence text = error;
        switch (callState) {
            case 4:
            case 5:
                if(!isGsmConference || (error == null))
                    text = context.getString(R.string.callScreen_incomingCall_callStatus);
                break;
            case 7:
                text = context.getString(R.string.callScreen_redialing_callStatus);
                break;
            case 8:
                text = context.getString(R.string.callScreen_onHold_callStatus);
                break;
            case 6:
            case 13:
                text = context.getString(R.string.callScreen_dialing_callStatus);
                break;
            case 9:
                text = context.getString(R.string.callScreen_hangingUp_callStatus);
                break;
            // disconnectCause is dereferenced only in this branch, so callers may pass null for
            // every other state.
            case 10:
                // Use the disconnect label if it is not empty
                text = disconnectCause.getLabel();
                if (TextUtils.isEmpty(text)) {
                    text = context.getString(R.string.callScreen_callEnded_callStatus);
                }
                break;
            case 11:
                text = context.getString(R.string.callScreen_confCall_callStatus);
                break;
            default:
                text = null;
                break;
        }

        // Every instance built here has enabled set to false, and the raw state becomes the status
        // code.
        return new CallStatus(text, false, callState);
    }

}

/*
 * Single-method callback with the Call2 and its new telecom details.
 */
package com.orange.incallui;

import android.telecom.Call;

/**
 * Told when the telecom details of a call change.
 */
public interface InCallDetailsListener {

    void onDetailsChanged(Call2 call, Call.Details details);
}

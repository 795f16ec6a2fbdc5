/*
 * Applies the verdict of CallScreeningUtils to one incoming call. A pass tells the presenter that
 * the call is checked, and a block ends the call on the telecom side.
 */
package com.orange.incallui;

import android.telecom.Call;
import android.telecom.PhoneAccountHandle;

/**
 * Answer of the screening of an incoming call that the screening service left pending: the
 * call is shown, or rejected here.
 */
class IncomingCallCheckCallback implements CallUpdateListener {
    final InCallPresenter presenter;
    final Call2 call;
    final Call telecomCall;

    IncomingCallCheckCallback(InCallPresenter presenter, Call2 call, Call telecomCall) {
        this.presenter = presenter;
        this.call = call;
        this.telecomCall = telecomCall;
    }

    @Override
    public void onCallDetailsChanged(Call.Details details, String number) {
        presenter.onIncomingCallChecked(call);
    }

    @Override
    public void onCallUpdated(Call.Details details, String comment, String number,
            PhoneAccountHandle phoneAccountHandle, String spamCategory, boolean answerAndHangUp) {
        // For an alias sphere the call is answered with its own video state and then disconnected,
        // so it ends as a hung-up call. No reject time is recorded on this path.
        if (answerAndHangUp) {
            telecomCall.answer(details.getVideoState());
            telecomCall.disconnect();
        } else {
            presenter.recordRejectTime(number);
            // The reject time is recorded first. A null comment rejects with no text message.
            telecomCall.reject(comment != null, comment);
        }
    }

    @Override
    public void onSphereChanged(String number) {
        // A sphere change counts as a pass, like a details change.
        presenter.onIncomingCallChecked(call);
    }
}

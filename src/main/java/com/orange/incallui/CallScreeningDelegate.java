/*
 * Routes call-screening callbacks to the screening service, CallManager and InCallPresenter. Each
 * call update leads to exactly one of three outcomes: the number is queued for answer-and-hang-up,
 * the call is rejected, or the number is listed as impossible to reject.
 */
package com.orange.incallui;

import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.util.Log;
import com.orange.phone.analytics.BuildConfig;

class CallScreeningDelegate implements CallUpdateListener {

    private final CallScreeningServiceImpl service;

    CallScreeningDelegate(CallScreeningServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onCallDetailsChanged(Call.Details details, String spamReason) {
        service.sendResponseToCall(details, spamReason);
    }

    @Override
    public void onCallUpdated(Call.Details details, String comment, String number, PhoneAccountHandle phoneAccountHandle, String spamCategory, boolean answerAndHangUp) {
        // The answer-and-hang-up flag is checked first, so such a number is only queued and never
        // rejected here, even when comment is null.
        if (answerAndHangUp) {
            if (BuildConfig.DEBUG)
                Log.d(CallScreeningServiceImpl.logTag, "Add number to answer and hang up list : " + number);
            CallManager.getInstance().addAnswerAndHangUpNumber(number);
        } else if(comment == null) {
            service.rejectCall(details, number, phoneAccountHandle, spamCategory);
            // The reject time is recorded after the service call and under the same number.
            InCallPresenter.getInstance().recordRejectTime(number);
        } else {
            if (BuildConfig.DEBUG)
                Log.d(CallScreeningServiceImpl.logTag, "Cannot reject call with message : " + number);
            CallManager.getInstance().addCannotRejectNumber(number);
        }
    }

    @Override
    public void onSphereChanged(String number) {
        if (BuildConfig.DEBUG) Log.d(CallScreeningServiceImpl.logTag, "cannotRespondToCall number=" + number);
        // No response is sent for the call; the number is only left pending with the presenter.
        InCallPresenter.getInstance().addPendingNumber(number);
    }
}

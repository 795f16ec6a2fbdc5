/*
 * Sends every change telecom reports for one call, from its state to its conferenceable calls, to
 * Call2.refresh on the wrapper this callback was built for. All kinds of change therefore share
 * one path into the wrapper. When telecom destroys the call, the callback only unregisters itself.
 */
package com.orange.incallui;

import android.telecom.Call;
import android.telecom.InCallService;

import java.util.List;

/**
 * Registered on the telecom call behind a {@link Call2}: every change of the telecom call
 * refreshes the wrapper.
 */
class CallCallback extends Call.Callback {
    /**
     * The wrapper handed to refresh, fixed for the life of the callback.
     */
    final Call2 call;

    CallCallback(Call2 call) {
        this.call = call;
    }

    @Override
    public void onStateChanged(Call telecomCall, int newState) {
        Call2.refresh(call);
    }

    @Override
    public void onParentChanged(Call telecomCall, Call newParent) {
        Call2.refresh(call);
    }

    @Override
    public void onChildrenChanged(Call telecomCall, List<Call> children) {
        Call2.refresh(call);
    }

    @Override
    public void onDetailsChanged(Call telecomCall, Call.Details details) {
        Call2.refresh(call);
    }

    @Override
    public void onCannedTextResponsesLoaded(Call telecomCall, List<String> cannedTextResponses) {
        Call2.refresh(call);
    }

    @Override
    public void onPostDialWait(Call telecomCall, String remainingPostDialSequence) {
        Call2.refresh(call);
    }

    @Override
    public void onVideoCallChanged(Call telecomCall, InCallService.VideoCall videoCall) {
        Call2.refresh(call);
    }

    @Override
    public void onCallDestroyed(Call telecomCall) {
        // No refresh here: the callback only detaches itself from the destroyed call.
        telecomCall.unregisterCallback(this);
    }

    @Override
    public void onConferenceableCallsChanged(Call telecomCall, List<Call> conferenceableCalls) {
        Call2.refresh(call);
    }
}

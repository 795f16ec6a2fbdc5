/*
 * Turns user actions into telecom requests. Each per-call command finds the Call2 by id in
 * CallManager, takes its telecom Call and invokes the matching method, and does nothing for an
 * unknown id. Audio, mute, the add-call dialler and the screen-visibility events need the
 * InCallService passed to setInCallService, and they do nothing after tearDown. The singleton may
 * be fetched only on the main thread.
 */
package com.orange.incallui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.util.Log;

import java.util.List;

/**
 * Sends the user's commands on a call (identified by its {@link Call2} id) to telecom, and the
 * audio commands to the bound {@link InCallService}.
 */
public final class CallController {

    private static final String TAG = "CallController";
    /**
     * Extra set to true on the dial intent that onCallButtonClicked starts.
     */
    private static final String ADD_CALL_MODE_KEY = "add_call_mode";

    private static CallController instance;

    /**
     * Set by setInCallService and cleared by tearDown. While it is null, the audio, dialler and
     * visibility methods do nothing.
     */
    private InCallService inCallService;

    private CallController() {
    }

    public static CallController getInstance() {
        // Any other thread gets IllegalStateException. This also keeps the unsynchronized lazy
        // creation below on a single thread.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException();
        }
        if (instance == null) {
            instance = new CallController();
        }
        return instance;
    }

    void setInCallService(InCallService inCallService) {
        this.inCallService = inCallService;
    }

    void tearDown() {
        inCallService = null;
    }

    private Call getTelecomCall(String callId) {
        // A null id, an id CallManager does not hold, or a wrapper with no telecom call each log a
        // warning and return null. Every caller checks for that null.
        Call2 call = callId == null ? null : CallManager.getInstance().findCall(callId);
        if (call == null || call.getCall() == null) {
            Log.w(TAG, "No call for id " + callId);
            return null;
        }
        return call.getCall();
    }

    public void answerCall(String callId) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            // Answers with the video state the call reports right now.
            call.answer(call.getDetails().getVideoState());
        }
    }

    public void rejectCall(String callId, boolean rejectWithMessage, String message) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.reject(rejectWithMessage, message);
        }
    }

    public void disconnectCall(String callId) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.disconnect();
        }
    }

    /**
     * Ends one participant of the conference.
     */
    public void endCall(String callId) {
        disconnectCall(callId);
    }

    public void holdCall(String callId) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.hold();
        }
    }

    public void unholdCall(String callId) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.unhold();
        }
    }

    /**
     * A held call is taken back before its dialpad is used.
     */
    public void onCallWaiting(String callId) {
        unholdCall(callId);
    }

    /**
     * A call that has no account to go out on is ended.
     */
    public void onOutgoingCallStarted(String callId) {
        disconnectCall(callId);
    }

    public void playDtmfTone(String callId, char digit) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.playDtmfTone(digit);
        }
    }

    public void stopDtmfTone(String callId) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.stopDtmfTone();
        }
    }

    public void mute(boolean shouldMute) {
        if (inCallService != null) {
            inCallService.setMuted(shouldMute);
        }
    }

    public void setAudioRoute(int route) {
        if (inCallService != null) {
            inCallService.setAudioRoute(route);
        }
    }

    /**
     * Merges the call with the calls it can be conferenced with.
     */
    public void merge(String callId) {
        Call call = getTelecomCall(callId);
        if (call == null) {
            return;
        }
        List<Call> conferenceable = call.getConferenceableCalls();
        // Conferencing with the first conferenceable call comes first. Only when the list is empty
        // does it use mergeConference, and only if the call has that capability; otherwise nothing
        // happens. With two conferenceable calls, the first in the list is used.
        if (!conferenceable.isEmpty()) {
            call.conference(conferenceable.get(0));
        } else if (call.getDetails().can(Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
            call.mergeConference();
        }
    }

    public void mergeToConference(String callId) {
        merge(callId);
    }

    public void swap(String callId) {
        Call call = getTelecomCall(callId);
        // Without the swap capability the request is dropped without notice.
        if (call != null && call.getDetails().can(Call.Details.CAPABILITY_SWAP_CONFERENCE)) {
            call.swapConference();
        }
    }

    /**
     * Opens the dialler to add a call to the current one.
     */
    public void onCallButtonClicked() {
        if (inCallService == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The activity is started from a service context, and Android requires a new task for
        // that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ADD_CALL_MODE_KEY, true);
        // A missing dial activity is only logged.
        try {
            inCallService.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Activity for adding calls isn't found.", e);
        }
    }

    /**
     * Answers the wait prompt of a call's post-dial digits.
     */
    public void cancelWait(String callId, boolean proceed) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.postDialContinue(proceed);
        }
    }

    public void phoneAccountSelected(String callId, PhoneAccountHandle accountHandle, boolean setDefault) {
        Call call = getTelecomCall(callId);
        if (call != null) {
            call.phoneAccountSelected(accountHandle, setDefault);
        }
    }

    /**
     * Tells the call whether its screen is shown.
     */
    public void onUiVisibilityChanged(boolean visible) {
        if (inCallService == null) {
            return;
        }
        // Every call the service holds gets the event, not just the current one, and with no
        // extras.
        for (Call call : inCallService.getCalls()) {
            call.sendCallEvent(visible ? "android.telecom.event.CALL_SCREEN_SHOWN"
                    : "android.telecom.event.CALL_SCREEN_HIDDEN", null);
        }
    }
}

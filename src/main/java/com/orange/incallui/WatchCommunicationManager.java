/*
 * Bridges phone calls and a connected watch. It pushes call states, caller details and button
 * states to the watch client, and it answers the watch's commands and queries by finding the
 * matching call in CallManager. init must run first: until then getInstance returns null, and init
 * registers for call-list changes only when a watch client was created. Hold, audio-route and mute
 * changes are posted to the main looper, and many watch events also record an analytics event. The
 * last reported state and the last caller info sent are kept so that unchanged values are not sent
 * again.
 */
package com.orange.incallui;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.common.base.Objects;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.ContactNumberListener;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.suggestedcalls.CallReminder;
import com.orange.phone.suggestedcalls.CallReminderManager;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.VersionUtils;
import com.orange.watchcommunication.WatchCallController;
import com.orange.watchcommunication.WatchComCommands;
import com.orange.watchcommunication.WatchComInitializer;
import com.orange.watchcommunication.model.WatchAnswerInfo;
import com.orange.watchcommunication.model.WatchCallerInfo;

import java.util.Arrays;
import java.util.List;
import com.orange.phone.analytics.BuildConfig;

public class WatchCommunicationManager implements WatchCallController, CallListListener, ContactNumberListener {

    private static final String logTag = WatchCommunicationManager.class.getSimpleName();

    /**
     * Set only by init and null before it.
     */
    private static WatchCommunicationManager instance;

    /**
     * Null when no watch interface could be created; every send path checks it or
     * isServiceConnected before use.
     */
    @Nullable private WatchComCommands watchClient;
    @NonNull private Context appContext;

    /**
     * Compared with equals in onNumberRemoved so that identical caller info is sent only once in a
     * row.
     */
    private WatchCallerInfo lastCallerInfo;

    /**
     * Updated by onCallListChange when it reports a change, and set to INCOMING by onIncomingCall
     * without sending anything. A later list change that also yields INCOMING therefore sends
     * nothing.
     */
    private InCallPresenter.InCallState callState = InCallPresenter.InCallState.NO_CALLS;

    private WatchCommunicationManager(Context appContext) {
        // Stores the application context, so the singleton keeps no reference to the shorter-lived
        // context passed in.
        this.appContext = appContext.getApplicationContext();
    }

    public static WatchCommunicationManager getInstance() {
        return instance;
    }

    private void initService() {
        // The client receives this object as its controller, so commands from the watch come back
        // into the WatchCallController methods below.
        watchClient = new WatchComInitializer().createWatchComInterface(this);
    }


    private boolean isServiceConnected() {
        return watchClient != null;
    }

    public static void init(Context appContext) {
        // Each call builds a new instance and a new client.
        instance = new WatchCommunicationManager(appContext);
        instance.initService();
        final boolean isConnected = instance.isServiceConnected();
        if (isConnected) {
            CallManager.getInstance().addListener(instance);
        }
        if (BuildConfig.DEBUG) {
            Log.d(logTag, "WatchComService:" + isConnected);
        }
    }

    /**
     * @return the {@link Call2} with the number <code>number</code> if it is in state 3 or 8,
     * otherwise null.
     */
    @Nullable
    private Call2 getActiveCallForNumber (String number) {
        // Lookup goes through contact ids, not an exact string match on the number.
        return getCallForNumberInStates(number, 3, 8);
    }


    /**
     * Picks one call by priority: incoming, then outgoing, then active or background, mapped to
     * INCOMING, OUTGOING or INCALL. The first non-null category decides; if its number is null the
     * method returns without checking lower categories. Example: callState INCALL plus a new
     * ringing call with a number gives newState INCOMING, so callState becomes INCOMING and the
     * watch gets INCALL to INCOMING with force false.
     */
    @Override
    public void onCallListChange(CallManager callManager) {
        if (callManager != null && isServiceConnected()) {
            final InCallPresenter.InCallState oldState = callState;
            InCallPresenter.InCallState newState;
            String number = null;

            Call2 ringingCall = callManager.getIncomingCall();
            if (ringingCall != null) {
                number = ringingCall.getNumber();
                if (number != null) {
                    newState = InCallPresenter.InCallState.INCOMING;
                } else {
                    return;
                }
            } else {
                Call2 outgoingCall = callManager.getOutgoingCall();
                if (outgoingCall != null) {
                    number = outgoingCall.getNumber();
                    if (number != null) {
                        newState = InCallPresenter.InCallState.OUTGOING;
                    } else {
                        return;
                    }
                } else {
                    Call2 activeOrBackgroundCall = callManager.getActiveOrBackgroundCall();
                    if (activeOrBackgroundCall != null) {
                        number = activeOrBackgroundCall.getNumber();
                        if (number != null) {
                            newState = InCallPresenter.InCallState.INCALL;
                        } else {
                            return;
                        }
                    } else {
                        // no incoming, outgoing or active call: NO_CALLS once no call is left at all
                        if (callManager.getFirstCall() == null) {
                            newState = InCallPresenter.InCallState.NO_CALLS;
                        } else {
                            // a call is still left, keep the current state
                            return;
                        }
                    }
                }
            }

            // Only real transitions are sent. oldState was captured before callState changes, so
            // the watch always receives the previous value.
            if (oldState != newState) {
                if (BuildConfig.DEBUG)
                    Log.d(logTag, "onCallListChange : oldState = " + callState + " -> newState = " + newState);
                callState = newState;
                // For NO_CALLS the number is still null at this point.
                sendCallStateChange(number, oldState, newState, false);
            }

        }
    }

    @Override
    public void onIncomingCall(Call2 call) {
        // Caller details reach the watch later through a ContactNumberListener callback, since
        // this object is passed as the listener; of those callbacks only onNumberRemoved sends
        // anything.
        if (BuildConfig.DEBUG) Log.d(logTag, "onIncomingCall " + call.getNumber());
        callState = InCallPresenter.InCallState.INCOMING;
        ContactCallHandler.peekInstance().requestContactInfo(call, this);
    }

    @Override
    public void onDisconnect(Call2 call) {
        if (BuildConfig.DEBUG) Log.d(logTag, "onDisconnect " + call.getNumber());
    }

    @Override
    public void activateHold(Context context, String number) {
        // Only a call matched by getActiveCallForNumber is held. Its id is read later, when
        // holdCall runs on the main thread.
        final Call2 call = getActiveCallForNumber(number);
        if (call != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> {
                CallController.getInstance().holdCall(call.getId());
            });
            // Recorded as soon as a matching call is found, before the posted hold has run.
            Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_PUTS_CALL_ON_HOLD);
        }
    }

    @Override
    public void deactivateSpeaker(Context context) {
        // Unlike activateSpeaker, switching back to the earpiece records no analytics.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() -> {
            CallController.getInstance().setAudioRoute(CallAudioState.ROUTE_EARPIECE);
        });
    }

    @Override
    public void displayContacts(Context context) {
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_DISPLAY_CONTACTS);
    }

    @UiThread
    @Override
    public void onNumberRemoved(String requestNumber, ContactDisplayData contactDisplayData) {
        // Sends caller info only when a client exists, the caller is identified and has a display
        // number, and the info differs from the last one sent.
        if (!isServiceConnected()) {
            return;
        }
        String displayNumber = contactDisplayData.getDisplayNumber();
        if (!contactDisplayData.isUnidentified() && displayNumber != null) {
            SpamStatus spamStatus = contactDisplayData.getSpamStatus();
            String formattedNumber = NumberInfoManager.getInstance(appContext)
                    .getNormalizedNumber(displayNumber).getFormattedNumber();
            // With a null spam status the info says not spam, type UNKNOWN and no user choice. The
            // unidentified flag is false because unidentified callers have already returned.
            WatchCallerInfo callerInfo = new WatchCallerInfo(formattedNumber,
                    contactDisplayData.hasReverseDirectory(), contactDisplayData.getDisplayName(),
                    spamStatus != null && spamStatus.isSpam,
                    spamStatus == null ? SpamTypeEnum.UNKNOWN : SpamTypes.parseSpamType(spamStatus.mainSpamType),
                    spamStatus != null && spamStatus.userChoice,
                    false);
            if (!callerInfo.equals(lastCallerInfo)) {
                lastCallerInfo = callerInfo;
                watchClient.sendInfoFetched(appContext, callerInfo);
            }
        }
    }

    @Override
    public boolean shouldAskForVote(Context context, String number) {
        // Returns true only when every check passes. A call must match, must not be an emergency
        // call, and its handle presentation must not be 2. Contact data must be cached and the
        // antispam service enabled. The contact must carry no info, the user must not have flagged
        // it as spam, and the number-sharing permission must be granted.
        final Call2 call = getCallForNumber(number);
        if (call == null) {
            return false;
        }

        if (call.isEmergency() || call.getHandlePresentation2() == 2) {
            return false;
        }

        ContactCallHandler contactCallHandler = ContactCallHandler.peekInstance();
        ContactDisplayData contactDisplayData = contactCallHandler.getContactInfo(call);
        if (contactDisplayData == null) {
            return false;
        }


        ServiceBase antispam = MultiServiceConfig.getInstance().antispamService;

        if (antispam == null || !antispam.isEnabled() || contactDisplayData.hasAnyInfo()) {
            return false;
        }

        SpamStatus spamStatus = contactDisplayData.getSpamStatus();

        if (spamStatus != null && spamStatus.isSpam && spamStatus.userChoice) {
            // do not ask for vote if user has already flagged it
            return false;
        }

        SendPhoneNumberPermissionManager permissionManager = SendPhoneNumberPermissionManager.getInstance(appContext);
        return permissionManager.hasPermission();

    }


    @Override
    public boolean isOnHold(String number) {
        // Only the call from getActiveOrBackgroundCall is checked, in state 8. The number is
        // compared as an exact string, unlike getCallForNumber, so a differently formatted number
        // gives false.
        Call2 activeCall = CallManager.getInstance().getActiveOrBackgroundCall();
        if (activeCall != null && activeCall.getState() == 8) {
            return number.equals(activeCall.getNumber());
        }
        return false;
    }

    @Override
    public void disconnectCall(String number) {
        // Calls in state 9 or 10, and calls without an underlying telecom Call, are skipped.
        // disconnect runs on the calling thread and is not posted.
        Call2 call = getCallForNumber(number);
        if (call != null
                && call.getState() != 9 && call.getState() != 10) {
            Call call2 = call.getCall();
            if (call2 != null) {
                // disconnect the on-line call
                call2.disconnect();
            }
        }
    }


    /**
     * Matches on contact ids from MccContactIdFactory, so two spellings of one number can match,
     * and returns the first match in CallManager order. Objects.equal treats two nulls as equal,
     * so when the lookup gives null for number, the first call whose number also gives null
     * matches.
     */
    @Nullable
    private Call2 getCallForNumber(String number) {
        CallManager cm = CallManager.getInstance();
        AbstractContactIdFactory contactIdFactory = MccContactIdFactory.getInstance(appContext);
        ContactId contactId = contactIdFactory.lookupContactId(number);
        for (Call2 call2 : cm.getCalls()) {
            ContactId other = contactIdFactory.lookupContactId(call2.getNumber());
            if (Objects.equal(contactId, other)) {
                if (BuildConfig.DEBUG) Log.d(logTag, "getCallForNumber " + contactId + " state=" + call2.getState());
                return call2;
            }
        }
        return null;
    }

    @Override
    public void displayContact(Context context) {
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_DISPLAY_CONTACT_DETAILS);
    }

    @Override
    public boolean isMuted(String number) {
        Call2 activeCall = CallManager.getInstance().getActiveOrBackgroundCall();
        // The mute flag is global, so it is tied to a number only through an exact match with the
        // active or background call.
        if (activeCall != null && AudioModeProvider.getInstance().isMuted()) {
            return number.equals(activeCall.getNumber());
        }
        return false;
    }

    @Override
    public void activateSpeaker(Context context) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() -> {
            CallController.getInstance().setAudioRoute(CallAudioState.ROUTE_SPEAKER);
        });
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_PUTS_SPEAKERS);
    }

    @Override
    public void blockCaller(Context context, String number) {
        // Blocks with cause MANUAL and a null last argument, then records analytics after the
        // request.
        BlockingDialogs.blockNumber(context, number, BlockedHelper.BlockedCause.MANUAL, null);
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_BLOCKS_NUMBER);
    }

    @Override
    public boolean isCallActive(String number) {
        // The number is matched by exact string against the active or background call; the call's
        // state is not checked.
        Call2 activeCall = CallManager.getInstance().getActiveOrBackgroundCall();
        if (activeCall == null) {
            return false;
        }
        return number.equals(activeCall.getNumber());
    }

    /**
     * When no client exists the message is dropped silently; the three button messages differ only
     * in their path string.
     */
    public void sendMuteState(boolean newMuteState) {
        if (watchClient != null) {
            watchClient.sendMessage(appContext, "/od/change_mute_btn_state", newMuteState);
        }
    }

    public void sendSpeakerState(boolean newSpeakerState) {
        if (watchClient != null) {
            watchClient.sendMessage(appContext, "/od/change_speaker_btn_state", newSpeakerState);
        }
    }

    public void sendHoldState(boolean newHoldState) {
        if (watchClient != null) {
            watchClient.sendMessage(appContext, "/od/change_hold_btn_state", newHoldState);
        }
    }

    /**
     * @param lastState last known call state.
     * @param forceWatchStateUpdate passed on to the watch together with the states
     * */
    public void sendCallStateChange(
            @Nullable String number,
            InCallPresenter.InCallState lastState,
            InCallPresenter.InCallState newState,
            boolean forceWatchStateUpdate) {
        if (BuildConfig.DEBUG) Log.d(logTag,"oldState=" + lastState + ", newState=" + newState);
        // callState is not updated here, so a direct call with forceWatchStateUpdate true does not
        // change what onCallListChange compares against.
        if (watchClient != null) {
            watchClient.sendCallState(appContext, number, lastState.toString(), newState.toString(), forceWatchStateUpdate);
        }
    }

    @Nullable
    private Call2 getCallForNumberInStates(String number, int... filter) {
        Call2 call = getCallForNumber(number);
        if (call != null) {
            int state = call.getState();
            for (int i : filter) {
                if (i == state) {
                    if (BuildConfig.DEBUG) Log.d(logTag, "getCallForNumberAndStates match for filter=" + Arrays.toString(filter));
                    return call;
                }
            }
        }
        if (BuildConfig.DEBUG) Log.d(logTag, "getCallForNumberAndStates does not match filter=" + Arrays.toString(filter));
        return null;
    }


    @Override
    public WatchCallerInfo getCallerInfo(String number) {
        // Unlike onNumberRemoved, the real unidentified flag is passed, the display number is not
        // checked for null, and lastCallerInfo is neither read nor updated.
        final Call2 call = getCallForNumberInStates(number, 4, 5, 3);
        if (call == null) {
            return null;
        }
        final ContactDisplayData contactDisplayData = ContactCallHandler.peekInstance().getContactInfo(call);
        if (contactDisplayData == null) {
            return null;
        }
        SpamStatus spamStatus = contactDisplayData.getSpamStatus();
        String formattedNumber = NumberInfoManager.getInstance(appContext).getNormalizedNumber(contactDisplayData.getDisplayNumber()).getFormattedNumber();
        return new WatchCallerInfo(formattedNumber,
                contactDisplayData.hasReverseDirectory(), contactDisplayData.getDisplayName(),
                spamStatus != null && spamStatus.isSpam,
                spamStatus == null ? SpamTypeEnum.UNKNOWN : SpamTypes.parseSpamType(spamStatus.mainSpamType),
                spamStatus != null && spamStatus.userChoice,
                contactDisplayData.isUnidentified());
    }

    @Override
    public void setReminder(Context context, String number) {
        // When stored reminders exist, only the first is updated to the current time, so a
        // repeated request updates it rather than inserting another.
        List<CallReminder> callRemindersForNumber = SuggestedCallsDbHelper.getCallsForNumber(context, number, "default");
        if (callRemindersForNumber.isEmpty()) {
            CallReminderManager.getInstance(context)
                    .insertCallReminder(context, number, null,
                            System.currentTimeMillis(), null, true, null);
        } else {
            CallReminderManager.getInstance(context)
                    .updateCallReminder(context, callRemindersForNumber.get(0),
                            System.currentTimeMillis(), null, true);
        }
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_CREATES_REMINDER);
    }

    @Override
    public void deactivateHold(Context context, String number) {
        // Same lookup as activateHold, but no analytics event is recorded.
        final Call2 call = getActiveCallForNumber(number);
        if (call != null) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() ->
                    CallController.getInstance().unholdCall(call.getId())
            );
        }
    }

    @Override
    public void setMute(Context context, boolean doMute) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() ->
                CallController.getInstance().mute(doMute)
        );
        // Only muting is tracked; unmuting records nothing.
        if (doMute) {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_PUTS_MUTE);
        }

    }

    @Override
    public void reportSpamType(Context context, SpamTypeEnum category) {
        Bundle bundle = new Bundle();
        bundle.putString("report_spam_category", category.name());
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_SENDS_REPORT, bundle);
    }

    @Override
    public void answerCall(Context context, WatchAnswerInfo watchAnswerInfo) {
        // The call is answered here only on the device and OS version checked by DeviceUtil and
        // VersionUtils, as audio-only (video state 0); otherwise this method only records
        // analytics.
        if (DeviceUtil.isSamsung() && VersionUtils.isMarshmallow()) {
            final Call2 call2 = getCallForNumber(watchAnswerInfo.getNumber());
            if (call2 != null) {
                Call call = call2.getCall();
                if (call != null) {
                    call.answer(0);
                }
            }
        }

        // The flags describe what the watch displayed and are copied into the analytics bundle.
        Bundle bundle = new Bundle();
        bundle.putBoolean("reverse_directory_info_displayed", watchAnswerInfo.isReverse());
        bundle.putBoolean("malicious_displayed", watchAnswerInfo.isMalicious());
        bundle.putBoolean("telemarketing_displayed", watchAnswerInfo.isTelemarketing());
        bundle.putBoolean("approved_displayed", watchAnswerInfo.isApproved());
        bundle.putBoolean("local_contact_displayed", watchAnswerInfo.isLocal());
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_INCOMING_CALL, bundle);
    }

    /**
     * Records analytics only; no call is rejected by this method.
     */
    @Override
    public void rejectCall(Context context) {
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_USER_REJECTS_CALL);
    }

    /**
     * Does nothing, so contact data arriving through this callback or onNumberUpdated never
     * reaches the watch.
     */
    @Override
    public void onNumberLoaded(String requestNumber, ContactDisplayData contactDisplayData) {

    }

    @Override
    public void onNumberUpdated(String requestNumber, ContactDisplayData contactDisplayData) {

    }

    @Override
    public void onCallPlaced(Context context) {
        Analytics.getInstance().trackEvent(context, CoreTag.Event.WATCH_OUTGOING_CALL);
        // Counts the call as made from this app for the default-app checks.
        DefaultAppProblemManager.getInstance(context).recordCallMadeFromApp();
    }

    /**
     * Returns true only while the speakerphone is on and the number equals the current call's
     * number exactly; with the speaker off it returns false even for that call.
     */
    @Override
    public boolean isCurrentCallNumber(String number) {
        Call2 currentCall = CallManager.getInstance().getActiveOrBackgroundCall();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (currentCall != null && audioManager != null && audioManager.isSpeakerphoneOn()) {
            return number.equals(currentCall.getNumber());
        }
        return false;
    }

    @Override
    public boolean isOverlayModeEnabled() {
        return UserSettingsManager.getInstance().isOverlayModeActivated();
    }
}

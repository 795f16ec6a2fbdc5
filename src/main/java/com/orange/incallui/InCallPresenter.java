/*
 * Follows the phone's calls and decides when the in-call screen is opened, kept or closed.
 * CallManager reports through onCallListChange, onIncomingCall and onDisconnect.
 * computeInCallState derives an InCallState, and startOrFinishUi may launch the activity or the
 * account picker, schedule a delayed close, or veto the change; the state it returns is stored and
 * sent to the registered listener sets. initialize must run before the methods that read
 * appContext, callList or the helpers it wires. attemptCleanup releases all of them once there is
 * no activity, no setup and no call, so a later use needs initialize again.
 */
package com.orange.incallui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import beep.channel.check.BeepingChannelChecker;

import com.google.common.base.Preconditions;
import com.orange.labs.dialler.R;
import com.orange.phone.account.SelectAccountActivity;
import com.orange.phone.account.SelectAccountDialogFragment;
import com.orange.phone.analytics.AbstractAnalytics;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.calllog.CallLogQueryHandler;
import com.orange.phone.calllog.CallLogSelectionListener;
import com.orange.phone.calllog.CallerNameFormatter;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.endcall.EndCallReporter;
import com.orange.phone.calllog2.ExternalProfileExtras;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.firstuse.DefaultOpeningScreenManager;
import com.orange.phone.firstuse.LaunchIconTutorial;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.multiservice.SpamStatusListener;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.settings.rating.RatingActivity;
import com.orange.phone.settings.rating.RatingPreferences;
import com.orange.phone.settings.share.ShareAppUtils;
import com.orange.phone.settings.share.ShareTheAppPrefs;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.suggestedcalls.CallReminderManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.TimeFormatUtil;
import com.orange.phone.util.UserUnlockUtils;
import com.orange.phone.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of the call state and starts or finishes the in-call UI accordingly.
 */
public class InCallPresenter implements CallListListener {

    /**
     * Read by hasNoValidAccounts when a call carries no intent extras, so the account-list lookup
     * gets null rather than failing; the shown code only reads it and never fills it.
     */
    private static final Bundle emptyBundle = new Bundle();

    /**
     * Created lazily by getInstance, whose synchronized modifier keeps two threads from each
     * building a presenter.
     */
    private static InCallPresenter instance;

    /**
     * Sets backed by ConcurrentHashMap, so a listener can be added or removed while a loop
     * iterates without a ConcurrentModificationException, and adding the same listener twice keeps
     * one entry. These listeners get onStateChange from onCallListChange.
     */
    private final Set<CallUiListener> stateListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    /**
     * Unlike the sets, a CopyOnWriteArrayList keeps duplicates and iterates over a snapshot.
     * switchInCallState notifies it with the old state, the new state and the originating call,
     * and attemptCleanup empties it.
     */
    private final List<InCallStateListener> callListListeners = new CopyOnWriteArrayList<>();
    /**
     * Notified by onCallStatusChanged with the Call2 matching a Telecom call. It is
     * package-visible so code in the same package can reach it directly.
     */
    final Set<CallStatusListener> callStatusListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    /**
     * Receives onEnabledChanged from notifyStateListeners, and attemptCleanup empties it.
     */
    private final Set<CallStateListener> phoneStateListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    /**
     * Receives onStateChanged from notifyUiVisibility. attemptCleanup leaves this set,
     * eventListeners and detailsListeners as they are, so their entries outlive a cleanup.
     */
    private final Set<CallDetailsListener> uiListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<InCallEventListener> eventListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    private final Set<InCallDetailsListener> detailsListeners = Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    /**
     * Set by initialize and set back to null by attemptCleanup. Methods that read it without a
     * check depend on initialize having run since the last cleanup.
     */
    Context appContext;
    /**
     * Set by initialize and replaced by every non-null onCallListChange argument; attemptCleanup
     * sets it to null after removing this presenter as its listener.
     */
    CallManager callList;
    /**
     * The activity registered through registerActivity. Only updateInCallActivity and
     * attemptCleanup change it.
     */
    InCallActivity inCallActivity;
    /**
     * Taken from BlockManager in initialize; onDisconnect asks it whether the normalized number is
     * blocked.
     */
    BlockManager simSelector;
    /**
     * The AudioModeProvider passed to initialize. It is only compared in the repeated-initialize
     * check and set to null on cleanup.
     */
    private AudioModeProvider statusNotifier;
    /**
     * Registered by initialize as a UI listener, a state listener and a listener of the
     * AudioModeProvider singleton; handleNoActiveCall and notifyUiVisibility ask it to refresh the
     * call notification.
     */
    private CallNotifier incomingCallHandler;
    /**
     * The ScreenWakeController from initialize, registered as a UI listener. handleNoActiveCall
     * reads its screen-off state and notifyUiVisibility forwards screen-on requests to it.
     */
    private ScreenWakeController callDisplayInfo;
    /**
     * Rebuilt on each initialize around a new CallLogQueryHandler, and registered as a UI
     * listener.
     */
    private MissedCallMarker callLogObserver;
    /**
     * Tracks the state of the in-call UI
     */
    private InCallState inCallState = InCallState.NO_CALLS;
    /**
     * True between initialize and onUiDestroyed. While true, attemptCleanup releases nothing, and
     * a second initialize only checks its arguments.
     */
    private boolean inCallSetupDone = false;
    /**
     * Set when the account picker is cancelled, and cleared again by registerActivity once an
     * activity registers.
     */
    boolean accountSelectionPending = false;
    /**
     * Added by initialize both as a state listener and as a UI listener, so it hears state changes
     * and visibility changes.
     */
    private CallAudioPresenter callAudioPresenter = new CallAudioPresenter();
    /**
     * True once a call of the current session has been connected.
     */
    private boolean connectedCallFlag = false;
    /**
     * True when the current session started with an incoming call.
     */
    private boolean incomingFlag = false;
    /**
     * Passed to the rating check in onDisconnect and reset to false after every disconnect, so it
     * covers one call only.
     */
    boolean ratingEligible = false;
    /**
     * When true and no forced timeout is configured, hideInCallUi closes the screen after 1000 ms
     * instead of 2500 or 5000.
     */
    boolean timeoutShortened = false;
    /**
     * While true, the call screen is not closed automatically.
     */
    private boolean endCallScheduledSuppressed = false;
    /**
     * Numbers whose next incoming call goes to call screening instead of the direct path. Since it
     * is a list, the same number can be added twice and each entry covers one call; null is stored
     * as an empty string.
     */
    private List<String> pendingNumbers = new ArrayList<>();
    // Track recently rejected callers to handle multiple incoming calls without ringing.
    private HashMap<String, Long> recentRejectTimes = new HashMap<>();
    /**
     * Handler() binds to the Looper of the thread that first builds the presenter, so
     * endCallRunnable runs on that thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Listener for select account actions
     */
    public final SelectAccountDialogFragment.SelectAccountListenerImpl selectAccountListener = new SelectAccountDialogFragment.SelectAccountListenerImpl() {
        /**
         * Bridges the account picker to the presenter. A chosen handle goes to onAccountSelected;
         * a cancel marks account selection pending.
         */
        @Override
        public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
            InCallPresenter.this.onAccountSelected(selectedAccountHandle);
        }

        @Override
        public void onAccountSelectionCancelled() {
            InCallPresenter.this.markAccountSelectionPending();
        }
    };
    /**
     * The same instance is posted by scheduleHideUi and removed by cancelEndCall, which is what
     * lets removeCallbacks find a pending close.
     */
    private Runnable endCallRunnable = new EndCallRunnable(this);
    /**
     * Registered on each Telecom call in onCallAdded and unregistered in updateCallLogWithAccount.
     */
    private final Call.Callback callCallback = new TelecomCallCallback(this);
    /**
     * Handed to the CallLogQueryHandler built in initialize.
     */
    private CallLogSelectionListener logCallback = new CallLogListener(this);
    private ContactCallHandler contactCallHandler;
    /**
     * Set in initialize; onDisconnect and refreshMultiServiceSpam use it to normalize numbers
     * before block and spam lookups.
     */
    private NumberInfoManager multiServiceManager;
    /**
     * Whether or not we are currently bound and waiting for Telecom to send us a new call.
     */
    private boolean boundAndWaitingForOutgoing;
    /**
     * Fetched from appContext on first use by getTelecomManager and cached after that.
     */
    private TelecomManager telecomManager;

    /**
     * Private so that getInstance is the only way to get a presenter.
     */
    private InCallPresenter() {
    }

    /**
     * Retrieves the current {@link InCallPresenter} singleton or creates a new one.
     *
     * @return The {@link InCallPresenter} instance.
     */
    public static synchronized InCallPresenter getInstance() {
        if (instance == null) {
            instance = new InCallPresenter();
        }
        return instance;
    }

    /**
     * Releases helpers, listeners and the context only when no activity is registered, setup is
     * not marked done, and the state is NO_CALLS. For example, if a call ends while the activity
     * is still open, inCallActivity is non-null and nothing is released until unregisterActivity
     * or onUiDestroyed calls here again. Each helper is first removed from the listener sets it
     * joined in initialize, so no stale listener keeps receiving events.
     */
    private void attemptCleanup() {
        boolean shouldCleanup = (inCallActivity == null) && !inCallSetupDone &&
                (inCallState == InCallState.NO_CALLS);
        String cleanupLog = "attemptCleanup? " + shouldCleanup;
        if (shouldCleanup) {
            if (contactCallHandler != null) {
                contactCallHandler.clear();
            }
            contactCallHandler = null;
            if (callDisplayInfo != null) {
                removeCallUiListener(callDisplayInfo);
                callDisplayInfo.tearDown();
            }
            callDisplayInfo = null;
            statusNotifier = null;
            if (incomingCallHandler != null) {
                removeCallUiListener(incomingCallHandler);
                // Mirrors initialize, which adds the notifier to the AudioModeProvider singleton
                // rather than to statusNotifier.
                AudioModeProvider.getInstance().removeListener(incomingCallHandler);
            }
            incomingCallHandler = null;
            if (callList != null) {
                callList.removeListener(this);
            }
            callList = null;
            if (callLogObserver != null) {
                removeCallUiListener(callLogObserver);
            }
            callLogObserver = null;
            appContext = null;
            inCallActivity = null;
            // Only these four sets are emptied; initialize adds its helpers back the next time it
            // runs.
            stateListeners.clear();
            callListListeners.clear();
            callStatusListeners.clear();
            phoneStateListeners.clear();
        }
    }

    /**
     * Runs only for a live activity. It first excludes the activity from recents, then picks the
     * close delay: 2500 ms by default, 1000 ms when timeoutShortened is set, 5000 ms while the
     * end-call buttons are visible, or the DialerTimers value when the forced-timeout preference
     * is on.
     */
    private void hideInCallUi() {
        boolean shouldHide = (inCallActivity != null) && isActivityActive();
        String hideLog = "Hide in call UI: " + shouldHide;
        if (shouldHide) {
            inCallActivity.setExcludeFromRecents(true);
            int timeout = 2500;
            // The forced-timeout preference overrides both the shortened delay and the
            // visible-buttons delay.
            if (!DialerPreferences.getInstance().isForceEnccallTimeout()) {
                if (timeoutShortened) {
                    timeout = 1000;
                } else if (inCallActivity.getCallCardFragment() != null
                        && inCallActivity.getCallCardFragment().isEndCallButtonsVisible()) {
                    timeout = 5000;
                }
            } else {
                timeout = DialerTimers.getInstance().getForceEndCallTimeout();
            }
            // scheduleHideUi may still post nothing if the close is suppressed or the activity is
            // gone.
            scheduleHideUi(timeout);
        }
    }

    /**
     * Called when the user cancels the account picker and when the state leaves
     * WAITING_FOR_ACCOUNT. It disconnects the call still waiting for an account, since that call
     * cannot be placed without one.
     */
    final void markAccountSelectionPending() {
        accountSelectionPending = true;
        if (callList != null) {
            Call2 call = callList.getWaitingForAccountCall();
            if (call != null) {
                String id = call.getId();
                CallController.getInstance().disconnectCall(id);
            }
        }
    }

    /**
     * False when there is no activity or no call card fragment yet; otherwise it reflects the
     * fragment's own visibility.
     */
    private boolean isInCallFragmentVisible() {
        if (inCallActivity == null || inCallActivity.getCallCardFragment() == null) {
            return false;
        } else {
            return inCallActivity.getCallCardFragment().isVisible();
        }
    }

    /**
     * An activity counts as active only if it exists and is neither destroyed nor finishing.
     */
    final boolean isActivityActive() {
        return inCallActivity != null && !inCallActivity.isDestroyed() && !inCallActivity.isFinishing();
    }

    /**
     * Adds the activity's own started flag to the live check, so an activity that is created but
     * not started reads as not ready.
     */
    private boolean isActivityVisibleAndReady() {
        return isActivityActive() && inCallActivity.isStarted();
    }

    /**
     * Reads the CallManager singleton rather than the callList field, and opens the picker only
     * for a waiting call that has an address URI.
     */
    private void launchSelectAccount() {
        Call2 call = CallManager.getInstance().getWaitingForAccountCall();
        if (call != null) {
            Uri handle = call.getAddressUri();
            if (handle != null) {
                Intent intent = SelectAccountActivity.createIntent(appContext, handle, call.isInner());
                appContext.startActivity(intent);
            }
        }
    }

    /**
     * Helper of startOrFinishUi for a new incoming call; a false result makes the caller keep the
     * old state. With the screen off, an incoming call and a live activity, the activity is
     * finished and false is returned. When an active call and an incoming call coexist, the
     * in-call activity is started. In every other case only the notification is refreshed. A
     * missing call list also gives false.
     */
    private boolean handleNoActiveCall() {
        if (callList == null) {
            return false;
        }
        if (callDisplayInfo.isScreenOff() && callList.getIncomingCall() != null && isActivityActive()) {
            inCallActivity.finish();
            return false;
        }
        if (callList.getActiveCall() != null && callList.getIncomingCall() != null) {
            startInCallActivity(false, false);
        } else {
            incomingCallHandler.updateNotification(callList);
        }
        return true;
    }

    /**
     * Performs one action by priority and reports true in every branch. An incoming call is
     * answered. Otherwise an active call is merged if it allows it, or else swapped. Otherwise a
     * held background call is unheld. For example, an active call with both capability bits is
     * merged and never swapped. When the active call allows neither, the code goes on to the
     * background-call step.
     */
    boolean updateIncomingCallState() {
        CallManager calls = callList;
        Call2 incomingCall = calls.getIncomingCall();
        String incomingLog = "incomingCall: " + incomingCall;
        if (incomingCall != null) {
            // The duration start is stamped at answer time, before CallController is asked to
            // answer.
            incomingCall.setDurationStart(System.currentTimeMillis());
            CallController.getInstance().answerCall(incomingCall.getId());
            return true;
        }
        Call2 activeCall = calls.getActiveCall();
        if (activeCall != null) {
            // Capabilities: 4 = merge, 8 = swap
            boolean canMerge = activeCall.hasCapability(4);
            boolean canSwap = activeCall.hasCapability(8);
            String activeLog = "activeCall: " + activeCall + ", canMerge: " + canMerge + ", canSwap: " + canSwap;
            if (canMerge) {
                CallController.getInstance().merge(activeCall.getId());
                return true;
            }
            if (canSwap) {
                CallController.getInstance().swap(activeCall.getId());
                return true;
            }
        }
        Call2 heldCall = calls.getBackgroundCall();
        if (heldCall != null) {
            // Capability 1 = hold
            boolean canHold = heldCall.hasCapability(1);
            String heldLog = "heldCall: " + heldCall + ", canHold: " + canHold;
            // State 8 = on hold
            if (heldCall.getState() == 8 && canHold) {
                CallController.getInstance().unholdCall(heldCall.getId());
            }
        }
        return true;
    }

    /**
     * Acts only when the stored state already reads NO_CALLS: it closes the UI and tries the
     * cleanup.
     */
    void onNoCalls() {
        if (inCallState == InCallState.NO_CALLS) {
            finishInCallUi();
            attemptCleanup();
        }
    }

    /**
     * Gives the status bar and the recents entry the same colour and an ongoing-call label; it
     * does nothing without an activity.
     */
    void updateTaskDescription() {
        if (inCallActivity == null) {
            return;
        }
        Resources r = inCallActivity.getResources();
        int color = r.getColor(R.color.cbg_06, null);
        inCallActivity.getWindow().setStatusBarColor(color);
        ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(
                r.getString(R.string.notification_ongoingCall_callStatus), null, color);
        inCallActivity.setTaskDescription(td);
    }

    /**
     * Lets scheduleHideUi post a close again after scheduleEndCall suppressed it.
     */
    void clearEndCallSuppressed() {
        endCallScheduledSuppressed = false;
    }

    /**
     * Clearing the setup flag removes one of attemptCleanup's three conditions, so the cleanup can
     * go ahead if there is also no activity and no call.
     */
    public void onUiDestroyed() {
        inCallSetupDone = false;
        attemptCleanup();
    }

    /**
     * Prevents the call screen from being closed automatically and cancels a pending close.
     */
    void scheduleEndCall() {
        endCallScheduledSuppressed = true;
        cancelEndCall();
    }

    /**
     * With a new activity, a disconnected call's cause is shown at once, and if there are no calls
     * the activity is finished and the method returns without notifying. If an activity was
     * already registered, the call-list refresh is skipped. With null, the old activity is
     * excluded from recents and dropped, the state is recomputed through onCallListChange, and
     * only then is cleanup tried.
     */
    private void updateInCallActivity(InCallActivity inCallActivity1) {
        boolean notifyCallListChange = true;
        boolean doAttemptCleanup = false;

        if (inCallActivity1 != null) {
            if (this.inCallActivity != null) {
                notifyCallListChange = false;
            }
            this.inCallActivity = inCallActivity1;
            inCallActivity1.setExcludeFromRecents(false);
            if (callList != null && callList.getDisconnectedCall() != null) {
                handleDisconnect(callList.getDisconnectedCall());
            }
            // A screen registered after every call is gone closes itself straight away rather than
            // showing an empty call.
            if (inCallState == InCallState.NO_CALLS) {
                finishInCallUi();
                return;
            }
        } else {
            if (this.inCallActivity != null) {
                this.inCallActivity.setExcludeFromRecents(true);
            }
            this.inCallActivity = null;
            doAttemptCleanup = true;
        }

        // The refresh runs before cleanup, so the state can reach NO_CALLS first, which
        // attemptCleanup needs.
        if (notifyCallListChange) {
            onCallListChange(callList);
        }
        if (doAttemptCleanup) {
            attemptCleanup();
        }
    }

    /**
     * Returns the outgoing call, or else the active or background call.
     */
    private Call2 getCurrentCall(Context context) {
        // Without a call list there is nothing to show; notifications are cleared here only when
        // no notifier is wired to refresh them.
        if (callList == null) {
            if (incomingCallHandler == null) {
                CallNotifier.clearAllCallNotifications(context);
            }
            return null;
        }

        // The outgoing call takes priority over an active or held call.
        Call2 currentCall = callList.getOutgoingCall();
        if (currentCall == null) {
            currentCall = callList.getActiveOrBackgroundCall();
        }
        return currentCall;
    }

    public CallManager getCallList() {
        return callList;
    }

    InCallState getInCallState() {
        return inCallState;
    }

    ScreenWakeController getCallDisplayInfo() {
        return callDisplayInfo;
    }

    TelecomManager getTelecomManager() {
        // Needs appContext, so it must be called after initialize.
        if (telecomManager == null) {
            telecomManager = (TelecomManager) appContext.getSystemService(Context.TELECOM_SERVICE);
        }
        return telecomManager;
    }

    /**
     * Used for incoming calls that pass the checks. It always asks startOrFinishUi for INCOMING,
     * whatever the computed state, then tells each call-list listener about the change with the
     * originating call and asks the call card presenter to refresh. If the previous state was
     * WAITING_FOR_ACCOUNT, the call waiting for an account is disconnected first.
     */
    private void switchInCallState(Call2 origin) {
        InCallState oldState = inCallState;
        if (oldState == InCallState.WAITING_FOR_ACCOUNT) {
            markAccountSelectionPending();
        }
        InCallState newState = startOrFinishUi(InCallState.INCOMING);
        String switchLog = "Phone switching state: " + oldState + " -> " + newState;
        inCallState = newState;
        for (InCallStateListener listener : callListListeners) {
            listener.onStateChange(oldState, inCallState, origin);
        }
        if (inCallActivity != null && inCallActivity.getCallCardFragment() != null) {
            ((CallScreenPresenter) inCallActivity.getCallCardFragment().getPresenter()).onRefreshRequested();
        }
    }

    /**
     * Reads the suggested-accounts list under the key for Android Q and later, or the older key
     * below that. The disconnect cause is overwritten only when that list is missing or empty: a
     * tel: address gets the SIM error text and any other scheme gets the generic
     * supplementary-service error.
     */
    private void setNoAccountDisconnectCause(Call2 call) {
        Bundle extras = call.getIntentExtras2();
        if (extras == null) {
            extras = new Bundle();
        }
        final String accountLabel = VersionUtils.isAtLeastQ() ?
                "android.telecom.extra.SUGGESTED_PHONE_ACCOUNTS" : "selectPhoneAccountAccounts";
        List<PhoneAccountHandle> phoneAccountHandles =
                extras.getParcelableArrayList(accountLabel);

        if (phoneAccountHandles == null || phoneAccountHandles.isEmpty()) {
            // We don't have registered accounts...
            String content;
            if ("tel".equals(call.getHandle2().getScheme())) {
                content = appContext.getString(R.string.callScreen_simError);
            } else {
                content = appContext.getString(R.string.incall_error_supp_service_unknown);
            }
            call.setDisconnectCause(
                    new DisconnectCause(DisconnectCause.ERROR, null, content,
                            content));
        }
    }

    /**
     * Starts the activity only when it is not already visible and started, a call exists and is
     * not ignored, and the state is not NO_CALLS.
     */
    private void showInCallIfActive(boolean showDialpad) {
        final Call2 call = callList.getFirstCall();
        if (!isActivityVisibleAndReady() && inCallState != InCallState.NO_CALLS && call != null
                && !call.isIgnored()) {
            startInCallActivity(showDialpad, false);
        }
    }

    /**
     * Cancels any delayed close and clears the suppression before finishing, so a later call
     * starts with auto-close allowed again.
     */
    public void finishInCallUi() {
        cancelEndCall();
        endCallScheduledSuppressed = false;
        if (inCallActivity != null) {
            inCallActivity.finish();
        }
    }

    /**
     * The first call wires the notifier, the proximity controller, the audio presenter and a
     * missed-call marker, then listens to the call list. Any later call before onUiDestroyed only
     * checks that it got the same context, call list and audio provider, and ignores the other
     * arguments. Preconditions.checkState throws IllegalStateException on a mismatch.
     */
    public void initialize(Context context, CallManager callList,
                           AudioModeProvider audioModeProvider,
                           CallNotifier incomingCallNotifier,
                           ContactCallHandler contactCallHandler,
                           ScreenWakeController proximitySensor) {
        if (inCallSetupDone) {
            Preconditions.checkState(context == appContext);
            Preconditions.checkState(callList == this.callList);
            Preconditions.checkState(audioModeProvider == statusNotifier);
            return;
        }
        Preconditions.checkNotNull(context);
        appContext = context;
        multiServiceManager = NumberInfoManager.getInstance(context);
        simSelector = BlockManager.getInstance(context);
        this.contactCallHandler = contactCallHandler;
        // A notifier left from a previous initialize is removed from both listener sets before the
        // new one is added, so it stops receiving events.
        if (incomingCallHandler != null) {
            removeCallUiListener(incomingCallHandler);
            removeInCallStateListener(incomingCallHandler);
        }
        this.incomingCallHandler = incomingCallNotifier;
        addCallUiListener(incomingCallHandler);
        addInCallStateListener(incomingCallHandler);

        AudioModeProvider.getInstance().addListener(incomingCallHandler);

        statusNotifier = audioModeProvider;

        if (callDisplayInfo != null) {
            removeCallUiListener(callDisplayInfo);
        }
        callDisplayInfo = proximitySensor;
        addCallUiListener(proximitySensor);

        addInCallStateListener(callAudioPresenter);
        addUiListener(callAudioPresenter);

        this.callList = callList;

        // The flag is set before registering with the call list, so callbacks that arrive from the
        // list find setup done.
        inCallSetupDone = true;

        callList.addListener(this);

        CallLogQueryHandler callLogQueryHandler = new CallLogQueryHandler(appContext, logCallback);
        if (callLogObserver != null) {
            removeCallUiListener(callLogObserver);
        }
        callLogObserver = new MissedCallMarker(appContext, callLogQueryHandler);
        addCallUiListener(callLogObserver);
    }

    /**
     * Only the activity that is registered can unregister itself; a stale activity that finishes
     * after a newer one registered is ignored, and null throws IllegalArgumentException.
     */
    void unregisterActivity(InCallActivity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("unregisterActivity cannot be called with null");
        }
        if (inCallActivity == null) {
            return;
        }
        if (inCallActivity != activity) {
            return;
        }
        updateInCallActivity(null);
    }

    /**
     * Marks the current outgoing, active or held call as visible or not and tells CallController;
     * it does nothing before initialize.
     */
    void setInCallVisible(boolean visible) {
        if (appContext != null) {
            Call2 activeCall = getCurrentCall(appContext);
            if (activeCall != null) {
                activeCall.setUiVisible(visible);
                CallController.getInstance().onUiVisibilityChanged(visible);
            }
        }
    }

    /**
     * Broadcasts an enabled flag to every phone-state listener.
     */
    void notifyStateListeners(boolean isEnabled) {
        for (CallStateListener listener : phoneStateListeners) {
            listener.onEnabledChanged(isEnabled);
        }
    }

    /**
     * Runs only while the activity is live and the call is disconnected. A non-emergency call
     * without a phone account gets a readable no-account cause before the activity displays it.
     */
    private void handleDisconnect(Call2 call) {
        // State 10 = disconnected
        if (isActivityActive() && call.getState() == 10) {
            // The call disconnected and we need to make sure it contains all the information so client
            // app can display the reason.
            if (call.getAccountHandle2() == null && !call.isEmergency()) {
                setNoAccountDisconnectCause(call);
            }
            inCallActivity.handleDisconnectCause(call.getDisconnectCause());
        }
    }

    /**
     * Every incoming call marks the session as incoming and re-allows auto-close. The call then
     * goes through the recent-reject check or through screening.
     */
    @Override
    public void onIncomingCall(Call2 newCall) {
        boolean showIncomingCall = true;

        incomingFlag = true;
        endCallScheduledSuppressed = false;

        String phoneNumber = newCall.getNumber();
        // Anonymous callers become an empty string, which matches how recordRejectTime and
        // addPendingNumber store null, so they share one key in both collections.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        String incomingLog = "Incoming call : " + newCall + " with number : " + phoneNumber;
        // Numbers not in pendingNumbers are checked against recent rejects and then switch state.
        // A pending number is removed, consumed once, and sent to the call screening instead.
        // Below API N every call takes the checker path. When details are null, this method does
        // not switch state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !pendingNumbers.contains(phoneNumber)) {
            if (recentRejectTimes.containsKey(phoneNumber)) {
                Long rejectTime = recentRejectTimes.get(phoneNumber);
                recentRejectTimes.remove(phoneNumber);
                // For example, a number rejected at t is rejected again silently at t+4000 ms
                // because 4000 < 10000, and its state is never switched; at t+12000 the call is
                // shown. The entry is removed in both cases, so only the next call after a reject
                // is checked.
                if (rejectTime != null && System.currentTimeMillis() - rejectTime < 10000L) {
                    Call telecomCall = newCall.getCall();
                    if (telecomCall != null) {
                        telecomCall.reject(false, "");
                        showIncomingCall = false;
                    }
                }
            }
            if (showIncomingCall) {
                switchInCallState(newCall);
            }
        } else {
            // List.remove(Object) drops a single matching entry, so each addPendingNumber covers
            // one incoming call.
            pendingNumbers.remove(phoneNumber);
            Call telecomCall = newCall.getCall();
            Call.Details details = (telecomCall != null) ? telecomCall.getDetails() : null;
            if (details != null) {
                CallScreeningUtils.screenCall(appContext, details,
                        new IncomingCallCheckCallback(this, newCall, telecomCall));
            }
        }
    }

    /**
     * Setting true while idle moves the state to OUTGOING at once, before Telecom reports the
     * call. computeInCallState keeps mapping NO_CALLS to OUTGOING while the flag stays set.
     * Setting false does not roll the state back.
     */
    void setBoundAndWaitingForOutgoing(boolean waitingForOutgoing) {
        String waitingLog = "setBoundAndWaitingForOutgoingCall: " + waitingForOutgoing;
        boundAndWaitingForOutgoing = waitingForOutgoing;
        if (boundAndWaitingForOutgoing && inCallState == InCallState.NO_CALLS) {
            inCallState = InCallState.OUTGOING;
        }
    }

    /**
     * Handles the end of one call. If it was connected, analytics are recorded. Then the
     * disconnect cause is shown. If the user is unlocked, the call is reported and at most one
     * follow-up popup is chosen. Finally the per-call flags are reset and the state is recomputed.
     * connectedCallFlag is not reset here; updateCallLogWithAccount does that.
     */
    @Override
    public void onDisconnect(Call2 call) {
        // Captured before incomingFlag is reset at the end of the method.
        final boolean isIncoming = incomingFlag;
        final String number = call.getNumber();
        final boolean isAnonymousNumber = TextUtils.isEmpty(number);
        long duration = 0;
        if (connectedCallFlag) {
            Bundle extras = new Bundle();

            // For example, a connect time of 1000 and a current time of 61000 give 60000 ms; a
            // connect time later than the current clock would give a negative value, which is
            // clamped to 0.
            duration = System.currentTimeMillis() - call.getConnectTime();
            if (duration < 0) {
                duration = 0;
            }
            String accountName = CallerNameFormatter.getDisplayName(appContext, call);

            extras.putLong("call_duration", duration);
            SphereBundles.putSphere(extras, call.getSphere());

            addProfileExtras(call, extras);

            if (!isAnonymousNumber) {
                // Only the hash of the raw number goes into the extras, never the number itself.
                extras.putInt("hash_msisdn", number.hashCode());
            }

            String terminatedLog = "Call terminated: incoming=" + isIncoming + ", duration=" + duration
                    + "ms, account=" + accountName;
            AbstractAnalytics analytics = Analytics.getInstance();
            if (isIncoming) {
                analytics.trackEvent(appContext, isAnonymousNumber ? CoreTag.Event.ANONYMOUS_INCOMING_CALL
                        : CoreTag.Event.CALL_INCOMING, extras);
            } else {
                analytics.trackEvent(appContext, CoreTag.Event.CALL_OUTGOING, extras);
                if ("888".equals(number) &&
                        "20801".equals(SimOperatorUtils.getMccMncForHandle(appContext, call.getAccountHandle2()))) {
                    Bundle voicemailCallExtras = new Bundle();
                    voicemailCallExtras.putBoolean("or_vvm_installed",
                            DeviceUtil.isPackageInstalled(appContext, "com.orange.vvm"));
                    analytics.trackEvent(appContext, CoreTag.Event.VOICEMAIL_888_CALLED, voicemailCallExtras);
                }
            }
            // Post-call dialogs and the call reminder are only handled when isUserUnlocked2
            // reports an unlocked user.
            if (UserUnlockUtils.isUserUnlocked2(appContext)) {
                if (inCallActivity != null && BeepingChannelChecker.getInstance(appContext)
                        .shouldShowDialog(appContext)) {
                    inCallActivity.showBeepingChannelDialog();
                }
                if (!isAnonymousNumber) {
                    CallReminderManager.getInstance(appContext).onCallEnded(appContext, number);
                }
            }
            Call.Details callDetails = call.getCall().getDetails();
            if (EmergencyNumbers.isEmergencyNumber(appContext, number)) {
                Analytics.getInstance().trackEvent(appContext,
                        CoreTag.Event.EMERGENCY_NUMBER_CALL_SCREEN_DISPLAYED,
                        CoreTag.getEmergencyCallTagExtras(appContext, number, callDetails.getAccountHandle()));
            }
        } else if (incomingFlag && !call.isPending()) {
            // An incoming call that never connected and is not pending gets its duration start
            // stamped at disconnect time.
            call.setDurationStart(System.currentTimeMillis());
        }

        handleDisconnect(call);

        if (UserUnlockUtils.isUserUnlocked2(appContext)) {
            // Starts true when the call screen is active. Each popup below also sets it, so only
            // the first eligible popup is shown, in the order rating, share, then default-app
            // warning.
            boolean shouldShowDialer = inCallActivity != null && inCallActivity.isUiActive();
            if (!isAnonymousNumber) {
                MultiServiceAccount normalizedNumber = multiServiceManager.getNormalizedNumber(number);
                boolean blocked = simSelector.isNumberBlocked(normalizedNumber);
                long callTimeMs = call.getConnectTime();
                long callTimeMsGmt = TimeFormatUtil.applyLocalOffset(callTimeMs);
                SimInfo simInfo =
                        SimInfo
                                .create(appContext,
                                        call.getAccountHandle2());
                // The reported cause comes from the call, except for ignored calls, which are
                // reported with cause 6 and a duration of 0.
                int causeCode = call.getDisconnectCause().getCode();
                if (call.isIgnored()) {
                    causeCode = 6; // rejected
                    duration = 0;
                }
                SpamStatus spamStatus = NumberInfoManager.getInstance(appContext)
                        .getSpamStatus(normalizedNumber);
                EndCallReporter.reportEndCall(appContext,
                        call.isActive(), number, callTimeMs, callTimeMsGmt,
                        duration, call.getDuration(), isIncoming,
                        causeCode, blocked,
                        UserSettingsManager.getInstance().isCommunityBlockingEnabled(),
                        SendPhoneNumberPermissionManager.getInstance(appContext).hasPermission(),
                        simInfo, spamStatus);
                RatingPreferences.getInstance(appContext).recordCall();
                LaunchIconTutorial.getInstance(appContext).onCallMade();
                if (!isIncoming) {
                    DefaultOpeningScreenManager.getInstance(appContext).incrementCallCount();
                }

                // Rating enabled?
                if (!shouldShowDialer
                        && RatingPreferences.getInstance(appContext)
                        .shouldRate(ratingEligible, !incomingFlag)) {
                    // Launch the rating popup
                    RatingActivity.start(appContext);
                    shouldShowDialer = true;
                }
            }

            // Share the application
            if (!shouldShowDialer && ShareTheAppPrefs.getInstance(appContext)
                    .shouldShowPopup(appContext)) {
                ShareAppUtils.showSharePopup(appContext);
                shouldShowDialer = true;
            }

            // Add warning for a not default dialer
            if (!shouldShowDialer && DefaultAppProblemManager.getInstance(appContext)
                    .shouldShowExternalCallsPopup()) {
                DefaultAppProblemManager.startExternalCallsPopup(appContext);
                shouldShowDialer = true;
            }

            // Without a connection, with no live call left and an empty number, the
            // block-anonymous dialog is offered. Otherwise the suggested-calls dialog follows a
            // connected, non-anonymous call once no call remains. Both are skipped when a popup
            // was already shown.
            if (!connectedCallFlag && inCallActivity != null && !shouldShowDialer
                    && !CallManager.getInstance().hasLiveCall()
                    && TextUtils.isEmpty(call.getNumber())) {
                inCallActivity.showBlockAnonymousCallsDialog();
            } else {
                if (connectedCallFlag && !isAnonymousNumber && inCallActivity != null && !shouldShowDialer
                        && CallManager.getInstance().getFirstCall() == null) {
                    inCallActivity.showSuggestedCallsDialog(call);
                }
            }
        }
        // Resets the per-call flags before recomputing, so the next call starts clean;
        // onCallListChange returns early if callList was already released.
        ratingEligible = false;
        incomingFlag = false;
        onCallListChange(callList);
        if (isActivityActive()) {
            if (inCallActivity != null) {
                inCallActivity.setKeepScreenOn(false);
            }
        }
    }

    /**
     * Passes the flag straight to the conference manager's visibility; nothing happens without an
     * activity.
     */
    void notifyActivityFinishing(boolean isComplex) {
        if (inCallActivity == null) {
            return;
        }
        inCallActivity.setConferenceManagerVisible(isComplex);
    }

    CallAudioPresenter getCallStateListenerSet() {
        return callAudioPresenter;
    }

    /**
     * Picks the first match in this order: incoming, waiting for an account, pending outgoing,
     * outgoing, then in call. For example, an active call plus a ringing one gives INCOMING. A
     * call list holding only a disconnected call still gives INCALL, so the screen stays up while
     * the cause is shown. The method also sets incomingFlag, and sets connectedCallFlag once an
     * active or held call is seen.
     */
    private InCallState computeInCallState(CallManager calls) {
        InCallState newState = InCallState.NO_CALLS;
        if (calls == null) {
            return newState;
        }

        if (calls.getIncomingCall() != null) {
            newState = InCallState.INCOMING;
            if (!incomingFlag) {
                incomingFlag = true;
            }
        } else if (calls.getWaitingForAccountCall() != null) {
            newState = InCallState.WAITING_FOR_ACCOUNT;
        } else if (calls.getPendingOutgoingCall() != null) {
            newState = InCallState.PENDING_OUTGOING;

        } else if (calls.getOutgoingCall() != null) {
            newState = InCallState.OUTGOING;
        } else if (calls.getActiveCall() != null || calls.getBackgroundCall() != null
                || calls.getDisconnectedCall() != null || calls.getDisconnectingCall() != null) {
            newState = InCallState.INCALL;
            if (!connectedCallFlag) {
                // A disconnected or disconnecting call alone leaves the connected flag false.
                connectedCallFlag = calls.getActiveCall() != null ?
                        true : (calls.getBackgroundCall() != null);
            }
        }

        // While the presenter is bound and waiting for Telecom's outgoing call, an empty list
        // still reads as OUTGOING.
        if (newState == InCallState.NO_CALLS && boundAndWaitingForOutgoing) {
            return InCallState.OUTGOING;
        }
        String stateLog = "getPotentialStateFromCallList() : state=" + newState + " connected="
                + connectedCallFlag;
        return newState;
    }

    void cancelEndCall() {
        // Removes only a close posted through endCallRunnable that has not run yet.
        uiHandler.removeCallbacks(endCallRunnable);
    }

    /**
     * Closes the call screen after the given delay in milliseconds, unless this is suppressed.
     */
    public void scheduleHideUi(int timeout) {
        // Any earlier close is cancelled first, so at most one close is pending and the newest
        // timeout wins.
        cancelEndCall();
        if (inCallActivity != null && !endCallScheduledSuppressed) {
            String scheduleLog = "We will end the call screen in " + timeout;
            uiHandler.postDelayed(endCallRunnable, timeout);
        }
    }

    /**
     * Clears the account-selection flag after the activity is stored.
     */
    public void registerActivity(InCallActivity inCallActivity) {
        if (inCallActivity == null) {
            throw new IllegalArgumentException("registerActivity cannot be called with null");
        }
        InCallActivity lastLivingActivity = this.inCallActivity;
        updateInCallActivity(inCallActivity);
        accountSelectionPending = false;
    }

    void updateUiForCallList(boolean showDialpad) {
        showInCallIfActive(showDialpad);
    }

    /**
     * Every added call gets the Telecom callback, but CallAddedTask runs only for four mapped
     * state values, using the application context rather than the presenter's context field.
     */
    void onCallAdded(Call telecomCall) {
        // Since a call has been added we are no longer waiting for Telecom to send us a call.
        setBoundAndWaitingForOutgoing(false);

        telecomCall.registerCallback(callCallback);
        final int state = Call2.mapTelecomState(telecomCall.getState());
        if (state == 4 || state == 5 || state == 13 || state == 6) {
            Context context = appContext.getApplicationContext();
            Call2 call = callList.getCallFromTelecomCall(telecomCall);

            new CallAddedTask(this, context, state).execute(call);
        }
    }

    public void removeInCallStateListener(InCallStateListener listener) {
        if (listener != null) {
            callListListeners.remove(listener);
        }
    }

    public void removeCallUiListener(CallUiListener listener) {
        if (listener != null) {
            stateListeners.remove(listener);
        }
    }

    /**
     * Called when a call's lifecycle ends: it unregisters the callback and resets the connected
     * flag even without call-log permission. With permission, a non-emergency call that
     * shouldNormalize accepts gets a normalize job, with the alias handle for alias spheres. The
     * missed flag is cause 5, or cause 1 with a zero connect time on an answered call; for
     * example, cause 1, connect time 0 and isAnswered true give missed = true.
     */
    @SuppressLint("missingPermission")
    void updateCallLogWithAccount(Call telecomCall, Call2 call) {
        telecomCall.unregisterCallback(callCallback);
        connectedCallFlag = false;
        if (PermissionUtils.hasCallLogPermissions(appContext)) {
            Call.Details details = telecomCall.getDetails();
            Uri handle = details.getHandle();
            String phoneNumber = handle == null ? null : handle.getSchemeSpecificPart();

            PhoneAccountHandle phoneAccountHandle = details.getAccountHandle();
            String accountLog = "updateCallLogWithAccount: number=" + phoneNumber + " accountId="
                    + (phoneAccountHandle != null ? phoneAccountHandle.getId() : "null") +
                    " disconnectCause=" + details.getDisconnectCause();
            int disconnectCause = details.getDisconnectCause().getCode();

            String sphere = call.getSphere();

            boolean isAnswered = call.isAnswered();

            if (!call.isEmergency() && NormalizeCallLogItemService.shouldNormalize(sphere, isAnswered, disconnectCause)) {
                PhoneAccountHandle normalizeHandle = SphereManager.isAlias(sphere)
                        ? AliasPhoneAccount.getAliasHandle(appContext) : phoneAccountHandle;
                // Cause 1 (error) without connect time counts like cause 5 (missed)
                boolean errorBeforeConnect = disconnectCause == 1 &&
                        details.getConnectTimeMillis() == 0L &&
                        isAnswered;
                NormalizeCallLogItemService.scheduleNormalize(appContext, phoneNumber, normalizeHandle,
                        disconnectCause == 5 || errorBeforeConnect,
                        isAnswered, sphere, call.isClickToCall(),
                        false);
            }
        }
    }

    void removeCallStatusListener(CallStatusListener listener) {
        if (listener != null) {
            callStatusListeners.remove(listener);
        }
    }

    void removeCallStateListener(CallStateListener listener) {
        if (listener != null) {
            phoneStateListeners.remove(listener);
        }
    }

    /**
     * Without a call list only the notifications are cleared. Otherwise the ringing call gets its
     * duration start stamped and its pending flag set before CallController rejects it without a
     * message.
     */
    void declineIncomingCall2(Context context) {
        String declineLog = "declineIncomingCall() : callList = " + callList;
        if (callList == null) {
            CallNotifier.clearAllCallNotifications(context);
            return;
        }

        Call2 call = callList.getIncomingCall();
        if (call != null) {
            call.setDurationStart(System.currentTimeMillis());
            call.setPendingFlag(true);
            CallController.getInstance().rejectCall(call.getId(), false, null);
        }
    }

    /**
     * Remembers when a call from the given number was rejected.
     */
    void recordRejectTime(String toNumber) {
        // Stored with the same empty-string key for null that onIncomingCall uses, which lets its
        // ten-second check find it.
        recentRejectTimes.put(toNumber == null ? "" : toNumber, System.currentTimeMillis());
    }

    /**
     * The main refresh. The state is recomputed, startOrFinishUi may veto the change by returning
     * the old state, and the result is stored. Then come a 500 ms vibration on OUTGOING→INCALL or
     * INCALL→NO_CALLS when the user enabled it, the UI listeners, and keep-screen-on for as long
     * as an active, held or outgoing call exists.
     */
    @Override
    public void onCallListChange(CallManager callList) {
        if (callList == null) {
            return;
        }
        this.callList = callList;

        InCallState newState = computeInCallState(callList);
        InCallState oldState = inCallState;
        String changeLog = "onCallListChange oldState= " + oldState + " newState=" + newState;

        newState = startOrFinishUi(newState);
        String changedLog = "onCallListChange newState changed to " + newState;
        String switchLog = "Phone switching state: " + oldState + " -> " + newState;
        inCallState = newState;
        // An incoming call that was answered now shows as active, so the call screen is brought up
        // if it is not already showing.
        if (oldState == InCallState.INCOMING && callList.getActiveCall() != null) {
            showInCallIfActive(false);
        }

        if (UserSettingsManager.getInstance().isSoundVibrateWhenAnswered() &&
                oldState == InCallState.OUTGOING && newState == InCallState.INCALL) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500L);
        }
        if (UserSettingsManager.getInstance().isSoundVibrateWhenEndCall() &&
                oldState == InCallState.INCALL && newState == InCallState.NO_CALLS) {
            Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500L);
        }
        // Listeners are not notified of an incoming call while the active call is pending
        if (newState != InCallState.INCOMING || callList.getActiveCall() == null
                || !callList.getActiveCall().isPending()) {
            for (CallUiListener listener : stateListeners) {
                String notifyLog = "Notify " + listener + " of state " + inCallState.toString();
                listener.onStateChange(oldState, inCallState, callList);
            }
        }

        if (isActivityActive()) {
            boolean showCallingScreen = callList.getActiveOrBackgroundCall() != null
                    || callList.getOutgoingCall() != null;
            inCallActivity.setKeepScreenOn(showCallingScreen);
        }
    }

    /**
     * Hangs up any active or outgoing calls.
     */
    void rejectCallFromUi(Context context) {
        // State 9 is set locally and pushed through callList.onUpdateCall, so listeners see the
        // call as disconnecting right after the disconnect request.
        Call2 call = getCurrentCall(context);
        if (call != null) {
            CallController.getInstance().disconnectCall(call.getId());
            // State 9 = disconnecting
            call.setState(9);
            callList.onUpdateCall(call);
        }
    }

    void notifyUiVisibility(boolean isVisible) {
        // Refreshes the notification, forwards the screen-on request, then tells every UI
        // listener.
        if (incomingCallHandler != null) {
            incomingCallHandler.updateNotification(callList);
        }
        if (callDisplayInfo != null) {
            callDisplayInfo.onScreenOnRequested(isVisible);
        }
        for (CallDetailsListener listener : uiListeners) {
            listener.onStateChanged(isVisible);
        }
    }

    public InCallActivity getInCallActivity() {
        return inCallActivity;
    }

    /**
     * Adds exchange extras only when contact info exists and holds a recent call; otherwise the
     * bundle is left as it was.
     */
    private void addProfileExtras(Call2 call, Bundle bundle) {
        if (contactCallHandler != null) {
            ContactDisplayData info = contactCallHandler.getContactInfo(call);
            if (info != null) {
                ExternalProfileInfo recentCallInfo = info.getRecentCall();
                if (recentCallInfo != null) {
                    ExternalProfileExtras
                            .addExchangeExtras(appContext,
                                    recentCallInfo.getContactUri(), bundle);
                }
            }
        }
    }

    public void addInCallStateListener(InCallStateListener listener) {
        // A null listener throws NullPointerException here instead of failing later inside a
        // notification loop.
        Preconditions.checkNotNull(listener);
        callListListeners.add(listener);
    }

    public void addCallUiListener(CallUiListener listener) {
        Preconditions.checkNotNull(listener);
        stateListeners.add(listener);
    }

    void addCallStatusListener(CallStatusListener listener) {
        Preconditions.checkNotNull(listener);
        callStatusListeners.add(listener);
    }

    void addCallStateListener(CallStateListener listener) {
        Preconditions.checkNotNull(listener);
        phoneStateListeners.add(listener);
    }

    /**
     * Passes the handle to CallController for the call waiting for an account. With a non-null
     * handle it also overrides the call's sphere with the sphere of that handle. Then it shows the
     * screen if needed. startOrFinishUi also calls this with the active call's handle.
     */
    private void onAccountSelected(PhoneAccountHandle phoneAccountHandle) {
        if (callList != null) {
            Call2 call = callList.getWaitingForAccountCall();
            if (call != null) {
                final String callId = call.getId();
                CallController.getInstance().phoneAccountSelected(callId, phoneAccountHandle, false);
                if (phoneAccountHandle != null) {
                    call.setSphereOverride(SphereManager.getInstance().getSphereForHandle(phoneAccountHandle).getName());
                }
                showInCallIfActive(false);
            }
        }
    }

    /**
     * Without a call list only the notifications are cleared; otherwise the ringing call is
     * answered and the in-call activity is started.
     */
    void answerIncomingCall2(Context context) {
        String answerLog = "answerIncomingCall() : callList = " + callList;
        if (callList == null) {
            CallNotifier.clearAllCallNotifications(context);
            return;
        }

        Call2 call = callList.getIncomingCall();
        if (call != null) {
            call.setDurationStart(System.currentTimeMillis());
            CallController.getInstance().answerCall(call.getId());
            startInCallActivity(false, false);
        }
    }

    /**
     * The call is rejected with a text message exactly when message is non-null. The spam refresh
     * also runs when the call has no id, and the call itself must not be null.
     */
    final void rejectCall(Context context, Call2 call,
                          String message) {
        String rejectLog = "rejectCall() : callList = " + callList;
        if (callList == null) {
            CallNotifier.clearAllCallNotifications(context);
            return;
        }

        if (call.getId() != null) {
            String rejectIdLog = "rejectCall() :id= " + call.getId() + " " + call.getNumber();
            call.setPendingFlag(true);
            call.markAnswered();
            CallController.getInstance().rejectCall(call.getId(), message != null, message);
        }
        // after rejecting the call, refresh its spam status
        refreshMultiServiceSpam(context, call);
    }

    /**
     * Requests the spam status of the call's number when the anti-spam service is enabled.
     */
    private void refreshMultiServiceSpam(Context context, Call2 call) {
        // Does nothing when no anti-spam service is configured or the service is disabled.
        ServiceBase antiSpamService = MultiServiceConfig.getInstance().antispamService;
        if (antiSpamService != null && antiSpamService.isEnabled()) {
            MultiServiceAccount normalizedNumber =
                    multiServiceManager.getNormalizedNumber(call.getNumber());
            // Skips numbers that normalize to empty. The request passes no listener, so its result
            // is not awaited here.
            if (!TextUtils.isEmpty(normalizedNumber.getNumber())) {
                NumberInfoManager.getInstance(context).getSpamStatusAsynchronously(
                        SendPhoneNumberPermissionManager.getInstance(appContext).hasPermission(),
                        normalizedNumber, (SpamStatusListener) null, SimInfo.create(context,
                                call.getAccountHandle2()), true, true);
            }
        }
    }

    /**
     * Unlike the public add methods, it has no null check.
     */
    private void addUiListener(CallDetailsListener listener) {
        uiListeners.add(listener);
    }

    /**
     * Returns the state the caller will store; returning inCallState vetoes the change. An
     * unchanged state returns at once, and a finishing or destroyed activity undoes the change.
     * Otherwise exactly one branch runs: account selection for WAITING_FOR_ACCOUNT, starting the
     * screen when showCallScreen holds, the incoming path, or hiding and cleanup for NO_CALLS.
     */
    private InCallState startOrFinishUi(InCallState newState) {
        String startLog = "startOrFinishUi: " + inCallState + " -> " + newState;

        // Just return if the state is unchanged.
        if (newState == inCallState) {
            return newState;
        }
        Call2 currentCall = (callList.getIncomingCall() != null)
                ? callList.getIncomingCall() : callList.getActiveOrBackgroundCall();

        // The ringing call is checked first, else the active or held one; an ignored or pending
        // call neither opens the incoming UI nor the call screen.
        boolean isIgnoredOrPending = currentCall != null
                && (currentCall.isIgnored() || currentCall.isPending());
        boolean startIncomingCall = InCallState.INCOMING == newState
                && !isIgnoredOrPending;
        boolean startSelectAccount = InCallState.WAITING_FOR_ACCOUNT == newState;
        boolean uiNotVisible = !isActivityVisibleAndReady() || !isInCallFragmentVisible();

        // For example, OUTGOING with the screen hidden starts it, and PENDING_OUTGOING becoming
        // INCALL with no live activity also starts it.
        boolean startCallScreen =
                (InCallState.OUTGOING == newState && uiNotVisible)
                        || (InCallState.PENDING_OUTGOING == inCallState
                        && InCallState.INCALL == newState
                        && !isActivityActive());
        // A pending outgoing call that has no valid account also opens the screen while it is
        // hidden.
        boolean showCallScreen = !isIgnoredOrPending
                && ((InCallState.PENDING_OUTGOING == newState
                && uiNotVisible && hasNoValidAccounts(callList.getPendingOutgoingCall()))
                || startCallScreen);

        // This check comes after the flags are computed but before any action, so a dying activity
        // never gets a launch or a dialog dismissal.
        if (inCallActivity != null && !isActivityActive()) {
            String undoLog = "Undo the state change: " + newState + " -> " + inCallState;
            return inCallState;
        }

        if (startSelectAccount) {
            Call2 call = callList.getActiveCall();
            if (call != null) {
                // With an active call the selection is finished with its own handle instead of
                // asking the user.
                onAccountSelected(call.getAccountHandle2());
            } else {
                launchSelectAccount();
            }
        } else if (showCallScreen) {
            startInCallActivity(false, true);
            if (isActivityActive()) {
                inCallActivity.dismissDialogs();
            }
        } else if (startIncomingCall) {
            if (isActivityActive()) {
                inCallActivity.dismissDialogs();
            }
            // A false result from handleNoActiveCall keeps the previous state stored.
            if (!handleNoActiveCall()) {
                return inCallState;
            }
        } else if (newState == InCallState.NO_CALLS) {
            hideInCallUi();
            attemptCleanup();
        }
        return newState;
    }

    /**
     * True only for a non-emergency call that has no account handle and no suggested accounts in
     * its extras; null and emergency calls give false.
     */
    static boolean hasNoValidAccounts(Call2 call) {
        if (call != null && !call.isEmergency()) {
            Bundle extras = call.getIntentExtras2();
            if (extras == null) {
                extras = emptyBundle;
            }
            final String allAccountsLabel = VersionUtils.isAtLeastQ() ?
                    "android.telecom.extra.SUGGESTED_PHONE_ACCOUNTS" : "selectPhoneAccountAccounts";
            List<PhoneAccountHandle> phoneAccountHandles =
                    extras.getParcelableArrayList(allAccountsLabel);
            boolean noAccountSet = call.getAccountHandle2() == null;
            if (noAccountSet && (phoneAccountHandles == null || phoneAccountHandles.isEmpty())) {
                String noAccountLog = "No valid accounts for call " + call;
                return true;
            }
        }
        return false;
    }

    private void startInCallActivity(boolean showDialpad, boolean newOutgoingCall) {
        // Uses appContext, so it needs initialize to have run.
        Intent intent = InCallActivity.createIntent(appContext, showDialpad, newOutgoingCall);
        appContext.startActivity(intent);
    }

    /**
     * Acts only when no activity is registered yet and the intent carries outgoing-call extras
     * without an account list. It marks the presenter as waiting for Telecom's outgoing call, so
     * the state reads OUTGOING, and opens the screen ahead of the call.
     */
    void handleOutgoingCallIntent(Context context, Intent intent) {
        if (intent == null || inCallActivity != null || context == null) {
            return;
        }

        Bundle outgoingCallExtras = intent.getBundleExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS);
        if (outgoingCallExtras == null) {
            return;
        }

        if (outgoingCallExtras.containsKey(VersionUtils.isAtLeastQ() ?
                "android.telecom.extra.SUGGESTED_PHONE_ACCOUNTS" : "selectPhoneAccountAccounts")) {
            return;
        }

        setBoundAndWaitingForOutgoing(true);
        context.startActivity(InCallActivity.createIntent(context, false, true));
    }

    void addPendingNumber(String toNumber) {
        // Null is stored as an empty string to match the lookup in onIncomingCall.
        pendingNumbers.add(toNumber == null ? "" : toNumber);
    }


    public void addInCallEventListener(InCallEventListener listener) {
        Preconditions.checkNotNull(listener);
        eventListeners.add(listener);
    }

    public void removeInCallEventListener(InCallEventListener listener) {
        if (listener != null) {
            eventListeners.remove(listener);
        }
    }

    public void addInCallDetailsListener(InCallDetailsListener listener) {
        Preconditions.checkNotNull(listener);
        detailsListeners.add(listener);
    }

    public void removeInCallDetailsListener(InCallDetailsListener listener) {
        if (listener != null) {
            detailsListeners.remove(listener);
        }
    }

    /**
     * A tap on the call screen asks its parts to show their call again.
     */
    void onCallScreenTapped() {
        // Each event listener gets a refresh request.
        for (InCallEventListener listener : eventListeners) {
            listener.onRefreshRequested();
        }
    }

    /**
     * Telecom changed the details of a call of the list.
     */
    void onDetailsChanged(Call telecomCall, Call.Details details) {
        // Ignored when there is no call list or the Telecom call is not in it.
        Call2 call = callList == null ? null : callList.getCallFromTelecomCall(telecomCall);
        if (call == null) {
            return;
        }
        for (InCallDetailsListener listener : detailsListeners) {
            listener.onDetailsChanged(call, details);
        }
    }

    /**
     * Telecom changed the state of a call of the list.
     */
    void onCallStatusChanged(Call telecomCall) {
        // Ignored when there is no call list or the Telecom call is not in it; otherwise every
        // status listener gets the matching Call2.
        Call2 call = callList == null ? null : callList.getCallFromTelecomCall(telecomCall);
        if (call == null) {
            return;
        }
        for (CallStatusListener listener : callStatusListeners) {
            listener.onCallStatusChanged(call);
        }
    }

    /**
     * The screening let the incoming call through: it is shown.
     */
    void onIncomingCallChecked(Call2 call) {
        // Goes through the same switch to INCOMING as a call that skips screening.
        switchInCallState(call);
    }

    /**
     * The call waits for the user before it dials the rest of its digits.
     */
    void onPostDialWait(Call telecomCall, String remainingPostDialSequence) {
        // Passes the remaining post-dial digits to the activity; it does nothing without a
        // matching call or an activity.
        Call2 call = callList == null ? null : callList.getCallFromTelecomCall(telecomCall);
        if (call != null && inCallActivity != null) {
            inCallActivity.showPostCharWait(call.getId(), remainingPostDialSequence);
        }
    }

    /**
     * The states that computeInCallState can return; only INCOMING, OUTGOING and INCALL count as
     * active.
     */
    public enum InCallState {
        NO_CALLS,
        INCOMING,
        INCALL,
        WAITING_FOR_ACCOUNT,
        PENDING_OUTGOING,
        OUTGOING;

        public boolean isActive() {
            return this == INCOMING || this == OUTGOING || this == INCALL;
        }

        public boolean isIncoming() {
            return this == INCOMING;
        }
    }
}

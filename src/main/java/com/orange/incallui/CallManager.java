/*
 * Keeps the one registry of calls. Each telecom Call is wrapped once in a Call2 and indexed both
 * by the telecom object and by id, and the state getters search the id map in insertion order.
 * Changes come in through addCall, onUpdate, onDisconnect and removeCall. They go out to two kinds
 * of listener: list listeners for the whole set of calls and per-id update listeners. An ended
 * call stays in the id map while a delayed timeout message is pending, and it leaves through
 * onDisconnectTimeout.
 */
package com.orange.incallui;

import android.os.Message;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the calls that telecom hands to the in-call service, each wrapped in a {@link Call2},
 * and tells its listeners when a call comes in, changes or goes away.
 */
public class CallManager {

    /**
     * The what code of the delayed disconnect message. removeCall and clear cancel messages by
     * this code.
     */
    private static final int EVENT_DISCONNECTED_TIMEOUT = 1;
    /**
     * How long an ended call stays listed, chosen by getDelayForDisconnect from its disconnect
     * cause.
     */
    private static final long DISCONNECTED_CALL_SHORT_TIMEOUT_MS = 200;
    private static final long DISCONNECTED_CALL_MEDIUM_TIMEOUT_MS = 2000;
    private static final long DISCONNECTED_CALL_LONG_TIMEOUT_MS = 5000;

    private static CallManager instance;

    /**
     * Told of the changes of one call.
     */
    public interface CallUpdateListener {

        void onCallChanged(Call2 call);

        void onRefreshPrimaryDisplay();

        void onSphereIdChange(Call2 call, String number, String sphereId, boolean isAliasChanged,
                boolean isClickToCall);
    }

    /**
     * Insertion-ordered, so when several calls share a state the getters return the one added
     * first. Putting an id again keeps its original position.
     */
    private final Map<String, Call2> callById = new LinkedHashMap<>();
    /**
     * Filled as soon as telecom hands over a call, even when the call is never put in the id map.
     */
    private final Map<Call, Call2> callByTelecomCall = new HashMap<>();
    /**
     * Backed by a concurrent map, so a listener can add or remove listeners while being notified
     * without breaking the loop.
     */
    private final Set<CallListListener> listeners =
            Collections.newSetFromMap(new ConcurrentHashMap<>(8, 0.9f, 1));
    /**
     * Lists are copy-on-write, so a listener can remove itself during notification. The whole
     * entry goes when the call is dropped.
     */
    private final Map<String, List<CallUpdateListener>> callUpdateListeners = new HashMap<>();
    /**
     * Ended calls whose timeout message is already queued, so later updates do not queue a second
     * one.
     */
    private final Set<Call2> pendingDisconnectCalls = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Numbers that the screening asked to answer and hang up at once. */
    private final Set<String> answerAndHangUpNumbers = new HashSet<>();
    /** Numbers that the screening could not reject itself: they are rejected on arrival. */
    private final Set<String> cannotRejectNumbers = new HashSet<>();
    /**
     * Delayed messages carry the call as their object.
     */
    private final DisconnectTimeoutHandler handler = new DisconnectTimeoutHandler(this);

    protected CallManager() {
    }

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    /**
     * Wraps a call that telecom added and tells the listeners: an incoming call as such, any
     * other call as a change of the list.
     */
    void addCall(InCallService service, Call telecomCall) {
        Call2 call = new Call2(telecomCall);
        callByTelecomCall.put(telecomCall, call);
        String number = call.getNumber();
        // These are the two states getIncomingCall searches for. The call is stored in the id map
        // before the screening checks, because CallController finds calls by id to answer, end or
        // reject them.
        if (call.getState() == 4 || call.getState() == 5) {
            updateCallInMap(call);
            // remove both tests and uses up the entry, so each stored number applies to one
            // incoming call only.
            if (number != null && answerAndHangUpNumbers.remove(number)) {
                CallController.getInstance().answerCall(call.getId());
                // Answer and disconnect are sent back to back, and no listener hears of this call
                // here.
                CallController.getInstance().disconnectCall(call.getId());
                return;
            }
            if (number != null && cannotRejectNumbers.remove(number)) {
                // The screening could not reject it: the call is rejected here instead.
                CallController.getInstance().rejectCall(call.getId(), false, null);
                return;
            }
            // Incoming calls reach list listeners only through onIncomingCall, not
            // onCallListChange.
            for (CallListListener listener : listeners) {
                listener.onIncomingCall(call);
            }
        } else {
            // A call in any other state is stored and announced as an ordinary update.
            onUpdate(call);
        }
    }

    void removeCall(Call telecomCall) {
        Call2 call = callByTelecomCall.remove(telecomCall);
        // Calls already gone from the id map, by timeout or clear, are ignored here.
        if (call != null && callById.containsKey(call.getId())) {
            // Telecom is done with the call: it is dropped without waiting for the timeout.
            handler.removeMessages(EVENT_DISCONNECTED_TIMEOUT, call);
            // The wrapper is left in the state getDisconnectedCall searches for before it is
            // dropped.
            if (call.getState() != 10) {
                call.setState(10);
            }
            onDisconnectTimeout(call);
        }
    }

    public Call2 findCall(String callId) {
        return callById.get(callId);
    }

    public Call2 findCall(Call telecomCall) {
        return callByTelecomCall.get(telecomCall);
    }

    Call2 getCallFromTelecomCall(Call telecomCall) {
        return findCall(telecomCall);
    }

    public List<Call2> getCalls() {
        // A copy, so callers can keep or iterate it while calls are added and removed.
        return new ArrayList<>(callById.values());
    }

    public void addListener(CallListListener listener) {
        if (listener != null) {
            listeners.add(listener);
            // Catches the listener up with the calls already there.
            listener.onCallListChange(this);
        }
    }

    public void removeListener(CallListListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void addCallUpdateListener(String callId, CallUpdateListener listener) {
        List<CallUpdateListener> list = callUpdateListeners.get(callId);
        if (list == null) {
            // Created on the first listener for an id.
            list = new CopyOnWriteArrayList<>();
            callUpdateListeners.put(callId, list);
        }
        list.add(listener);
    }

    public void removeCallUpdateListener(String callId, CallUpdateListener listener) {
        List<CallUpdateListener> list = callUpdateListeners.get(callId);
        if (list != null) {
            list.remove(listener);
        }
    }

    private List<CallUpdateListener> getCallUpdateListeners(Call2 call) {
        List<CallUpdateListener> list = callUpdateListeners.get(call.getId());
        // An unknown id gives an empty list, so the notification loops need no null check.
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * A change of the call: its own listeners first, then the list listeners.
     */
    void onUpdate(Call2 call) {
        onUpdateCall(call);
        notifyListenersOfChange();
    }

    void onUpdateCall(Call2 call) {
        // Update listeners hear only when the map accepted the call. An ended call that was never
        // stored is not announced.
        if (updateCallInMap(call)) {
            notifyCallUpdated(call);
        }
    }

    /**
     * Tells the call's own listeners that it changed.
     */
    void notifyCallUpdated(Call2 call) {
        for (CallUpdateListener listener : getCallUpdateListeners(call)) {
            listener.onCallChanged(call);
        }
    }

    /**
     * The call has ended: listeners are told, and it stays in the list for a while so that its
     * end shows on the screen.
     */
    void onDisconnect(Call2 call) {
        // A call already dropped from the map gives false here, so its end is not announced again.
        if (updateCallInMap(call)) {
            notifyCallUpdated(call);
            for (CallListListener listener : listeners) {
                listener.onDisconnect(call);
            }
            notifyListenersOfChange();
        }
    }

    void onDisconnectTimeout(Call2 call) {
        pendingDisconnectCalls.remove(call);
        // Only a call still in the map leads to cleanup and a list notification. A second call for
        // the same call does nothing more.
        if (callById.remove(call.getId()) != null) {
            // Its update listeners go with it, so none are kept for a call that is no longer
            // listed.
            callUpdateListeners.remove(call.getId());
            notifyListenersOfChange();
        }
    }

    void onSphereChanged(Call2 call, String oldSphere, String newSphere, boolean isCallerChanged,
            boolean isClickToCall) {
        for (CallUpdateListener listener : getCallUpdateListeners(call)) {
            // The number passed on is read from the call at the moment of notification.
            listener.onSphereIdChange(call, call.getNumber(), newSphere, isCallerChanged, isClickToCall);
        }
    }

    void onChildAddressChanged(Call2 call) {
        for (CallUpdateListener listener : getCallUpdateListeners(call)) {
            listener.onRefreshPrimaryDisplay();
        }
    }

    void onLastForwardedNumberChanged(Call2 call) {
        for (CallUpdateListener listener : getCallUpdateListeners(call)) {
            listener.onRefreshPrimaryDisplay();
        }
    }

    private void notifyListenersOfChange() {
        for (CallListListener listener : listeners) {
            listener.onCallListChange(this);
        }
    }

    /**
     * Returns true when the list changed. A disconnected call is kept until its timeout.
     */
    private boolean updateCallInMap(Call2 call) {
        if (call == null) {
            return false;
        }
        // This is the state getDisconnectedCall searches for. The call stays in the map and its
        // removal is scheduled.
        if (call.getState() == 10) {
            // A call that ends before it was ever stored is not added, so onDisconnect and
            // onUpdateCall report no change.
            if (!callById.containsKey(call.getId())) {
                return false;
            }
            // For example, three updates after a local hang-up queue a single message 2000 ms
            // ahead. The delay from the first update is the one used.
            if (!pendingDisconnectCalls.contains(call)) {
                pendingDisconnectCalls.add(call);
                Message msg = handler.obtainMessage(EVENT_DISCONNECTED_TIMEOUT, call);
                handler.sendMessageDelayed(msg, getDelayForDisconnect(call));
            }
            callById.put(call.getId(), call);
            return true;
        }
        callById.put(call.getId(), call);
        return true;
    }

    private static long getDelayForDisconnect(Call2 call) {
        // A missing cause waits the longest, 5000 ms.
        DisconnectCause cause = call.getDisconnectCause();
        if (cause == null) {
            return DISCONNECTED_CALL_LONG_TIMEOUT_MS;
        }
        switch (cause.getCode()) {
            // Local and remote hang-ups and errors wait 2000 ms. Rejected, missed and cancelled
            // calls wait 200 ms, and any other code waits 5000 ms.
            case DisconnectCause.LOCAL:
                return DISCONNECTED_CALL_MEDIUM_TIMEOUT_MS;
            case DisconnectCause.REMOTE:
            case DisconnectCause.ERROR:
                return DISCONNECTED_CALL_MEDIUM_TIMEOUT_MS;
            case DisconnectCause.REJECTED:
            case DisconnectCause.MISSED:
            case DisconnectCause.CANCELED:
                return DISCONNECTED_CALL_SHORT_TIMEOUT_MS;
            default:
                return DISCONNECTED_CALL_LONG_TIMEOUT_MS;
        }
    }

    /**
     * Drops every call, for when the in-call service is unbound.
     */
    void clear() {
        // Every pending timeout message is cancelled first, so none is left queued for a call that
        // is no longer in the maps.
        handler.removeMessages(EVENT_DISCONNECTED_TIMEOUT);
        callById.clear();
        callByTelecomCall.clear();
        callUpdateListeners.clear();
        pendingDisconnectCalls.clear();
        answerAndHangUpNumbers.clear();
        cannotRejectNumbers.clear();
        // List listeners are told once, so they show no calls.
        notifyListenersOfChange();
    }

    void addAnswerAndHangUpNumber(String number) {
        answerAndHangUpNumbers.add(number);
    }

    void addCannotRejectNumber(String number) {
        cannotRejectNumbers.add(number);
    }

    /**
     * Forgets the call that waits for its outgoing account, once its screen is gone.
     */
    void clearPendingOutgoing() {
        // The call is dropped at once instead of through the timeout. Its callByTelecomCall entry
        // stays until removeCall.
        Call2 call = getPendingOutgoingCall();
        if (call != null) {
            call.setState(10);
            onDisconnectTimeout(call);
        }
    }

    private Call2 getCallWithState(int state) {
        // Scans in insertion order and returns the first match, or null.
        for (Call2 call : callById.values()) {
            if (call.getState() == state) {
                return call;
            }
        }
        return null;
    }

    public Call2 getIncomingCall() {
        // The first incoming state is searched across all calls before the second.
        Call2 call = getCallWithState(4);
        if (call == null) {
            call = getCallWithState(5);
        }
        return call;
    }

    public Call2 getOutgoingCall() {
        Call2 call = getCallWithState(6);
        if (call == null) {
            call = getCallWithState(7);
        }
        return call;
    }

    public Call2 getPendingOutgoingCall() {
        return getCallWithState(13);
    }

    public Call2 getWaitingForAccountCall() {
        return getCallWithState(12);
    }

    public Call2 getActiveCall() {
        return getCallWithState(3);
    }

    public Call2 getBackgroundCall() {
        return getCallWithState(8);
    }

    public Call2 getDisconnectedCall() {
        return getCallWithState(10);
    }

    public Call2 getDisconnectingCall() {
        return getCallWithState(9);
    }

    public Call2 getActiveOrBackgroundCall() {
        Call2 call = getActiveCall();
        if (call == null) {
            call = getBackgroundCall();
        }
        return call;
    }

    /**
     * The call the user deals with now: the ringing one, else the one going out, else the
     * active or held one.
     */
    public Call2 getCurrentCall() {
        Call2 call = getIncomingCall();
        if (call == null) {
            call = getOutgoingCall();
        }
        if (call == null) {
            call = getPendingOutgoingCall();
        }
        if (call == null) {
            call = getActiveOrBackgroundCall();
        }
        return call;
    }

    /**
     * The call in the foreground: active, else going out, else ringing.
     */
    public Call2 getForegroundCall() {
        Call2 call = getActiveCall();
        if (call == null) {
            call = getOutgoingCall();
        }
        if (call == null) {
            call = getIncomingCall();
        }
        return call;
    }

    /**
     * The call that a call screen shows first: going out, else active or held, else ringing.
     */
    public Call2 getPrimaryCall() {
        Call2 call = getOutgoingCall();
        if (call == null) {
            call = getActiveOrBackgroundCall();
        }
        if (call == null) {
            call = getIncomingCall();
        }
        return call;
    }

    public Call2 getFirstCall() {
        // The widest search. Unlike getCurrentCall, it also falls back to a disconnecting call and
        // then to a disconnected one.
        Call2 result = getIncomingCall();
        if (result == null) {
            result = getPendingOutgoingCall();
        }
        if (result == null) {
            result = getOutgoingCall();
        }
        if (result == null) {
            result = getActiveOrBackgroundCall();
        }
        if (result == null) {
            result = getDisconnectingCall();
        }
        if (result == null) {
            result = getDisconnectedCall();
        }
        return result;
    }

    public boolean hasLiveCall() {
        Call2 call = getFirstCall();
        // Works by identity. getFirstCall falls back to a disconnecting or disconnected call only
        // when no other call exists, so a lone ended call gives false.
        return call != null && call != getDisconnectingCall() && call != getDisconnectedCall();
    }

    public boolean hasActiveCall() {
        // Ringing calls and calls waiting for an account do not count.
        return getActiveOrBackgroundCall() != null || getOutgoingCall() != null
                || getPendingOutgoingCall() != null;
    }

    public PhoneAccountHandle getActiveCallAccount() {
        Call2 call = getActiveOrBackgroundCall();
        return call == null ? null : call.getAccountHandle2();
    }
}

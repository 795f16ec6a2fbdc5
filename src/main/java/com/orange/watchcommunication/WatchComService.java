/*
 * Bridges the phone's call handling and a paired watch over the Wearable data layer. Incoming
 * watch messages reach onMessageReceived, which dispatches on the path, calls the static
 * WatchCallController and replies to the sending node. That controller must be set through
 * initWatchCallInterface before messages arrive, since the handlers call it without a null check.
 * Outgoing notices arrive as start intents in onStartCommand and are wrapped in a WatchComListener
 * for requestNodeId, which calls onMessage with a nearby node id or onReady when there is none.
 * callStartTime links the two directions: a change to INCALL sets it and the in-call query reads
 * it.
 */
package com.orange.watchcommunication;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.util.SimInfo;
import com.orange.watchcommunication.model.WatchAnswerInfo;
import com.orange.watchcommunication.model.WatchCallStatus;
import com.orange.watchcommunication.model.WatchCallerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android Wear service. This service manages the communication from and to
 * the paired wear device.
 */
public class WatchComService extends WearableListenerService {

    private static final String LOG_TAG = WatchComService.class.getSimpleName();

    /**
     * Held per service instance and set only on a change to INCALL; /odw/is_in_call reports the
     * current time minus this value.
     */
    private long callStartTime;

    static String getTag() { return LOG_TAG; }

    /**
     * Static so it survives service instances being created and destroyed; only
     * initWatchCallInterface sets it.
     */
    private static WatchCallController mCallListener;

    /** The running service, so that it can be stopped once nothing is left to send. */
    private static WatchComService sInstance;

    /**
     * Raw map from vote paths to the vote codes passed to reportSpam, which unboxes them; for
     * example, /odw/vote_telemarketing yields 1. The keys must match the vote case labels in
     * onMessageReceived, or get returns null and the cast throws.
     */
    private static Map sVoteCodes = new HashMap();

    static {
        sVoteCodes.put("/odw/vote_malicious", 0);
        sVoteCodes.put("/odw/vote_telemarketing", 1);
        sVoteCodes.put("/odw/vote_approved", 2);
    }

    /**
     * Returns null both for a missing payload and for one that decodes to an empty string, so
     * callers test only for null. Decoding uses the default charset, the same one getBytes uses in
     * sendMessageToWatch.
     */
    private String readMessageText(MessageEvent event) {
        byte[] payload = event.getData();
        if (payload == null) {
            return null;
        }
        String msg = new String(payload);
        return TextUtils.isEmpty(msg) ? null : msg;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded so the static stop method can reach the running service.
        sInstance = this;
    }

    @Override
    public void onDestroy() {
        // Cleared first so that stop no longer finds this instance once teardown has begun.
        sInstance = null;
        super.onDestroy();
    }

    /**
     * Stops the running service, if any.
     */
    static void stop() {
        // Does nothing when no instance is running.
        if (sInstance != null) {
            sInstance.stopSelf();
        }
    }

    /**
     * Each call creates a new WatchComIntentSender; nothing is cached here.
     */
    public static WatchComCommands getWatchComServiceInterface() {
        return new WatchComIntentSender();
    }

    public static void initWatchCallInterface(WatchCallController callListener) {
        mCallListener = callListener;
    }

    public void sendBooleanToWatch(String path, boolean value, String nodeId) {
        // The value travels as the text true or false.
        sendMessageToWatch(nodeId, path, Boolean.toString(value));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because of START_NOT_STICKY, the system does not restart the service with a null intent,
        // so the intent is used without a check. An action that matches no case is ignored.
        String intentAction = intent.getAction();

        if (intentAction != null) {
            switch (intentAction) {
                case "info_fetched_action":
                    // The extra must be a WatchCallerInfo; if the extra is absent, nothing is
                    // sent.
                    WatchCallerInfo watchCallerInfo = (WatchCallerInfo) intent.getSerializableExtra("info_fetched_param");
                    if (watchCallerInfo != null) {
                        sendFetchedCallerInfo(watchCallerInfo);
                    }
                    break;

                case "call_state_changed":
                    String number = intent.getStringExtra("number");
                    String oldState = intent.getStringExtra("oldState");
                    String newState = intent.getStringExtra("newState");
                    boolean isOverlayMode = intent.getBooleanExtra("isOverlayMode", false);
                    // Both states are required because notifyWatchOfCallStateChange switches on
                    // newState and compares oldState; number may be null and is passed through as
                    // is.
                    if (oldState != null && newState != null) {
                        notifyCallStateChanged(number, oldState, newState, isOverlayMode);
                    }
                    break;

                case "send_message_to_watch":
                    String path = intent.getStringExtra("path");
                    // An absent content extra counts as false.
                    boolean message = intent.getBooleanExtra("message_content", false);
                    if (path != null) {
                        requestNodeId(this, new WatchMessageSender(this, path, message));
                    }
                    break;

                default:

                    break;
            }
        }
        return Service.START_NOT_STICKY;
    }
    
    /**
     * Parses the payload as JSON. A missing payload and malformed JSON both give null, which makes
     * /odw/answer do nothing.
     */
    private WatchAnswerInfo readAnswerInfo(MessageEvent event) {
        byte[] payload = event.getData();
        if (payload == null) {
            return null;
        }
        String msg = new String(payload);
        try {
            WatchAnswerInfo info = WatchAnswerInfo.fromJson(msg);
            return info;
        } catch (JSONException exc) {
            return null;
        }
    }
    
    private void sendFetchedCallerInfo(WatchCallerInfo watchCallerInfo) {
        // The target node is looked up afresh, so the info goes to the first nearby node rather
        // than to any particular sender.
        requestNodeId(this, new CallerInfoSender(this, watchCallerInfo));
    }

    public void sendCallerInfoToWatch(WatchCallerInfo watchCallerInfo, String nodeId) {
        // Caller info goes out as a data item under /od/caller_info rather than as a message.
        PutDataMapRequest payloadBuilder = PutDataMapRequest.create("/od/caller_info");
        DataMap dataBuilder = payloadBuilder.getDataMap();

        JSONObject jsonCallerInfo = watchCallerInfo.toJson();
        if (jsonCallerInfo != null) {
            dataBuilder.putString("caller", jsonCallerInfo.toString());
            // The timestamp makes every put differ, so the data layer reports a change even when
            // the same caller info is sent twice.
            dataBuilder.putLong("time", System.currentTimeMillis());

            PutDataRequest request = payloadBuilder.asPutDataRequest();
            // Urgent requests are synced right away instead of being batched.
            request.setUrgent();

            Wearable.getDataClient(this).putDataItem(request)
                    .addOnFailureListener((OnFailureListener) exception -> {
                    });
        }
    }

    private void notifyCallStateChanged(String number, String oldState, String newState, boolean isOverlayMode) {
        requestNodeId(this, new CallStateNotifier(this, number, oldState, newState, isOverlayMode));
    }

    /**
     * Any change to INCALL restarts the call timer and then, checked in this order, sends
     * call_answered_overlay_mode in overlay mode, call_answered when the old state was OUTGOING,
     * and call_answered_from_phone otherwise. NO_CALLS sends call_disconnected, and any other new
     * state sends nothing. For example, OUTGOING to INCALL outside overlay mode sends
     * /od/call_answered. newState must not be null, because a string switch on null throws.
     */
    public void notifyWatchOfCallStateChange(String callerId, String oldState,
                                              String newState, boolean isOverlayMode, String nodeId) {
        switch (newState) {
            case "INCALL":
                callStartTime = System.currentTimeMillis();
                if (isOverlayMode) {
                    sendCallAnsweredFromOverlayMode(callerId, nodeId);
                } else if ("OUTGOING".equals(oldState)) {
                    sendCallAnswered(callerId, nodeId);
                } else {
                    sendCallAnsweredIncoming(callerId, nodeId);
                }
                break;
            case "NO_CALLS":
                sendCallDisconnected(callerId, nodeId);
                break;
            default:
                // not handled
                break;
        }

    }

    private void sendCallAnswered(String callerId, String nodeId) {
        sendMessageToWatch(nodeId, "/od/call_answered", callerId);
    }

    private void sendCallAnsweredFromOverlayMode(String callerId, String nodeId) {
        sendMessageToWatch(nodeId, "/od/call_answered_overlay_mode", callerId);
    }

    private void sendCallAnsweredIncoming(String callerId, String nodeId) {
        sendMessageToWatch(nodeId, "/od/call_answered_from_phone", callerId);
    }

    private void sendCallDisconnected(String callerId, String nodeId) {
        sendMessageToWatch(nodeId, "/od/call_disconnected", callerId);
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        String path = event.getPath();
        // Messages without a path are ignored.
        if (path == null) {
            return;
        }

        String from = event.getSourceNodeId();
        String msg;

        switch (path) {
            case "/odw/request":
                msg = readMessageText(event);
                // In overlay mode the request is only acknowledged with the echoed payload; the
                // dialer check and caller lookup below are skipped.
                if (mCallListener.isOverlayModeEnabled()) {
                    sendMessageToWatch(from, "/od/ok_overlay_mode", msg);
                    break;
                }
                TelecomManager tcm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                // The not-default-dialer warning is sent in addition to the reply that follows,
                // not instead of it.
                if (tcm != null && !getPackageName().equals(tcm.getDefaultDialerPackage())) {
                    sendPathMessage(from, "/od/not_default_dialer");
                }
                WatchCallerInfo watchCallerInfo = null;
                if(msg != null) {
                     watchCallerInfo = mCallListener.getCallerInfo(msg);
                }
                // Caller info is pushed only when the caller is not a local contact; otherwise a plain
                // ok echoes msg.
                if (watchCallerInfo != null && !watchCallerInfo.isLocalContact()) {
                    // sendFetchedCallerInfo looks up its own target node, so this reply can go to
                    // a different node than the sender.
                    sendFetchedCallerInfo(watchCallerInfo);
                } else {
                    sendMessageToWatch(from, "/od/ok", msg);
                }
                break;
            case "/odw/alive":
                sendPathMessage(from, "/od/ok");
                break;
            case "/odw/is_in_call":
                msg = readMessageText(event);
                // A null payload counts as not in a call; every status query receives the same
                // caller id.
                if (msg != null && mCallListener.isCallActive(msg)) {
                    // For example, a call that reached INCALL at 10000 ms and is queried at 70000
                    // ms reports 60000.
                    long callTime = System.currentTimeMillis() - callStartTime;
                    WatchCallStatus watchCallStatus = new WatchCallStatus(
                            mCallListener.isOnHold(msg), mCallListener.isMuted(msg), mCallListener.isCurrentCallNumber(msg), callTime);
                    JSONObject json = watchCallStatus.toJson();
                    // If the status cannot be turned into JSON, the reply carries no payload.
                    sendMessageToWatch(from, "/od/ok_in_call", json != null ? json.toString() : null);
                } else {
                    sendPathMessage(from, "/od/not_in_call");
                }
                break;
            case "/odw/disconnect_call":
                msg = readMessageText(event);
                // The vote prompt takes the place of the hang-up acknowledgement, but the call is
                // disconnected either way, after the reply. msg may be null here and is passed on
                // as is.
                if (msg != null && mCallListener.shouldAskForVote(this, msg)) {
                    sendMessageToWatch(from, "/od/ask_for_vote", msg);
                } else {
                    sendMessageToWatch(from, "/od/ok_hangup", msg);
                }
                mCallListener.disconnectCall(msg);
                break;
            case "/odw/disconnect_outgoing_call":
                msg = readMessageText(event);
                // Outgoing calls never trigger a vote prompt.
                sendMessageToWatch(from, "/od/ok_hangup", msg);
                mCallListener.disconnectCall(msg);
                break;
            case "/odw/activate_hold":
                msg = readMessageText(event);
                sendMessageToWatch(from, "/od/ok", msg);
                mCallListener.activateHold(this, msg);
                break;
            case "/odw/deactivate_hold":
                msg = readMessageText(event);
                sendMessageToWatch(from, "/od/ok", msg);
                mCallListener.deactivateHold(this, msg);
                break;
            case "/odw/activate_mute":
                // The mute and speaker toggles carry no payload, and the acknowledgement is sent
                // before the controller acts.
                sendPathMessage(from, "/od/ok");
                mCallListener.setMute(this, true);
                break;
            case "/odw/deactivate_mute":
                sendPathMessage(from, "/od/ok");
                mCallListener.setMute(this, false);
                break;
            case "/odw/activate_speaker":
                sendPathMessage(from, "/od/ok");
                mCallListener.activateSpeaker(this);
                break;
            case "/odw/deactivate_speaker":
                sendPathMessage(from, "/od/ok");
                mCallListener.deactivateSpeaker(this);
                break;
            case "/odw/set_reminder":
                // The acknowledgement goes out before the payload is read, so it is sent even when
                // there is no payload and no reminder is set.
                sendPathMessage(from, "/od/ok_reminder");
                msg = readMessageText(event);
                if (msg != null) {
                    mCallListener.setReminder(this, msg);
                }
                break;
            case "/odw/block_caller":
                sendPathMessage(from, "/od/ok_block");
                msg = readMessageText(event);
                if (msg != null) {
                    mCallListener.blockCaller(this, msg);
                }
                break;
            case "/odw/vote_approved":
            case "/odw/vote_telemarketing":
            case "/odw/vote_malicious":
                sendPathMessage(from, "/od/ok_vote");
                msg = readMessageText(event);
                if (msg != null) {
                    // Each case label here equals a map key, so the lookup finds a code; for
                    // example, /odw/vote_malicious reports 0.
                    reportSpam((int) sVoteCodes.get(path), msg);
                }
                break;
            case "/odw/answer":
                WatchAnswerInfo info = readAnswerInfo(event);
                // An answer that cannot be read is dropped without a reply.
                if(info == null) {
                    break;
                }
                mCallListener.answerCall(this, info);
                break;
            case "/odw/reject":
                // Rejection needs no payload and sends no reply.
                mCallListener.rejectCall(this);
                break;
            case "/odw/outgoing_call":
                String number = readMessageText(event);
                if (number != null) {
                    // No reply is sent when there is no number. Otherwise the reply says whether
                    // the call was placed and, if it was, whether overlay mode is on.
                    if (placeCall(number)) {
                        if (mCallListener.isOverlayModeEnabled()) {
                            sendPathMessage(from, "/od/ok_overlay_mode");
                        } else {
                            sendPathMessage(from, "/od/ok");
                        }
                    } else {
                        sendPathMessage(from, "/od/no_call_permission");
                    }
                }
                break;
            case "/odw/display_contacts":
                mCallListener.displayContacts(this);
                break;
            case "/odw/display_contact":
                mCallListener.displayContact(this);
                break;
            default:
                break;
        }
    }

    /**
     * Places the call only when CALL_PHONE is granted, and returns false with no other effect
     * otherwise. The number goes into a tel: URI as received, and the controller is told of the
     * call only after the call activity has been started.
     */
    private boolean placeCall(String number) {
        if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The service has no activity task of its own, so starting an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
            mCallListener.onCallPlaced(this);
            return true;
        }
        return false;
    }
    
    private void reportSpam(int vote, String callerId) {
        // The number is normalized first. When the normalized number is empty, nothing is reported
        // to either the spam API or the controller.
        MultiServiceAccount account = NumberInfoManager.getInstance(this).getNormalizedNumber(callerId);
        if (!TextUtils.isEmpty(account.getNumber())) {
            SpamApi.startSpamReport(this, account, true,
                    SpamTypes.getTypeName(vote), new SimInfo(this), "FROM_INCOMING_CALL");
            mCallListener.reportSpamType(this, SpamTypeEnum.fromValue(vote));
        }
    }

    private String findConnectedNodeId(Set<Node> nodes) {
        String result = null;
        if (nodes != null) {
            // Which node counts as first depends on the set's iteration order.
            for (Node node : nodes) {
                // Only the first nearby node is used; null comes back when there is
                // none.
                if (node.isNearby()) {
                    result = node.getId();
                    break;
                }
            }
        }
        return result;
    }

    private void requestNodeId(Context context, final WatchComListener listener) {
        // FILTER_ALL returns every node with the orange_dialer_watch capability, reachable or not,
        // which is why the nearby filter follows. The result arrives asynchronously, and a failed
        // task or a null result calls neither listener method.
        Wearable.getCapabilityClient(context).getCapability("orange_dialer_watch", CapabilityClient.FILTER_ALL).addOnCompleteListener((OnCompleteListener<CapabilityInfo>) task -> {
            if (task.isSuccessful()) {
                CapabilityInfo nodes = task.getResult();
                if (nodes != null) {
                    String nodeId = findConnectedNodeId(nodes.getNodes());
                    if (nodeId != null) {
                        listener.onMessage(nodeId);
                    } else {
                        listener.onReady();
                    }
                }
            }
        });
    }

    private void sendPathMessage(String nodeId, String path) {
        sendMessageToWatch(nodeId, path, null);
    }

    /**
     * A null message sends no payload, and the failure listener does nothing.
     */
    private void sendMessageToWatch(String nodeId, String path, String message) {
        Wearable.getMessageClient(this).sendMessage(nodeId, path,
                message == null ? null : message.getBytes())
                .addOnFailureListener((OnFailureListener) exception -> {
                });
    }
}

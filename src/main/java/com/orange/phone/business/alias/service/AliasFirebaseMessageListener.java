/*
 * Handles push messages for the alias service and keeps the push token in step with the alias
 * backend. handleRemoteMessage picks a handler from the message's collapse key. Incoming and
 * click-to-call pushes go through processPushMessage, which parses the payload, drops expired
 * messages and messages for another callee, and may wait for a stored retry window. It then
 * records the call in AliasManager and sends a sphere update. Missed-call pushes are only parsed,
 * and a new token makes AliasManager refresh its registration.
 */
package com.orange.phone.business.alias.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.orange.phone.analytics.IFirebaseMessagingServiceListener;
import com.orange.phone.business.alias.AliasConnection;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.prefs.AliasCallInfo;
import com.orange.phone.business.alias.payload.FcmMessage;
import com.orange.phone.business.alias.payload.IncomingCallPayload;
import com.orange.phone.business.alias.payload.MissedCallPayload;
import com.orange.phone.business.alias.api.util.AliasTimeFormatter;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;

import java.util.Map;

import org.json.JSONException;

public class AliasFirebaseMessageListener implements IFirebaseMessagingServiceListener {

    /**
     * The collapse key, not the data, decides the handler. Routing happens only while
     * AliasProvider holds an alias context, so with no subscription every push is dropped after
     * the summary is built.
     */
    private void handleRemoteMessage(Context context, RemoteMessage remoteMessage) {
        long sentTimeMillis = remoteMessage.getSentTime();

        String msgId = remoteMessage.getMessageId();
        String key = remoteMessage.getCollapseKey();

        StringBuilder sb = new StringBuilder("Fcm Id:'");
        sb.append(msgId).append("' txTime:").append(AliasTimeFormatter.format(sentTimeMillis));
        sb.append(" from:").append(remoteMessage.getFrom());
        sb.append(" key:").append(key);
        int originalPriority = remoteMessage.getOriginalPriority();
        sb.append(" originalPriority=").append(originalPriority);
        int priority = remoteMessage.getPriority();
        sb.append(" priority=").append(priority);

        Map dataMap = remoteMessage.getData();
        // Both checks are needed before the switch: a switch on a null String throws
        // NullPointerException, and every handler reads the data map.
        if ((dataMap == null) || (key == null)) {
            String message = "Push message with Id:" + msgId + " has no data!";
            return;
        }

        try {
            AliasManager aliasMgr = AliasManager.getInstance();
            AliasProvider provider = AliasProvider.getInstance(context);
            AliasContext current = provider.getAliasContext();
            if (current != null) {
                switch (key) {
                    case "incomingCall":
                    case "clickToCall": {
                        // The stored alias number is passed as the local id, so processPushMessage
                        // can reject pushes addressed to another number.
                        processPushMessage(context, key,
                                dataMap, sentTimeMillis,
                                current.getAliasNumber(),
                                aliasMgr);
                        break;
                    }
                    case "missedCall": {
                        // Only parsed, with no further effect here. A malformed payload throws
                        // JSONException, which the catch below handles.
                        handleMissedCall(dataMap);
                        break;
                    }
                    default: {
                        String message = "Discard unknown message:" + key;
                    }
                } // switch
            }
        } catch (RuntimeException e) {
            String message = "IllegalArgumentException: " + e.getMessage();
        } catch (JSONException e) {
            String message = "Invalid data push message: " + dataMap;
        }
    }

    @Override
    public void onMessageReceived(Context appContext, RemoteMessage remoteMessage) {
        // This outer catch also covers the RemoteMessage reads that come before the inner try in
        // handleRemoteMessage.
        try {
            handleRemoteMessage(appContext, remoteMessage);
        } catch (RuntimeException e) {
            // Ignore failures while handling a push message
        }
    }

    @Override
    public void onNewToken(Context appContext, String token) {
        String message = "onNewToken " + token;
        // The token itself is not stored here; AliasManager decides how the new registration is
        // sent.
        AliasManager.getInstance().refreshFirebaseToken();
    }

    /**
     * Registers the message with AliasManager first and then sends the sphere update, passing on
     * the message's click-to-call flag.
     */
    private void handleCallMessage(Context context, FcmMessage fcmMessage,
                                   ContactId caller,
                                   ContactId callee,
                                   AliasManager aliasManager) {
        aliasManager.addFcmCall(fcmMessage);

        AliasConnection.sendSphereUpdate(context, caller, callee, fcmMessage.isClickToCall());
    }

    /**
     * The receipt time is taken after parsing and paired with the sender's timestamp in
     * FcmMessage, which decides expiry. Only a message whose callee equals the local alias is
     * acted on.
     */
    private void processPushMessage(final Context context, String key, Map payload, final long sentTimeMillis,
                                    final ContactId localId,
                                    final AliasManager aliasMgr) throws JSONException {
        MccContactIdFactory mccContactIdFactory = MccContactIdFactory.getInstance(context);

        final IncomingCallPayload data = IncomingCallPayload.parse(key, mccContactIdFactory, payload);
        long receiptTimeMillis = System.currentTimeMillis();
        final FcmMessage fcmMessage = new FcmMessage(context, receiptTimeMillis, sentTimeMillis, data);
        if (fcmMessage.isExpired(context)) {
            String message = "Discard expired message: " + fcmMessage;
            return;
        }

        // Check callee matches message receiver's alias
        ContactId callee = data.getCallee();
        // Pushes for any other callee are discarded without touching AliasManager.
        if (localId.equals(callee)) {
            // Check if current scenario is retry with delay?
            AliasCallInfo report = AliasManager.getRetryInfo(context);
            // A window of 0 means no delay. For example, a stored window of 3000 runs
            // handleCallMessage about 3 s later; otherwise it runs right away on the calling
            // thread.
            if ((report != null) && (report.getWindow() != 0L)) {
                // Delay call push message by the retry time
                Handler delayHandler = new Handler(Looper.getMainLooper());
                final long window = report.getWindow();
                delayHandler.postDelayed(() -> {
                    String message = "Processing of push message has been delayed from " + window;
                    // The payload's PAI, not its callee field, is passed as the callee of the
                    // sphere update.
                    handleCallMessage(context, fcmMessage, data.getCaller(), data.getPai(), aliasMgr);
                }, window);
            } else {
                handleCallMessage(context, fcmMessage, data.getCaller(), data.getPai(), aliasMgr);
            }
        } else {
            String message = "Discard message! Invalid callee: " + callee;
        }
    }

    /**
     * Parses the payload only; the parsed result is not kept.
     */
    private void handleMissedCall(Map payload) throws JSONException {
        MissedCallPayload.parse(payload);
    }
}

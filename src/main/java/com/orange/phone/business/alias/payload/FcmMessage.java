/*
 * Wraps a parsed incoming-call push together with the times it was sent and received, and decides
 * whether it is too old to act on. The constructor formats both times for display and reads the
 * expiry delay once from AliasProvider. isExpired later measures the current clock against either
 * the payload's own date or the local receive time, depending on the device clock setting.
 */
package com.orange.phone.business.alias.payload;

import android.content.Context;
import android.provider.Settings;

import com.orange.phone.business.alias.api.util.AliasTimeFormatter;
import com.orange.phone.business.alias.provider.AliasProvider;

public class FcmMessage {
    private final long rxTimeMillis;
    private final String rxTimeText;
    private final String txTimeText;
    private final IncomingCallPayload payload;
    private final long expiryDelayMillis;

    public FcmMessage(Context context, long rxTime, long txTime, IncomingCallPayload payload) {
        rxTimeMillis = rxTime;
        rxTimeText = AliasTimeFormatter.format(rxTime);
        txTimeText = AliasTimeFormatter.format(txTime);
        this.payload = payload;
        expiryDelayMillis = AliasProvider.getInstance(context).getPushNotificationDelay();

        long txDataTime = payload.getDate();

        // Transit delay is the receive time minus the date the sender put in the payload. For
        // example, a receive time of 1 005 000 and a payload date of 1 000 000 give 5000 ms.
        int delayMs = (int) (rxTimeMillis - txDataTime);

        String msg;
        if (delayMs < 0) {
            msg = "Fcm received at " + rxTimeText + " so before TX time(" + AliasTimeFormatter.format(txDataTime) + "), delay(" + delayMs + ")";
        } else if (delayMs > expiryDelayMillis) {
            msg = "Fcm received at " + rxTimeText + " has expired. TX time(" + AliasTimeFormatter.format(txDataTime) + "), delay(" + delayMs + ")";
        } else {
            msg = "Fcm received at " + rxTimeText + ". TX time(" + AliasTimeFormatter.format(txDataTime) + "), delay(" + delayMs + ")";
        }
    }

    public boolean isExpired(Context context) {
        // AUTO_TIME reads 1 when the device clock is set automatically, so it can be compared with
        // the sender's date. Otherwise the local receive time is used instead. For example, with a
        // 30000 ms delay and a payload dated 40 s ago on an auto-time device, the message is
        // expired.
        boolean autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        long timeStamp = autoTime ? payload.getDate() : rxTimeMillis;
        return System.currentTimeMillis() - timeStamp > expiryDelayMillis;
    }

    /**
     * The type is compared case-insensitively, so "CLICKTOCALL" also matches.
     */
    public boolean isClickToCall() {
        return "clickToCall".equalsIgnoreCase(payload.getType());
    }

    @Override
    public String toString() {
        return "Fcm{" +
                "rx=" + rxTimeText +
                ", data=" + payload +
                " delay(ms)=" + (rxTimeMillis - payload.getDate()) +
                " fcmTx=" + txTimeText +
                '}';
    }

    public IncomingCallPayload getPayload() {
        return payload;
    }
}

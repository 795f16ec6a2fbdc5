/*
 * Screens an incoming call and reports the verdict to a CallUpdateListener. A call to block goes
 * to onCallUpdated with a null comment, and a call let through goes to onCallDetailsChanged.
 * shouldBlock runs its checks in order, and the first match decides.
 */
package com.orange.incallui;

import android.content.Context;
import android.net.Uri;
import android.telecom.Call;
import android.text.TextUtils;

import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.SimOperatorUtils;

/**
 * Decides whether an incoming call is let through or rejected, from the user's blocked numbers
 * and countries and blocking settings (hidden numbers, numbers not in the address book), and gives
 * the answer to a {@link CallUpdateListener}.
 */
final class CallScreeningUtils {

    private CallScreeningUtils() {
    }

    static String getNumber(Uri handle) {
        // The handle without its scheme, such as the digits of a tel: handle. A null handle gives
        // null, which shouldBlock treats as a hidden number.
        return handle == null ? null : handle.getSchemeSpecificPart();
    }

    static void screenCall(Context context, Call.Details details, CallUpdateListener listener) {
        String number = getNumber(details.getHandle());
        String sphere = Call2.resolveSphere(details);
        if (shouldBlock(context, number)) {
            // A call of the second number is answered and hung up, so that it does not go on
            // to the voicemail of the first one.
            boolean answerAndHangUp = SphereManager.isAlias(sphere);
            // The comment is null, so IncomingCallCheckCallback rejects without a text message.
            listener.onCallUpdated(details, null, number, details.getAccountHandle(), sphere,
                    answerAndHangUp);
        } else {
            listener.onCallDetailsChanged(details, number);
        }
    }

    private static boolean shouldBlock(Context context, String number) {
        // Null or empty counts as hidden. The checks run in this order: hidden with hidden
        // blocking on; the number in its normalized form is blocked; the country is blocked, where
        // a hidden number has a null region and the manager is told so; not in contacts with that
        // setting on. A hidden number skips the number and contacts checks.
        boolean hidden = TextUtils.isEmpty(number);
        if (hidden && UserSettingsManager.getInstance().isBlockHiddenNumbersEnabled()) {
            return true;
        }
        BlockManager blockManager = BlockManager.getInstance(context);
        if (!hidden && blockManager.isNumberBlocked(
                NumberInfoManager.getInstance(context).getNormalizedNumber(number))) {
            return true;
        }
        String region = hidden ? null : SimOperatorUtils.getRegionOfNumber(number);
        if (blockManager.shouldBlockCountry(region, hidden)) {
            return true;
        }
        return !hidden && UserSettingsManager.getInstance().isBlockNumbersNotInAddressBook()
                && !InitiateCallUtil.isInContacts(context, number);
    }
}

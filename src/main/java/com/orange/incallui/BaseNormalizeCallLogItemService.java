package com.orange.incallui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import com.orange.phone.account.CallAccountHelper;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.util.PermissionUtils;

/**
 * Asynchronously normalizes call log entries with account information.
 */
public abstract class BaseNormalizeCallLogItemService extends JobIntentService {

    private static final String TAG = BaseNormalizeCallLogItemService.class.getSimpleName();

    /**
     * Action of the normalization intent
     */
    static final String ACTION_NORMALIZE_CALL_LOG_ITEM = "ACTION_NORMALIZE_CALL_LOG_ITEM";

    /**
     * Normalize service intent extra: call log phone number
     */
    static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    /**
     * Normalize service intent extra: phone account handle
     */
    static final String EXTRA_PHONE_ACCOUNT = "EXTRA_PHONE_ACCOUNT";

    /**
     * Normalize service intent extra: incoming/outgoing call
     */
    static final String EXTRA_INCOMING = "EXTRA_INCOMING";

    /**
     * Normalize service intent extra: call sphere
     */
    static final String EXTRA_SPHERE = "EXTRA_SPHERE";

    /**
     * Normalize service intent extra: Sim mcc
     */
    static final String EXTRA_SIM_MCC = "EXTRA_SIM_MCC";

    /**
     * Normalize service intent extra: Network operator mcc
     */
    static final String EXTRA_NETWORK_MCC = "EXTRA_NETWORK_MCC";

    /**
     * Normalize service intent extra: marks a click to call
     */
    static final String NORMALIZE_CALL_LOG_CLICK_TO_CALL = "NORMALIZE_CALL_LOG_CLICK_TO_CALL";

    /**
     * Normalize service intent extra: marks a call to log as rejected
     */
    static final String NORMALIZE_CALL_LOG_FORCE_REJECT = "NORMALIZE_CALL_LOG_FORCE_REJECT";

    /**
     * Order matters: the intent and permission are checked first, then restricted numbers are
     * deleted, and only then are the remaining entries updated.
     */
    @SuppressLint("missingPermission")
    @Override
    protected void onHandleWork(Intent intent) {
        if (!isValidIntent(intent)) {
            return;
        }
        String phoneNumberIntent = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        String simMCC = intent.getStringExtra(EXTRA_SIM_MCC);
        String networkMCC = intent.getStringExtra(EXTRA_NETWORK_MCC);

        // A restricted number is deleted from the call log entirely and is not updated.
        if (isRestrictedNumber(phoneNumberIntent, simMCC, networkMCC)) {
            String message = "Remove this number (" + phoneNumberIntent + ") from call log.";
            ContentResolver crRemove = getContentResolver();
            // Deletes every call log row with exactly this number, not only the latest one.
            crRemove.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?",
                    new String[]{phoneNumberIntent});
            return;
        }

        // handle not  restricted numbers
        PhoneAccountHandle phoneAccountHandleIntent = intent.getParcelableExtra(EXTRA_PHONE_ACCOUNT);
        boolean isIncomingIntent = intent.getBooleanExtra(EXTRA_INCOMING, false);
        String sphereIntent = intent.getStringExtra(EXTRA_SPHERE);
        boolean isAlias = CallAccountHelper.isAliasSphere(sphereIntent);
        // A null value leaves the call type unchanged; forced reject sets it to the rejected type.
        Integer reject = null;
        if (intent.getBooleanExtra(NORMALIZE_CALL_LOG_FORCE_REJECT, false)) {
            reject = CallLog.Calls.REJECTED_TYPE;
        }
        // An empty or null number is treated as a private call.
        if (!TextUtils.isEmpty(phoneNumberIntent)) { // normal case
            Long callId = CallAccountHelper.findCallIdByNumber(this, phoneNumberIntent); // update call log entry
            if (callId != null) { // call found
                boolean clickToCall = intent.hasExtra(NORMALIZE_CALL_LOG_CLICK_TO_CALL);

                // Click to call overrides the type as outgoing, even when a forced reject was
                // requested.
                if (clickToCall) {
                    reject = CallLog.Calls.OUTGOING_TYPE;
                }
                CallAccountHelper.updateCallLog(this, callId, isIncomingIntent, phoneNumberIntent,
                        sphereIntent, phoneAccountHandleIntent, getContactSource(), reject);
                String message = "Update call log for " + phoneNumberIntent + " with account information (alias="
                        + isAlias + ", clickToCall=" + clickToCall + ")";
            } else {
                String message = "Cannot update log for " + phoneNumberIntent + " with account information (alias="
                        + isAlias + "): no callId";
            }
        } else { // private case
            // Looks up the private call log entry; nothing happens when none is found.
            Pair<Long, String> callIdAndAddressUnused = CallAccountHelper.findPrivateCallLog(this);
            if (null != callIdAndAddressUnused) {
                final Long callId = callIdAndAddressUnused.first;
                final String address = callIdAndAddressUnused.second;
                // A private entry is updated only for an alias sphere, an entry with no address,
                // or a forced type.
                if (isAlias || null == address || null != reject) {
                    // The number is passed as null for private calls.
                    CallAccountHelper.updateCallLog(this, callId, isIncomingIntent, null, sphereIntent, phoneAccountHandleIntent, getContactSource(), reject);
                    String message = "Update private call log (id=" + callId + ") for with account information (alias="
                            + isAlias + ")";
                }
            }
        }
    }

    /**
     * Requires a non-null intent, WRITE_CALL_LOG permission and the normalization action.
     */
    protected boolean isValidIntent(Intent intent) {
        if (intent == null)
            return false;
        // the call log can only be changed with WRITE_CALL_LOG granted
        if (!PermissionUtils.hasPermission(this, "android.permission.WRITE_CALL_LOG")) {
            return false;
        }
        String action = intent.getAction();
        if (!ACTION_NORMALIZE_CALL_LOG_ITEM.equals(action)) {
            return false;
        }
        return true;
    }

    abstract AbstractContactIdFactory getContactSource();

    /**
     * Tells whether the number must be removed from the call log for the given SIM or network MCC.
     */
    protected boolean isRestrictedNumber(String phoneNumber, String simMCC, String networkMCC) {
        // Matches are exact strings, so a number with a prefix or formatting never matches; a null
        // number or MCC returns false.
        return "016".equals(phoneNumber) && "214".equals(simMCC)
                ||
                "3919".equals(phoneNumber) && "208".equals(simMCC)
                ||
                "119".equals(phoneNumber) && ("208".equals(networkMCC) || "340".equals(networkMCC)
                        || "647".equals(networkMCC));
    }
}

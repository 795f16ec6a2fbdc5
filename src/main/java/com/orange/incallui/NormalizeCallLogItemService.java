/*
 * Queues and handles background call-log work for a call, driven by an Intent that carries the
 * call's details. scheduleNormalize waits one second on the calling thread's Handler.
 * enqueueNormalize then packs the number, account, flags, sphere and MCCs into extras and submits
 * them to JobIntentService under a fixed job id. onHandleWork lets the parent class run first. It
 * then refreshes notifications for missed or rejected calls and checks for an empty call log when
 * the number is restricted but not an emergency number. shouldNormalize is a standalone predicate
 * for alias numbers.
 */
package com.orange.incallui;


import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.calllog.CallLogNotificationsService;
import com.orange.phone.calllog.CallLogUtils2;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.SimOperatorUtils;

public class NormalizeCallLogItemService extends AliasNormalizeCallLogItemService {

    private static final String TAG = NormalizeCallLogItemService.class.getSimpleName();

    /**
     * Call Log item normalize request with provided arguments, enqueued after one second.
     *
     * @param context Usual Context.
     * @param number The Remote phone number.
     * @param phoneAccountHandle Handle of phone account on which the call is/was routed.
     * @param isMissedCall {@code true} if the call was missed
     * @param sphere Sphere of the call
     */
    public static void scheduleNormalize(@NonNull Context context,
            @Nullable String number,
            @Nullable PhoneAccountHandle phoneAccountHandle,
            boolean isMissedCall,
            boolean isIncoming,
            @Nullable String sphere,
            boolean scheduleNormalizeFromClickToCall,
            boolean rejectCall) {
        // The application context is captured so the delayed lambda does not keep the caller's own
        // context, such as an Activity, alive for the delay.
        Context appContext = context.getApplicationContext();
        int delayInMs = 1000;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread, or the constructor throws.
        new Handler().postDelayed(() ->
                enqueueNormalize(appContext,
                        number, phoneAccountHandle,
                        isMissedCall,
                        isIncoming,
                        sphere,
                        scheduleNormalizeFromClickToCall,
                        rejectCall),
                delayInMs);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The parent handles the intent before the validity check, so it sees every intent,
        // including those rejected below.
        super.onHandleWork(intent);

        if (!isValidIntent(intent)) {
            return;
        }
        // The keys read here must match those written in enqueueNormalize; a missing boolean extra
        // reads as false and a missing string as null.
        boolean isMissedCall = intent.getBooleanExtra
                ("NORMALIZE_CALL_LOG_MISSED_CALL", false);
        boolean isRejectCall = intent.getBooleanExtra("NORMALIZE_CALL_LOG_FORCE_REJECT", false);
        String number = intent.getStringExtra("EXTRA_PHONE_NUMBER");
        // Both MCC extras are written only when a phone account handle was given, so they may be
        // null here.
        String mcc = intent.getStringExtra("EXTRA_SIM_MCC");
        String networkMcc = intent.getStringExtra("EXTRA_NETWORK_MCC");

        // A rejected call gets the same notification refresh and unread broadcast as a missed one.
        if (isMissedCall || isRejectCall) {
            /// Number is missed or rejected Update notifications
            new StringBuilder().append("Call was ").append(isMissedCall?"missed":"rejected").append(" (number=")
                    .append(number).append("): update notifications").toString()
            ;
            CallLogNotificationsService.updateNotifications(this);
            SphereActionBarController.sendUnreadBroadcast(LocalBroadcastManager.getInstance(this));
        }

        // Short-circuit evaluation means the emergency lookup runs only for restricted numbers.
        if (isRestrictedNumber(number, mcc, networkMcc) &&
                !EmergencyNumbers.isEmergencyNumber(getApplicationContext(), number)) {
            CallLogUtils2.checkEmptyCallLog(this);
        }
    }

    private static void enqueueNormalize(Context context, @Nullable String number,
                                         @Nullable PhoneAccountHandle
            phoneAccountHandle,
                                         boolean isMissedCall,
                                         boolean isIncoming,
                                         @Nullable String sphere,
                                         boolean scheduleNormalizeFromClickToCall,
                                         boolean rejectCall) {
        // This explicit intent targets this service, and its action and extra keys form the
        // contract that onHandleWork reads.
        Intent intent = new Intent(context, NormalizeCallLogItemService.class);
        intent.setAction("ACTION_NORMALIZE_CALL_LOG_ITEM");
        intent.putExtra("EXTRA_PHONE_NUMBER", number);
        intent.putExtra("EXTRA_PHONE_ACCOUNT", phoneAccountHandle);
        intent.putExtra("NORMALIZE_CALL_LOG_MISSED_CALL", isMissedCall);
        intent.putExtra("EXTRA_INCOMING", isIncoming);
        intent.putExtra("EXTRA_SPHERE", sphere);
        // Without a handle, both MCC lookups are skipped and neither extra is written.
        if (phoneAccountHandle != null) {
            intent.putExtra("EXTRA_SIM_MCC", SimOperatorUtils
                    .getSubscriptionMccString(context, phoneAccountHandle));

            intent.putExtra("EXTRA_NETWORK_MCC", SimOperatorUtils.getMccForHandle(context, phoneAccountHandle));
        }
        intent.putExtra("NORMALIZE_CALL_LOG_FORCE_REJECT", rejectCall);

        // The click-to-call extra is added only when true and is not read by onHandleWork here,
        // though the parent's handler receives the same intent.
        if (scheduleNormalizeFromClickToCall) {
            intent.putExtra("NORMALIZE_CALL_LOG_CLICK_TO_CALL", true);
        }

        // All work shares job id 1000; JobIntentService expects the same id for every enqueue of
        // one service class.
        JobIntentService.enqueueWork(context, NormalizeCallLogItemService.class, 1000, intent);
    }

    /**
     * Returns {@code false} only for a non-forced alias number on a Samsung device when mode is 1.
     */
    public static boolean shouldNormalize(@Nullable String number, boolean forced, int mode) {
        // isAlias is evaluated first, so a non-alias number returns true without querying the
        // device; an alias number with mode 2 also gives true.
        return !SphereManager.isAlias(number) ||
                forced ||
                !DeviceUtil.isSamsung() ||
                1 != mode;
    }
}

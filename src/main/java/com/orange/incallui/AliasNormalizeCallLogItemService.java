package com.orange.incallui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telecom.PhoneAccountHandle;

import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.util.SimOperatorUtils;

/**
 * Normalizes the call log entry of an incoming call with its account information.
 */
public class AliasNormalizeCallLogItemService extends BaseNormalizeCallLogItemService {

    /**
     * Delay before starting normalize service, in milliseconds
     */
    private static final long NORMALIZE_DELAY_TIME_IN_MILLIS = 1000;

    /**
     * Starts the AliasNormalizeCallLogItemService asynchronous service after 1000 ms that
     * normalize incoming call log number from call.
     *
     * @param context     used to get the application context
     * @param number      incoming call log number to normalize
     * @param accountConn account connected to the call log
     * @param sphere      call sphere
     */
    public static void normalizeLater(Context context, String number, PhoneAccountHandle accountConn, String sphere) {
        // The application context is captured so that the delayed task does not hold an activity.
        final Context ctx = context.getApplicationContext();
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler()
                .postDelayed(() -> startNormalizeService(ctx, number, accountConn, sphere),
                        NORMALIZE_DELAY_TIME_IN_MILLIS);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        super.onHandleWork(intent);
        // Expired alias calls are removed only for intents that passed validation.
        if (isValidIntent(intent)) {
            AliasManager.getInstance().removeExpiredCalls();
        }
    }

    @Override
    AbstractContactIdFactory getContactSource() {
        return MccContactIdFactory.getInstance(this);
    }

    /**
     * Invokes the AliasNormalizeCallLogItemService asynchronous service that normalize incoming call
     * log number from call.
     *
     * @param context     context used to enqueue the work
     * @param number      incoming call log number to normalize
     * @param accountConn account connected to the call log
     * @param sphere      call sphere
     */
    private static void startNormalizeService(Context context, String number, PhoneAccountHandle accountConn, String sphere) {
        // Builds the normalization request for an incoming call, including the SIM and network
        // MCCs of the account so that restricted-number checks can run in the service.
        Intent intent = new Intent(context, AliasNormalizeCallLogItemService.class);
        intent.setAction(ACTION_NORMALIZE_CALL_LOG_ITEM);
        intent.putExtra(EXTRA_PHONE_NUMBER, number);
        intent.putExtra(EXTRA_PHONE_ACCOUNT, accountConn);
        intent.putExtra(EXTRA_INCOMING, true);
        intent.putExtra(EXTRA_SPHERE, sphere);
        intent.putExtra(EXTRA_SIM_MCC, SimOperatorUtils.getSubscriptionMccString(context, accountConn));
        intent.putExtra(EXTRA_NETWORK_MCC, SimOperatorUtils.getMccForHandle(context, accountConn));
        // 1000 is the job id used to enqueue the work, separate from the 1000 ms delay.
        enqueueWork(context, AliasNormalizeCallLogItemService.class, 1000, intent);
    }
}

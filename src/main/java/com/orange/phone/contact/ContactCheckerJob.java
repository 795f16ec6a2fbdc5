/*
 * Scans the newest call log entries in a background job and requests spam statuses for unknown
 * numbers in one batch. scheduleNow and scheduleDelayed post a runnable that checks permissions, a
 * preference flag, spam service state and network before enqueueing the job. Clearing that flag
 * before enqueueing means later schedules do nothing until the flag is set true again.
 * onHandleWork reads up to 100 calls, skips known, named, duplicate, emergency, contact and
 * voicemail numbers, and keeps at most 20.
 */
package com.orange.phone.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceRequests;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SimInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactCheckerJob extends SafeJobIntentService {

    private static final String TAG = ContactCheckerJob.class.getSimpleName();
    /**
     * Projection for the call log query; the formatted number and cached name are read by column
     * index below.
     */
    private static final String[] CALL_LOG_COLUMNS = new String[] { Calls.CACHED_FORMATTED_NUMBER, Calls.CACHED_NAME, Calls.DATE, };

    /**
     * Schedule one contact check job after a one second delay.
     *
     * @param context is the Context of the scheduling operation.
     */
    public static void scheduleDelayed(final Context context) {
        ContactCheckerJob.schedule(context, 1000);
    }

    /**
     * Convenience method to enqueue the job.
     *
     * @param context is the Context of the job.
     */
    private static void startJob(final Context context) {
        // Work is tied to this fixed job id, so every enqueue of this class must keep using the
        // same id.
        JobIntentService.enqueueWork(context, ContactCheckerJob.class, 1653175128, new Intent(context, ContactCheckerJob.class));
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // The limit parameter caps the query at 100 rows, and the default sort order returns the
        // newest calls first.
        final Uri limitedCallLogUri = Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, Integer.toString(100)).build();
        // Caps how many numbers one run sends for a spam status.
        final int maxQueriesPerBurst = 20;
        int queriesPerformed = 0;

        // try-with-resources closes the cursor, and the RuntimeException catch also covers
        // getColumnIndexOrThrow failing on a missing column.
        try (Cursor cursor = this.getContentResolver().query(limitedCallLogUri, CALL_LOG_COLUMNS, null, null, Calls.DEFAULT_SORT_ORDER)) {
            if (cursor != null) {
                NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(this);
                final List<String> possiblePhoneNumbers = new ArrayList<>();
                final List<MultiServiceAccount> multiServiceAccountsToQuerySpamStatus = new ArrayList<>();
                final int index_of_number = cursor.getColumnIndexOrThrow(Calls.CACHED_FORMATTED_NUMBER);
                final int index_of_cached_name = cursor.getColumnIndexOrThrow(Calls.CACHED_NAME);
                final AbstractContactIdFactory contactIdFactory = new FixedContactIdFactory(this, numberInfoManager.getUserCountry());
                // moveToNext runs before the count test, so once 20 numbers are queued the loop
                // ends even if rows remain.
                while (cursor.moveToNext() && queriesPerformed < maxQueriesPerBurst) {
                    String phoneNumber = cursor.getString(index_of_number);
                    ContactId contactId = contactIdFactory.lookupContactId(phoneNumber);
                    // Rows whose number gives no contact id are skipped without touching the dedup
                    // list.
                    if (contactId == null) {
                        continue;
                    }
                    String cachedName = cursor.getString(index_of_cached_name);
                    // A cached name means the number is already identified, so it needs no lookup.
                    if (cachedName != null) {
                        String logMessage = "Skipping " + phoneNumber + " as it has got a name : " + cachedName;
                        continue;
                    }
                    MultiServiceAccount normalizedPhoneNumber = numberInfoManager.getNormalizedNumber(phoneNumber);
                    String normalizedPhoneNumberStr = normalizedPhoneNumber.getNumber();
                    if (possiblePhoneNumbers.contains(normalizedPhoneNumberStr)) {
                        String logMessage = "Already queried " + normalizedPhoneNumberStr + ", skip it.";
                        continue;
                    }
                    // Recorded before the filters below, so a number rejected there is not checked
                    // again on later rows with the same normalized form.
                    possiblePhoneNumbers.add(normalizedPhoneNumberStr);
                    if (EmergencyNumbers.isEmergencyNumber(this, normalizedPhoneNumberStr)
                            || InitiateCallUtil.isInContacts(this, normalizedPhoneNumberStr)
                            || ContactPhoneUtils.isVoicemailNumber(this, normalizedPhoneNumberStr)) {
                        String logMessage = "Skipping " + normalizedPhoneNumberStr + " as it is an emergency number or it is in the address book or it is a voicemail number";
                        continue;
                    }
                    // Only queued numbers count toward the limit; for example 30 skipped rows and
                    // 20 queued ones still end the run at 20.
                    queriesPerformed++;
                    String logMessage2 = "Adding " + normalizedPhoneNumberStr + " to the queries list";
                    multiServiceAccountsToQuerySpamStatus.add(normalizedPhoneNumber);
                }
                SimInfo simInfo = new SimInfo(this);
                // One batched request for every collected number, made after the loop.
                MultiserviceRequests.getSpamStatuses(this, multiServiceAccountsToQuerySpamStatus, null, simInfo, false, false);
            }
            String logMessage = "We queried " + queriesPerformed + " different numbers in total";
        } catch (RuntimeException e) {
            // the check is skipped on failure
        }
    }

    /**
     * Schedule one immediate contact check job.
     *
     * @param context is the Context of the scheduling operation.
     */
    public static void scheduleNow(final Context context) {
        // A zero delay still posts through the Handler, so the checks run on a later message, not
        // inside this call.
        ContactCheckerJob.schedule(context, 0);
    }

    /**
     * Schedule one contact check job some time in the future.
     *
     * @param context is the Context of the scheduling operation.
     */
    private static void schedule(final Context context, final int delay) {
        // The delay is in milliseconds, as passed to postDelayed.
        final String logMessage = "Will check last call logs in " + delay + " ms";

        // A Handler built without a Looper uses the calling thread's Looper, so callers need a
        // thread that has one.
        final Handler handler = new Handler();
        final Runnable refreshLastCallLogAdvancedInfo = () -> {
            // Permissions are checked when the runnable runs, not when it is scheduled.
            if (!PermissionUtils.hasRequiredPermissions(context)) {
                return;
            }
            if (!SendPhoneNumberPermissionManager.getInstance(context).hasPermission()) {
                return;
            }
            if (DialerPreferences.getInstance().shouldGetLastCallLogAdvancedInfo() && SpamResources.isServiceActive()
                    && NetworkUtils.isNetworkConnected(context) && !NetworkUtils.isRoaming(context)) {
                // The flag is cleared before enqueueing, so repeated schedules cannot enqueue the
                // job again in the meantime.
                DialerPreferences.getInstance().setShouldGetLastCallLogAdvancedInfo(false);
                // enqueueWork gets the application context rather than the caller's context.
                startJob(context.getApplicationContext());
            }
        };

        handler.postDelayed(refreshLastCallLogAdvancedInfo, delay);
    }
}

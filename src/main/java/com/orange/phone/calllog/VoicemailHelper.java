/*
 * Queues one task on the shared AsyncTask pool that makes two provider updates in turn: first the
 * voicemail row behind the given uri gets its read flag, then every call log row whose voicemail
 * uri column equals that uri's string is marked read and no longer new. Each update catches its
 * own failure, so a refused first write still lets the second one run.
 */
package com.orange.phone.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.VoicemailContract;

/**
 * Marks a voicemail as listened to, in the voicemail provider and in its call log row, off the
 * main thread.
 */
public final class VoicemailHelper {

    private VoicemailHelper() {
    }

    public static void markVoicemailRead(Context context, Uri voicemailUri) {
        // A null uri queues nothing at all.
        if (voicemailUri == null) {
            return;
        }
        // Kept instead of the given context so the queued task does not hold on to an activity.
        final Context appContext = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            ContentValues voicemailValues = new ContentValues(1);
            voicemailValues.put(VoicemailContract.Voicemails.IS_READ, 1);
            try {
                appContext.getContentResolver().update(voicemailUri, voicemailValues, null, null);
            } catch (RuntimeException e) {
                // Without voicemail write access the source keeps its own read state.
            }
            ContentValues callValues = new ContentValues(2);
            callValues.put(CallLog.Calls.IS_READ, 1);
            callValues.put(CallLog.Calls.NEW, 0);
            try {
                appContext.getContentResolver().update(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, callValues,
                        CallLog.Calls.VOICEMAIL_URI + " = ?", new String[]{voicemailUri.toString()});
            } catch (RuntimeException e) {
                // Without call log write access the row stays unread.
            }
        });
    }
}

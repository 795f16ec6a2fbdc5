/*
 * Reads the new voicemail entries from the call log for the notification code. getVoicemailCalls
 * queries rows marked new with call type 4, newest first, and readCall turns each row into a
 * NewCall holding the call and voicemail URIs, number, presentation, subscription component and
 * id, and transcription. Null is returned when canReadCallLog is false, when the query gives no
 * cursor or when it throws a RuntimeException.
 */
package com.orange.phone.calllog;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.phone.util.TelecomHelper;

final class VoicemailNotifier implements VoicemailCallSource {
    /**
     * Column order fixes readCall's indexes: 0 id, 1 number, 2 voicemail URI, 3 presentation, 4
     * component, 5 subscription id, 6 transcription.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "number",
            "voicemail_uri",
            "presentation",
            "subscription_component_name",
            "subscription_id",
            "transcription"
    };

    private final Context context;
    private final ContentResolver contentResolver;

    @Nullable
    @Override
    @SuppressLint("MissingPermission")
    public NewCall[] getVoicemailCalls() {
        if (!TelecomHelper.canReadCallLog(this.context)) {
            return null;
        }
        String selection = String.format("%s = 1 AND %s = ?", new Object[]{
                "new",
                "type"
        });
        String[] selectionArgs = new String[]{Integer.toString(4)};
        Cursor cursor = null;
        NewCall[] calls;
        try {
            cursor = this.contentResolver.query(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, PROJECTION, selection, selectionArgs, "date DESC");
            if (cursor == null) {
                return null;
            }
            // Sized to the row count, with each row stored at its cursor position, so the array
            // keeps the date DESC order.
            calls = new NewCall[cursor.getCount()];
            while (cursor.moveToNext()) {
                calls[cursor.getPosition()] = readCall(cursor);
            }
        } catch (RuntimeException e) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return calls;
    }

    VoicemailNotifier(Context context, ContentResolver contentResolver) {
        this.context = context;
        this.contentResolver = contentResolver;
    }

    @NonNull
    private NewCall readCall(@NonNull Cursor cursor) {
        Uri uri = null;
        String voicemailUri = cursor.getString(2);
        // The call URI is built from the row id; the voicemail URI stays null when its column is
        // null.
        Uri callUri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, cursor.getLong(0));
        if (voicemailUri != null) {
            uri = Uri.parse(voicemailUri);
        }
        String number = cursor.getString(1);
        int numberPresentation = cursor.getInt(3);
        String numberMessage = "createNewCallsFromCursor() : number = " + number;
        String presentationMessage = "createNewCallsFromCursor() : numberPresentation = " + numberPresentation;
        // Numbers reading "unknown" or "blocked", in any case, become empty with presentation 2.
        if (number.equalsIgnoreCase("unknown") || number.equalsIgnoreCase("blocked")) {
            number = "";
            numberPresentation = 2;
        }
        return new NewCall(callUri, uri, number, numberPresentation, cursor.getString(4), cursor.getString(5), cursor.getString(6), null, 0L);
    }
}

/*
 * Finds a contact display name for a phone number through the contacts phone-lookup filter URI,
 * reading only the display_name column of the first match. It returns null when PermissionUtils
 * denies READ_CONTACTS, when nothing matches, or when the query throws a RuntimeException, and the
 * cursor is closed on every path that opened one.
 */
package com.orange.phone.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.phone.util.PermissionUtils;

final class ContactNameResolver implements EmptyStateHelper {
    private static final String[] NAME_PROJECTION = new String[]{
            "display_name"
    };

    private final Context context;
    private final ContentResolver contentResolver;

    ContactNameResolver(Context context, ContentResolver contentResolver) {
        this.context = context;
        this.contentResolver = contentResolver;
    }

    @Nullable
    @Override
    public String lookupDisplayName(@NonNull final String number) {
        String str = null;
        if (PermissionUtils.hasPermission(this.context, "android.permission.READ_CONTACTS")) {
            Cursor cursor = null;
            try {
                // Uri.encode escapes the number so characters such as + or # stay inside one path
                // segment.
                cursor = this.contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), NAME_PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    str = cursor.getString(0);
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
                // Errors other than RuntimeException still close the cursor before propagating to
                // the caller.
                throw th;
            }
            if (cursor != null) {
                cursor.close();
            }
            return str;
        }
        return null;
    }
}

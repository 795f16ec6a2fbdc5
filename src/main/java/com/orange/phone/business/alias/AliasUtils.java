/*
 * Static helpers for alias features: a short toast from a string resource, a payment message built
 * from localized templates, and a check of whether the call log holds rows that match the alias
 * sphere's filter and whose type is not 2.
 */
package com.orange.phone.business.alias;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.Toast;

import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.contact.ContactId;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.PermissionUtils;

class AliasUtils {
    static void showToast(Context context, int i) {
        Toast.makeText(context, context.getString(i), 0).show();
    }

    /**
     * Returns null when there is no payment. Otherwise it returns the payment-name line plus a
     * contact line when contactId is non-null, each ending in "\r\n"; with a contact the result is
     * two lines and a trailing line break.
     */
    static String buildPaymentMessage(Context context, Payment payment, ContactId contactId) {
        if (payment == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(context.getString(StringResourceIds.paymentMessage, payment.name()));
        sb.append("\r\n");
        if (contactId != null) {
            sb.append(context.getString(StringResourceIds.paymentContactMessage, contactId.toString()));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    static boolean hasCallLogEntries(Context context) {
        // Without call-log read permission the answer is false rather than an error.
        if (!PermissionUtils.hasPermission(context, "android.permission.READ_CALL_LOG")) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The alias sphere's filter text is joined directly in front of the type condition with no
        // separator, so the final selection depends on how that filter ends.
        String str = SphereManager.getInstance().getSphereByName("alias").getFilter() + "type<>2";
        try {
            // Only the row count is used, so the projection asks for just a few columns.
            Cursor cursorQuery = contentResolver.query(CallLog.Calls.CONTENT_URI, new String[]{"_id", "subscription_id", "subscription_component_name", "type"}, str, null, null);
            if (cursorQuery == null) {
                return false;
            }
            int count;
            try {
                count = cursorQuery.getCount();
            } catch (Throwable th) {
                try {
                    cursorQuery.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            if (count > 0) {
                cursorQuery.close();
                return true;
            }
            cursorQuery.close();
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

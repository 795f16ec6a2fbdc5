/*
 * Background service that marks or unmarks one contacts data row as primary. createIntent always
 * asks for the row to be set. onHandleIntent reads the data id and flag, and updatePrimary writes
 * IS_PRIMARY and IS_SUPER_PRIMARY together through the contacts provider.
 */
package com.orange.phone.contact;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

public class ContactUpdateService extends IntentService {

    public ContactUpdateService() {
        super(ContactUpdateService.class.getSimpleName());
        // With redelivery on, an intent whose handling was cut short by the process being killed
        // is delivered again, so the update is not lost.
        setIntentRedelivery(true);
    }

    private static final String PHONE_NUMBER_SET_SUPER_TAG = "phone_number_set_super";

    private static final String PHONE_NUMBER_DATA_ID_TAG = "phone_number_data_id";

    public static Intent createIntent(Context context, long dataId) {
        Intent intent = new Intent(context, ContactUpdateService.class);
        intent.putExtra(PHONE_NUMBER_DATA_ID_TAG, dataId);
        intent.putExtra(PHONE_NUMBER_SET_SUPER_TAG, true);
        return intent;
    }

    private void setSuperPrimary(Context context, long dataId) {
        updatePrimary(context, dataId, true);
    }

    private void clearSuperPrimary(Context context, long dataId) {
        updatePrimary(context, dataId, false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long dataId = intent.getLongExtra(PHONE_NUMBER_DATA_ID_TAG, -1);

        // A missing flag reads as false, so an intent built without createIntent clears the
        // primary state instead.
        if (intent.getBooleanExtra(PHONE_NUMBER_SET_SUPER_TAG, false)) {
            setSuperPrimary(this, dataId);
        }
        else {
            clearSuperPrimary(this, dataId);
        }
    }

    private void updatePrimary(Context context, long dataId, boolean isSuperPrimary) {

        // -1 is the default when the data id extra is missing, and no row is touched then.
        if (dataId == -1) {
            return;
        }

        // Both columns always get the same value, so a row is either primary and super primary, or
        // neither.
        ContentValues values = new ContentValues(2);
        values.put(Data.IS_SUPER_PRIMARY, isSuperPrimary ? 1 : 0);
        values.put(Data.IS_PRIMARY, isSuperPrimary ? 1 : 0);

        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);
        context.getContentResolver().update(uri, values, null, null);
    }

}

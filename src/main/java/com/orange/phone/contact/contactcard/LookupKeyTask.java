/*
 * Reads the lookup key of a contact URI in the background, then starts an UpdateContactTask that
 * checks the contact against the activity's sphere id. A null key (no cursor or no row) or a
 * closing activity ends the chain there.
 */
package com.orange.phone.contact.contactcard;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Task loading the lookup key of a contact URI, then checking the contact.
 */
final class LookupKeyTask extends AsyncTask<Uri, Void, String> {

    final ContactCardActivity activity;

    LookupKeyTask(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Uri... params) {
        Uri uri = params[0];
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        String lookupKey = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
            }
            cursor.close();
        }
        return lookupKey;
    }

    @Override
    protected void onPostExecute(String lookupKey) {
        onLookupKeyLoaded(lookupKey);
    }

    protected void onLookupKeyLoaded(String lookupKey) {
        // The follow-up task is only started while the activity is alive, since its result updates
        // the favorite button.
        if (!activity.isDestroyed() && !activity.isFinishing() && !TextUtils.isEmpty(lookupKey)) {
            new UpdateContactTask(activity, lookupKey, activity.sphereInfo.getId2()).execute();
        }
    }
}

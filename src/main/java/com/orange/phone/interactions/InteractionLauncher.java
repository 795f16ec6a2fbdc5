/*
 * Turns a contact Uri into a call in two steps. PhoneLoadTask first reads and orders the contact's
 * phone rows off the main thread. Then, on the main thread, it picks the outcome from how many
 * numbers remain and whether one of them is the default. hasDefault is written in doInBackground
 * and read in onPostExecute, which AsyncTask runs one after the other. startInteraction does
 * nothing when the activity or the Uri is null.
 */
package com.orange.phone.interactions;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import androidx.fragment.app.FragmentActivity;

import com.android.contacts.common.Collapser;
import com.orange.phone.TransactionSafeActivity;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.util.CallCallback;

import java.util.ArrayList;

/**
 * Calls a contact from its Uri: the default number, or the only one, is called at once; several
 * numbers are offered in a PhoneChooserDialog. A contact with no number opens its card.
 */
public final class InteractionLauncher {
    /**
     * doInBackground reads the cursor by these positions: 0 data id, 1 number, 2 type, 3 label, 4
     * super-primary flag, 5 name, 6 lookup key, 7 normalized number.
     */
    private static final String[] PROJECTION = {Contacts.Entity.DATA_ID, Phone.NUMBER, Phone.TYPE,
            Phone.LABEL, Phone.IS_SUPER_PRIMARY, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Phone.NORMALIZED_NUMBER};

    private InteractionLauncher() {
    }

    public static void startInteraction(FragmentActivity activity, Uri contactUri, CallCallback callback) {
        if (activity == null || contactUri == null) {
            return;
        }
        new PhoneLoadTask(activity, contactUri, callback).execute();
    }

    static final class PhoneLoadTask extends AsyncTask<Void, Void, ArrayList<PhoneItem>> {
        private final FragmentActivity activity;
        private final Uri contactUri;
        private final CallCallback callback;
        private boolean hasDefault;

        PhoneLoadTask(FragmentActivity activity, Uri contactUri, CallCallback callback) {
            this.activity = activity;
            this.contactUri = contactUri;
            this.callback = callback;
        }

        /**
         * Reads the contact's numbers, the default one first, with a number given twice kept once.
         */
        @Override
        protected ArrayList<PhoneItem> doInBackground(Void... params) {
            ArrayList<PhoneItem> phones = new ArrayList<>();
            // The entity directory lists the contact's data rows, and the selection keeps only the
            // phone rows.
            Uri entities = contactUri.buildUpon().appendPath(Contacts.Entity.CONTENT_DIRECTORY).build();
            try (Cursor cursor = activity.getContentResolver().query(entities, PROJECTION,
                    Data.MIMETYPE + "=?", new String[] {Phone.CONTENT_ITEM_TYPE}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    PhoneItem item = new PhoneItem(cursor.getString(1), cursor.getString(3));
                    item.contactId = cursor.getLong(0);
                    item.numberType = cursor.getLong(2);
                    item.displayName = cursor.getString(5);
                    item.lookupKey = cursor.getString(6);
                    item.normalizedNumber = cursor.getString(7);
                    // A super-primary number is moved to the front, so index 0 is the default
                    // whenever hasDefault is true.
                    if (cursor.getInt(4) != 0) {
                        hasDefault = true;
                        phones.add(0, item);
                    } else {
                        phones.add(item);
                    }
                }
            } catch (RuntimeException e) {
                // No contacts permission or an unknown Uri: nothing to call.
            }
            // Runs even after a failed query, on whatever rows were read before the failure.
            Collapser.collapseList(phones, activity);
            return phones;
        }

        @Override
        protected void onPostExecute(ArrayList<PhoneItem> phones) {
            // The activity may have gone away while the query ran; in that case nothing is shown
            // or called.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (phones.isEmpty()) {
                ContactCardActivity.openContactCard(activity, contactUri);
            } else if (phones.size() == 1 || hasDefault) {
                CallLauncher.placeCall(activity, phones.get(0).number, callback);
            } else if (!(activity instanceof TransactionSafeActivity)
                    || ((TransactionSafeActivity) activity).isSafeToCommit()) {
                // The chooser is a fragment, so it is shown only while the state is not saved.
                PhoneChooserDialog.show(activity.getSupportFragmentManager(), phones, callback);
            }
        }
    }
}

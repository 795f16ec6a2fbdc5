/*
 * Checks in the background whether a contact, given by lookup key, is allowed in the sphere for an
 * account, then passes the answer and the key to the activity's favorite button.
 */
package com.orange.phone.contact.contactcard;

import android.os.AsyncTask;

import com.orange.phone.provider.NotFavoritesDbHelper;

/**
 * Task checking whether a contact is allowed in the sphere.
 */
final class UpdateContactTask extends AsyncTask<Void, Void, Boolean> {

    final ContactCardActivity activity;

    private final String lookupKey;

    private final String accountName;

    UpdateContactTask(ContactCardActivity activity, String lookupKey, String classification) {
        this.activity = activity;
        this.lookupKey = lookupKey;
        // The classification argument is stored as the account name for the sphere check.
        this.accountName = classification;
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        return NotFavoritesDbHelper.getInstance(activity).isAllowedInSphere(activity, lookupKey, accountName);
    }

    @Override
    protected void onPostExecute(Boolean isAllowedInSphere) {
        onContactSaved(isAllowedInSphere);
    }

    protected void onContactSaved(Boolean isAllowedInSphere) {
        // A result arriving after the activity has closed is dropped.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.updateFavoriteButton(isAllowedInSphere, lookupKey);
        }
    }
}

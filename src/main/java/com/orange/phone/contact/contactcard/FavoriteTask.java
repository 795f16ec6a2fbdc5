/*
 * Saves a favorite change for one phone number on a background thread, then updates the card's
 * favorite button. Favorites are stored as exclusions, scoped to the activity's sphere id. Marking
 * a number as a favorite removes it from the not-favorites table, and unmarking adds it back. The
 * analytics event is also sent from the background thread. The button is refreshed in
 * onPostExecute only while the activity is still alive.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.sphere.analytics.SphereBundles;

final class FavoriteTask extends AsyncTask<Void, Void, Void> {
    final ContactCardActivity activity;
    private final boolean favorite;
    private final String phoneNumber;
    private final Context context;

    FavoriteTask(ContactCardActivity activity, Context context, boolean favorite, String phoneNumber) {
        this.activity = activity;
        this.context = context;
        this.favorite = favorite;
        this.phoneNumber = phoneNumber;
    }

    protected Void doInBackground(Void... params) {
        // Example: favorite=true calls unblacklistContact and tracks
        // FAVORITE_CREATED_FROM_CONTACT_CARD. favorite=false calls blacklistContact and tracks
        // FAVORITE_REMOVED_FROM_CONTACT_CARD.
        if (favorite) {
            NotFavoritesDbHelper.getInstance(context).unblacklistContact(context, phoneNumber, activity.sphereInfo.getId2());
        } else {
            NotFavoritesDbHelper.getInstance(context).blacklistContact(context, phoneNumber, activity.sphereInfo.getId2());
        }

        Tag.Event event = favorite ? CoreTag.Event.FAVORITE_CREATED_FROM_CONTACT_CARD : CoreTag.Event.FAVORITE_REMOVED_FROM_CONTACT_CARD;
        Analytics.getInstance()
                .trackEvent(activity.getApplicationContext(),
                        event,
                        SphereBundles.newBundle());

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onFavoriteSaved(result);
    }

    protected void onFavoriteSaved(Void ignore) {
        // The task can finish after the card has been closed, so the button is left alone once the
        // activity is destroyed or finishing.
        if (activity.isDestroyed() || activity.isFinishing())
            return;
        activity.updateFavoriteButton(favorite, phoneNumber);
    }
}

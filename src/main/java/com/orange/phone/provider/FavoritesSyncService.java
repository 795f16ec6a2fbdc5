/*
 * Background job that keeps the contact lookup keys stored in the not-favorites blacklist in step
 * with the Contacts provider. enqueueSync queues an intent with ACTION_SYNC_FAVORITE. onHandleWork
 * checks the intent and permissions, then walks the blacklist entries of each special sphere that
 * exists. Keys the provider no longer resolves are passed to blacklistContact, and keys that now
 * map to another lookup key are rewritten or dropped. A local ACTION_UPDATE_FAVORITE broadcast
 * follows only when at least one key was rewritten.
 */
package com.orange.phone.provider;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orange.phone.favorites.FavoriteKey;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.SphereStore;
import com.orange.phone.util.CursorUtil;
import com.orange.phone.util.PermissionUtils;

import java.util.List;

/**
 * Service resynchronizing the lookup keys stored in the not-favorites blacklist
 */
public class FavoritesSyncService extends SafeJobIntentService {
    private static final String TAG = FavoritesSyncService.class.getSimpleName();

    /**
     * Returns false for a null intent, for missing READ_CONTACTS permission, or for any action
     * other than ACTION_SYNC_FAVORITE.
     */
    private boolean isValidSyncIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        // No Permissions -> no sync
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            return false;
        }

        // Ignore unknown action sync
        return "ACTION_SYNC_FAVORITE".equals(intent.getAction());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (!isValidSyncIntent(intent)) {
            return;
        }

        // This check covers the app's wider required permission set, beyond READ_CONTACTS.
        if (!PermissionUtils.hasRequiredPermissions(this)) {
            return;
        }

        NotFavoritesDbHelper notFavoriteHelper = NotFavoritesDbHelper.getInstance(this);
        SphereManager sphereManager = SphereManager.getInstance();

        int nbUpdates = 0;
        // Only spheres that SphereManager currently holds are synced; other special keys are
        // skipped.
        for (String sphereName : (List<String>) SphereStore.SPECIAL_KEYS) {
            if (sphereManager.hasSphere(sphereName)) {
                List<FavoriteKey> contacts = notFavoriteHelper.getContactsForSphere(sphereName);
                for (FavoriteKey fk : contacts) {
                    String lookup = fk.getLookUpKey();
                    String currentLookUpKey = lookupCurrentKey(getContentResolver(), lookup);
                    // A null result means the provider returned no row for the stored key.
                    if (currentLookUpKey == null) {
                        String message = "Contact having lookup key '" + lookup + "' does not exists any more ! Delete.";
                        notFavoriteHelper.blacklistContact(this, lookup, sphereName);
                    } else if (!currentLookUpKey.equals(lookup)) {
                        FavoriteKey newEntry = new FavoriteKey(currentLookUpKey, sphereName);
                        // When the new key is already in this sphere's list, the old entry is
                        // handed to blacklistContact instead of being renamed.
                        if (contacts.contains(newEntry)) {
                            String message = "Contact " + newEntry + " already exists ! Delete old key " + lookup;
                            notFavoriteHelper.blacklistContact(this, lookup, sphereName);
                        } else {
                            String message = "Contact lookup key " + lookup + " has changed to " + currentLookUpKey;
                            notFavoriteHelper.updateBlacklistEntry(lookup, currentLookUpKey, sphereName);
                            // Only renamed keys are counted, so the other branches never trigger
                            // the broadcast.
                            nbUpdates += 1;
                        }
                    }
                }
            }
        }

        // Listeners are notified once per run, and only when something was renamed.
        if (nbUpdates != 0) {
            final LocalBroadcastManager lbc = LocalBroadcastManager.getInstance(this);
            sendUpdateBroadcast(lbc);
        }
    }

    private void sendUpdateBroadcast(LocalBroadcastManager lbc) {
        Intent updateIntent = new Intent("ACTION_UPDATE_FAVORITE");
        lbc.sendBroadcast(updateIntent);
    }

    /**
     * Enqueue a Favorite service synchronization
     */
    public static void enqueueSync(Context context) {
        Intent intentSync = new Intent(context, FavoritesSyncService.class);
        intentSync.setAction("ACTION_SYNC_FAVORITE");
        // Job id 2000 identifies this work queue, and every sync request is queued under it.
        JobIntentService.enqueueWork(context, FavoritesSyncService.class, 2000, intentSync);
    }

    /**
     * Return the look up key associated to a specific lookup key
     *
     * @param cr         Application content resolver
     * @param lookupKey The lookup key
     * @return The current lookup key or null if invalid
     */
    private String lookupCurrentKey(ContentResolver cr, String lookupKey) {
        // The Contacts provider resolves a lookup URI to the contact's current row, so a
        // LOOKUP_KEY that differs from the one passed in means the key has changed.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode(lookupKey));
        String result = null;
        Cursor cursor = null;
        try {
            cursor = cr.query(lookupUri, LOOKUP_PROJECTION, null, null, null);
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
            }
        } finally {
            // Runs in finally, so the cursor is closed even when the query or the read throws.
            CursorUtil.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Only LOOKUP_KEY is read from the result.
     */
    public static final String[] LOOKUP_PROJECTION = new String[]{
            ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};
}

/*
 * Builds the avatar for one search row on a worker thread, then hands it to the avatar loader on
 * the UI thread. onPreExecute clears the badge overlay. doInBackground gathers number data into a
 * ContactAvatar: the normalized account, reverse-directory info and bitmap, and the emergency,
 * blocked and premium flags. onPostExecute passes that result, with the contact URI and id, to
 * AvatarLoader for the holder's badge. For address-book numbers it can also save an
 * ExternalProfileInfo as a side effect.
 */
package com.orange.phone.list.search;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.avatar.AvatarOptions;
import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.calllog2.ExternalProfileStore;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.util.BlockManager;

class ContactInfoLoadTask extends AsyncTask<Void, Void, ContactAvatar> {
    final SearchContactAdapter adapter;
    final ContactViewHolder holder;
    final String number;
    final boolean lookupFromBook;
    final String displayName;
    final Uri photoUri;
    final Uri contactUri;
    final long contactId;
    ContactInfoLoadTask(SearchContactAdapter adapter, ContactViewHolder holder, String number, boolean lookupFromBook, String displayName, Uri photoUri, Uri contactUri, long contactId) {
        this.adapter = adapter;
        this.holder = holder;
        this.number = number;
        this.lookupFromBook = lookupFromBook;
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.contactUri = contactUri;
        this.contactId = contactId;
    }
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, where the avatar view may be updated.
        holder.avatarView.setOverlay(null);
    }

    @Override
    protected ContactAvatar doInBackground(Void... voids) {
        return buildContactInfo();
    }

    /**
     * Called from doInBackground, so all of this runs off the UI thread and must not touch views.
     */
    protected ContactAvatar buildContactInfo() {

        BlockManager blockManager = BlockManager.getInstance(adapter.context);
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(adapter.context);

        // The normalized account is the key for the profile check and for the reverse-directory
        // and premium lookups below.
        MultiServiceAccount account = numberInfoManager.getNormalizedNumber(number);

        if (lookupFromBook) {

            // The name, number and photo are saved only when no profile info is held for the
            // account, so an existing entry is not overwritten.
            if (!blockManager.hasProfileInfo(account)) {
                ExternalProfileInfo info = new ExternalProfileInfo(displayName, number, photoUri);
                ExternalProfileStore.save(adapter.context, info);
            }
        }

        final ReverseDirectoryInfo reverseDirectoryInfo = numberInfoManager.getReverseDirectoryInfo(account);
        final Bitmap reverseContactAvatar = ReverseDirectoryUtils.loadContactBitmap(adapter.context, reverseDirectoryInfo);

        // The blocked flag is checked with a null account and the raw number, not the normalized
        // account used by the other lookups.
        return ContactAvatar.create(adapter.context,
                false,
                reverseContactAvatar,
                null,
                EmergencyNumbers.isEmergencyNumber(adapter.context, number),
                blockManager.isBlockedByAccount(null, number),
                reverseDirectoryInfo,
                numberInfoManager.getPremiumNumberInfo(account),
                false,
                displayName,
                number,
                lookupFromBook);
    }

    @Override
    protected void onPostExecute(ContactAvatar result) {
        publishResult(result);
    }

    /**
     * Runs on the UI thread through onPostExecute, and this is where the holder's avatar view
     * receives its final image.
     */
    protected void publishResult(ContactAvatar result) {
        AvatarOptions options = new AvatarOptions(true , 0);
        AvatarLoader.getInstance(adapter.context).loadAvatar(holder.avatarView, contactUri, contactId, result, options);
    }
}

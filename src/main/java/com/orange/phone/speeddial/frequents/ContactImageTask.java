/*
 * Builds the avatar for one frequents entry on a worker thread and hands it to the adapter's
 * avatar loader on the main thread. doInBackground delegates to loadImage, and onPostExecute calls
 * applyImage. applyImage reads the adapter's imageLoader field and the holder's card width, so
 * setImageLoader must be called on the adapter before any task finishes.
 */
package com.orange.phone.speeddial.frequents;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.orange.phone.avatar.AvatarOptions;
import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.util.BlockManager;

class ContactImageTask extends AsyncTask<Void, Void, ContactAvatar> {
    final FrequentsAdapter adapter;
    final android.content.Context context;
    final ContactEntry item;
    final FrequentsViewHolder viewHolder;

    ContactImageTask(FrequentsAdapter adapter, Context context, ContactEntry item, FrequentsViewHolder viewHolder) {
        this.adapter = adapter;
        this.context = context;
        this.item = item;
        this.viewHolder = viewHolder;
    }

    /**
     * Returns null when there is no context, and applyImage then passes a null avatar to the
     * loader.
     */
    protected ContactAvatar loadImage(Void... params) {
        if (context == null)
            return null;

        // Placeholder entries, the slot left while an entry is dragged, get an avatar built only
        // from the name and number, with no number lookups.
        if (item.isPlaceholder) {
            return ContactAvatar.fromNames(

                item.name,
                item.phoneNumber);
        }

        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        // The normalized number is used for both the spam status and the profile-info check passed
        // to create.
        MultiServiceAccount numberInfo = numberInfoManager.getNormalizedNumber(item.phoneNumber);
        Bitmap reverseDirectoryImg =
                ReverseDirectoryUtils.loadContactBitmap(context, item.reverseInfo);
        return ContactAvatar.create(

            context,
            false,
            null,
            reverseDirectoryImg,
            false,
            false,
            item.reverseInfo,
            false,
            item.name,
            item.phoneNumber,
            true,
            numberInfoManager.getSpamStatus(numberInfo),
            item.premiumInfo,
            BlockManager.getInstance(context).hasProfileInfo(numberInfo));
    }

    @Override
    protected ContactAvatar doInBackground(Void[] params) {
        return loadImage(params);
    }

    @Override
    public void onPostExecute(ContactAvatar img) {
        applyImage(img);
    }

    public void applyImage(ContactAvatar img) {
        // The card's current width sets the avatar size in the options.
        final AvatarOptions options = new AvatarOptions(true, viewHolder.cardView.getWidth());
        this.adapter.imageLoader.loadAvatar(this.viewHolder.imageView, this.item.photoUri, this.item.contactId, img, options);
    }
}

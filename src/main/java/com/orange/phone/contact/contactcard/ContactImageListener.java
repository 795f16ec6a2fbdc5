/*
 * Receives image-loader results for the contact card. A loaded photo drawable goes straight into
 * the activity's avatar view. The request code, bitmap icon, cookie and contact-loaded events are
 * ignored.
 */
package com.orange.phone.contact.contactcard;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ImageLoadListener;

class ContactImageListener implements ImageLoadListener {
    final ContactCardActivity activity;

    ContactImageListener(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoLoaded(int requestCode, Drawable photoDrawable, Bitmap
            photoIcon, Object cookie) {
        activity.avatarView.setImageDrawable(photoDrawable);

    }

    @Override
    public void onContactLoaded(ContactDisplayData displayData, Object cookie) {
    }
}

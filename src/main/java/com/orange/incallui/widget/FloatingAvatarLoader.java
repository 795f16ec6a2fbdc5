/*
 * Builds a contact avatar off the main thread and then loads it into the floating bubble's image
 * view. doInBackground uses the first contact data item to load a directory photo and create the
 * avatar, and onPostExecute hands that avatar to the shared avatar loader together with the
 * contact's photo URI. The service and the view are both held weakly, so the work ends quietly if
 * either has been collected.
 */
package com.orange.incallui.widget;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Pair;
import android.widget.ImageView;

import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.avatar.AvatarOptions;
import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;

import java.lang.ref.WeakReference;

class FloatingAvatarLoader extends AsyncTask<ContactDisplayData, Void, Pair<ContactAvatar, ContactDisplayData>> {

    private WeakReference<FloatingCallButtonService> serviceRef;
    private WeakReference<ImageView> viewRef;

    FloatingAvatarLoader(FloatingCallButtonService service, ImageView view) {
        serviceRef = new WeakReference<>(service);
        viewRef = new WeakReference<>(view);
    }

    @Override
    protected Pair<ContactAvatar, ContactDisplayData> doInBackground(ContactDisplayData... data) {
        return loadContactInfo(data);
    }

    @Override
    protected void onPostExecute(Pair<ContactAvatar, ContactDisplayData> contactAvatarContactDisplayDataPair) {
        applyResult(contactAvatarContactDisplayDataPair);
    }

    /**
     * Only the first element is read, so an empty array would throw. Returns null when the service
     * is gone.
     */
    protected Pair<ContactAvatar, ContactDisplayData> loadContactInfo(ContactDisplayData... contactInfoList) {
        FloatingCallButtonService service = serviceRef.get();
        if (service == null) {
            return null;
        }
        ContactDisplayData contactInfo = contactInfoList[0];

        Bitmap contactPhoto = ReverseDirectoryUtils.loadContactBitmap(service, contactInfo.getReverseDirectory());
        ContactAvatar contactAvatar = ContactAvatar.create(service, contactInfo.isPending(), null, contactPhoto,
                contactInfo.isEmergency(), contactInfo.isInContacts(), contactInfo.getReverseDirectory(),
                contactInfo.getPremiumInfo(), contactInfo.isNameEmpty(), contactInfo.getDisplayName(),
                contactInfo.getDisplayNumber(), contactInfo.hasRecentCall());
        return Pair.create(contactAvatar, contactInfo);
    }

    /**
     * data is null only when loadContactInfo found the service gone; a cleared weak reference
     * stays cleared, so that case stops at the service check below before data is read.
     */
    protected void applyResult(Pair<ContactAvatar, ContactDisplayData> data) {
        FloatingCallButtonService service = serviceRef.get();
        if (service == null) {
            return;
        }
        ImageView view = viewRef.get();
        if (view == null) {
            return;
        }
        AvatarOptions avatarOptions = new AvatarOptions(true, 0);
        AvatarLoader.getInstance(service)
                .loadAvatar(view, data.second.getPhotoUri(), 0L, data.first,
                        avatarOptions);
    }
}

/*
 * Callback for a tapped contact row, given the row's photo view, its lookup Uri and its contact
 * id.
 */
package com.orange.phone.list.contacts;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Told when the user picks a contact of the list.
 */
public interface ContactsActionListener {

    void onPhotoClick(ImageView view, Uri uri, long contactId);
}

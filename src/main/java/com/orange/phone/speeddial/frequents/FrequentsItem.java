/*
 * A checkable name-and-number item that also carries a Uri, set once at construction and read
 * through getUri.
 */
package com.orange.phone.speeddial.frequents;

import android.net.Uri;

import com.orange.phone.dialog.CheckableItem;

public class FrequentsItem extends CheckableItem {
    private Uri uri;

    public FrequentsItem(String name, String number, Uri uri, boolean checked) {
        super(name, number, checked);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}

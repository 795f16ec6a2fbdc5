/*
 * Stand-in for the platform contacts library's Contact (outside code that no registry serves):
 * a contact as ContactLoader read it from the ContactsContract provider.
 */
package com.android.contacts.common.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private final Uri lookupUri;
    private final String displayName;
    private final String photoUri;
    private final long photoId;
    private final boolean loaded;
    private final List<RawContact> rawContacts;

    Contact(Uri lookupUri, String displayName, String photoUri, long photoId, boolean loaded, List<RawContact> rawContacts) {
        this.lookupUri = lookupUri;
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.photoId = photoId;
        this.loaded = loaded;
        this.rawContacts = rawContacts;
    }

    /** A contact that the provider did not give (gone, no permission or no provider). */
    static Contact notFound(Uri lookupUri) {
        return new Contact(lookupUri, null, null, 0L, false, new ArrayList<RawContact>());
    }

    public Uri getLookupUri() {
        return lookupUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public long getPhotoId() {
        return photoId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List<RawContact> getRawContacts() {
        return rawContacts;
    }
}

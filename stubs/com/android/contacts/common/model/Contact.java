/*
 * Stand-in for the platform contacts library's contact model (not served by any registry): a
 * contact as loaded by ContactLoader from the contacts provider, with its raw contacts.
 */
package com.android.contacts.common.model;

import java.util.List;

public class Contact {
    private final String displayName;
    private final String photoUri;
    private final long photoId;
    private final boolean loaded;
    private final List<RawContact> rawContacts;

    Contact(String displayName, String photoUri, long photoId, boolean loaded, List<RawContact> rawContacts) {
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.photoId = photoId;
        this.loaded = loaded;
        this.rawContacts = rawContacts;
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

    /** False when the contact could not be found. */
    public boolean isLoaded() {
        return loaded;
    }

    public List<RawContact> getRawContacts() {
        return rawContacts;
    }
}

/*
 * Holds one contact's details: name and photo fields fixed at construction, plus five lists
 * created empty. The getters return those lists by reference, so callers fill phone numbers, email
 * addresses, postal addresses, organizations and extras through them.
 */
package com.orange.phone.contact;

import java.util.ArrayList;

public class ExternalContactInfo {
    private final String displayName;
    private final String photoUri;
    private final long photoId;
    private final boolean loaded;


    /**
     * The list getters return these same objects, never copies, so adding to a returned list
     * changes this contact.
     */
    private ArrayList phoneNumbers;
    private ArrayList emailAddresses;
    private ArrayList postalAddresses;
    private ArrayList organizations;
    private ArrayList extras;

    public ExternalContactInfo(String displayName, String photoUri, long photoId, boolean loaded) {
        this.displayName = displayName;
        this.photoUri = photoUri;
        this.photoId = photoId;
        this.loaded = loaded;
        this.phoneNumbers = new ArrayList();
        this.emailAddresses = new ArrayList();
        this.postalAddresses = new ArrayList();
        this.organizations = new ArrayList();
        this.extras = new ArrayList();
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList getEmailAddresses() {
        return emailAddresses;
    }

    public ArrayList getPostalAddresses() {
        return postalAddresses;
    }

    public ArrayList getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList getOrganizations() {
        return organizations;
    }

    public long getPhotoId() {
        return photoId;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public ArrayList getExtras() {
        return extras;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Includes only the fixed fields; the five lists are left out.
     */
    @Override
    public String toString() {
        return "ExternalContactInfo{" +
                displayName +
                ", PhotoUri='" + photoUri + '\'' +
                ", PhotoId=" + photoId +
                ", Loaded=" + loaded +
                '}';
    }
}

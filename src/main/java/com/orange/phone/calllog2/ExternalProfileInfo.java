/*
 * Holds a caller matched in an external contact directory: the display name, the number and a
 * lookup URI. All three are set only in the constructor and have no setters.
 */
package com.orange.phone.calllog2;

import android.net.Uri;

public class ExternalProfileInfo {

    private String name;
    private String number;
    private Uri contactUri;

    public ExternalProfileInfo(String name, String number, Uri contactUri) {

        this.name = name;
        this.number = number;
        this.contactUri = contactUri;
    }

    public Uri getContactUri() {
        return contactUri;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String toString() {
        // A null contactUri prints as null rather than throwing.
        return "ExternalProfileInfo"
                + " name: " + name
                + ", number: " + number
                + ", contactUri: " + (contactUri != null ? contactUri.toString() : null);
    }
}

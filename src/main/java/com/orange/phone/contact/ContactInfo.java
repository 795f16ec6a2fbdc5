/*
 * Mutable model of one phone number of a contact. The four-argument constructor derives what a
 * list row shows, displayName and subLabel, from the raw name, label prefix and number. The
 * matches flag records whether a name or filter is blank or equal to the number. Only six fields
 * travel through a Parcel, and equals compares a different set of contact fields, so a parcelled
 * copy loses name, account, photo and URI data and need not equal its source.
 */
package com.orange.phone.contact;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class ContactInfo implements Parcelable {

    /**
     * -1 marks a missing data row for hasDataId. Both the no-argument and the number-only
     * constructors leave it at 0.
     */
    public long dataId;

    private String rawName;

    public String phoneNumber;

    private String prefix;

    private String subLabel;

    public boolean matches;

    public String displayName;

    private String name;

    public int mode = 0;

    public long rawId;

    public String accountName;

    public String accountType;

    public int photoId;

    public boolean superPrimary;
    /** Only the number's own details are shown: the number services are not asked. */
    public boolean forceBasic;

    public boolean primary;

    public String label;

    public String contactType;

    public Uri contactUri;

    public Uri photoUri;

    /**
     * Android looks up this static field by name to recreate instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new ContactInfoCreator();

    public ContactInfo(String number) {
        this.phoneNumber = number;
    }

    public ContactInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Because the name is used as the filter, matches is true when the name is blank or equals
        // the phone number.
        updateMatch(name);
    }

    /**
     * Sets matches to true when filter is null or empty, or equals phoneNumber ignoring case, e.g.
     * "0612" against "0612"; otherwise false.
     */
    public void updateMatch(String filter) {
        this.matches = isBlankOrEqual(filter, phoneNumber);
    }

    public boolean hasDataId() {
        return dataId != -1;
    }

    /**
     * For example, rawName "Alice", prefix "Mobile" and number "0612" give displayName "Alice" and
     * subLabel "Mobile 0612", with matches left false. An empty rawName, or one equal to the
     * number, gives displayName "0612", an empty subLabel and matches true.
     */
    public ContactInfo(long dataId, String rawName, String phoneNumber, String prefix) {
        this.dataId = dataId;
        this.rawName = rawName;
        this.phoneNumber = phoneNumber;
        this.prefix = prefix;

        if (isBlankOrEqual(rawName, phoneNumber)) {
            // If the name and the phone number are identical or the name is
            // empty we show only the phone number in the list.
            displayName = phoneNumber == null ? "?" : phoneNumber;
            subLabel = "";
            matches = true;
        } else {
            this.displayName = rawName;
            this.subLabel = String.format("%s %s", prefix, phoneNumber);
        }
    }

    private boolean isBlankOrEqual(String a, String b) {
        return TextUtils.isEmpty(a) || a.equalsIgnoreCase(b);
    }

    /**
     * Reads in exactly the order writeToParcel writes: one long, then five strings. matches is not
     * written but is recomputed from rawName.
     */
    ContactInfo(Parcel in) {
        dataId = in.readLong();
        rawName = in.readString();
        phoneNumber = in.readString();
        prefix = in.readString();
        displayName = in.readString();
        subLabel = in.readString();
        updateMatch(rawName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the ContactInfo(Parcel) constructor.
        dest.writeLong(dataId);
        dest.writeString(rawName);
        dest.writeString(phoneNumber);
        dest.writeString(prefix);
        dest.writeString(displayName);
        dest.writeString(subLabel);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ContactInfo objInfo = (ContactInfo) obj;
        if (!Objects.equals(photoUri, objInfo.photoUri))
            return false;
        if (!TextUtils.equals(name, objInfo.name))
            return false;
        if (photoId != objInfo.photoId)
            return false;
        if (!TextUtils.equals(contactType, objInfo.contactType))
            return false;
        if (!TextUtils.equals(phoneNumber, objInfo.phoneNumber))
            return false;
        if (!TextUtils.equals(accountName, objInfo.accountName))
            return false;
        if (!TextUtils.equals(accountType, objInfo.accountType))
            return false;
        if (rawId != objInfo.rawId)
            return false;
        if (!Objects.equals(contactUri, objInfo.contactUri))
            return false;
        if (!TextUtils.equals(label, objInfo.label))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only photoUri and name, both also compared in equals, so equal objects hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((photoUri == null) ? 0 : photoUri.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return String.format("Contact info : Phone number = %s ", phoneNumber);
    }

    /**
     * Shared instance with every field at its default. Its public fields are mutable, so a write
     * to it is seen by every user of EMPTY.
     */
    public static final ContactInfo EMPTY = new ContactInfo();

}

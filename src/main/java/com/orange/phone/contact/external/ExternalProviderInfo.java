/*
 * Identifies one messaging provider entry for a contact number by its account type, app package
 * and mime type. It can be written to and rebuilt from a Parcel, and it defines the identity that
 * ExternalProviderData relies on.
 */
package com.orange.phone.contact.external;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalProviderInfo implements Parcelable {
    final String contactNumber;
    final String accountType;
    final String packageName;
    final String mimeType;

    public ExternalProviderInfo(String contactNumber, String accountType, String packageName, String mimeType) {
        this.contactNumber = contactNumber;
        this.accountType = accountType;
        this.packageName = packageName;
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ExternalProviderInfo.class != o.getClass()) {
            return false;
        }

        ExternalProviderInfo that = (ExternalProviderInfo) o;

        // Two entries are equal when their numbers match (both null counts as a match) and their
        // mime type and account type match. packageName plays no part. This side's mimeType and
        // accountType are dereferenced directly, so they must not be null.
        return ((this.contactNumber == null && that.contactNumber == null) ||
                (this.contactNumber != null && this.contactNumber.equals(that.contactNumber)))
                && this.mimeType.equals(that.mimeType)
                && this.accountType.equals(that.accountType);

    }

    @Override
    public int hashCode() {
        int result = contactNumber != null ? contactNumber.hashCode() : 0;
        // Each step computes 32 × result + hash. With a null number, result becomes the mime
        // type's hash, and then 32 × that plus the account type's hash. It uses the same fields as
        // equals.
        result = result + (result * 31 + mimeType.hashCode());
        result = result + (result * 31 + accountType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "contactNumber: " + contactNumber + " accountType:" + accountType + " packageName: " + packageName + "mimeType: " + mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactNumber);
        dest.writeString(accountType);
        dest.writeString(packageName);
        dest.writeString(mimeType);
    }

    public static final Parcelable.Creator CREATOR = new ExternalProviderInfoCreator();

    /**
     * Reads the four strings in exactly the order writeToParcel writes them.
     */
    ExternalProviderInfo(Parcel in) {
        contactNumber = in.readString();
        accountType = in.readString();
        packageName = in.readString();
        mimeType = in.readString();
    }
}

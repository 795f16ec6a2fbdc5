/*
 * Holds one phone number of a contact with its type, label and lookup data, so that it can travel
 * in a Bundle as a Parcelable and be merged with duplicates by a Collapser.
 */
package com.orange.phone.interactions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.contacts.common.Collapser;
import com.android.contacts.common.ContactsUtils;

/**
 * Parcelable item for one phone number of a contact; the Collapser.Collapsible methods delegate to
 * onItemChanged and isSameNumber.
 */
public class PhoneItem implements Parcelable, Collapser.Collapsible
{
    long contactId;
    String number;
    String displayName;
    String lookupKey;
    long numberType;
    String label;
    String normalizedNumber;
    /**
     * Set by PhoneNumberAdapter.setSelectedNumber to flag the recent number; it is parcelled with
     * the rest.
     */
    boolean selected = false;

    @Override
    public String toString()
    {
        return number;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the Parcel constructor exactly: selected goes out as a byte
        // before normalizedNumber, and any mismatch would shift every later read.
        dest.writeLong(contactId);
        dest.writeString(number);
        dest.writeString(displayName);
        dest.writeString(lookupKey);
        dest.writeLong(numberType);
        dest.writeString(label);
        dest.writeByte( (byte) (selected ? 1 : 0));
        dest.writeString(normalizedNumber);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator CREATOR = new PhoneItemCreator();

    public PhoneItem()
    {
    }

    public PhoneItem(String number, String label)
    {
        this.number = number;
        this.label = label;
    }

    public String getNumber()
    {
        return number;
    }

    public int describeContents()
    {
        return 0;
    }

    PhoneItem(Parcel in)
    {
        contactId = in.readLong();
        number = in.readString();
        displayName = in.readString();
        lookupKey = in.readString();
        numberType = in.readLong();
        label = in.readString();
        // Any non-zero byte reads back as true.
        selected = in.readByte() != 0;
        normalizedNumber = in.readString();
    }

    public void onItemChanged(PhoneItem other)
    {

    }

    @Override
    public void collapseWith(Object other)
    {
        onItemChanged( (PhoneItem) other);
    }

    public boolean isSameNumber(PhoneItem other, Context ctx)
    {
        // Both numbers are compared as phone data; ctx is not used, and a null other throws
        // NullPointerException.
        return ContactsUtils.shouldCollapse("vnd.android.cursor.item/phone_v2", number, "vnd.android.cursor.item/phone_v2", other.number);
    }

    @Override
    public boolean shouldCollapseWith(Object other, Context ctx)
    {
        // Throws ClassCastException if other is not a PhoneItem.
        return isSameNumber( (PhoneItem) other, ctx);
    }
}

/*
 * Holds an immutable number with its validity, slot, name, region and number type, written to and
 * read back from a Parcel. Equality and hash use only number and slot, so two ids that differ only
 * in name are equal. The Parcel constructor must read fields in the order writeToParcel writes
 * them.
 */
package com.orange.phone.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;

import java.util.Objects;

/**
 * A {@code number} on a given {@code slot}, with its name, region and number type.
 */
public final class ContactId implements Parcelable {

    /**
     * Parcelable needs this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR =
        new ContactIdCreator();

    private final String number;
    private final boolean valid;
    private final int slot;
    private final String name;
    private final String region;
    private final PhoneNumberType numberType;

    ContactId(String number, boolean valid, int slot, String name, String region, PhoneNumberType numberType) {
        this.number = number;
        this.valid = valid;
        this.slot = slot;
        this.name = name;
        this.region = region;
        this.numberType = numberType;
    }

    /**
     * @return the slot to which this contactId is assigned
     */
    public int getSlot() {
        return slot;
    }

    /**
     * @return the region of this contact
     */
    public String getRegion() {
        return region;
    }

    /**
     * @return the name of this contact
     */
    public String getName() {
        return name;
    }

    public PhoneNumberType getNumberType() {
        return numberType;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactId)) return false;
        final ContactId id = (ContactId)o;
        // Name, region, validity and number type are ignored when comparing.
        return this.slot == id.slot && Objects.equals(this.number, id.number);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null number hashes as 0, so slot 1 gives 31 * 0 + 1 = 1.
        int result = this.number != null ? this.number.hashCode() : 0;
        result = 31 * result + this.slot;
        return result;
    }

    @Override
    public String toString() {
        // Returns only the number, which can be null.
        return this.number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeInt(valid ? 1 : 0);
        dest.writeInt(slot);
        dest.writeString(name);
        dest.writeString(region);
        // The type is stored by ordinal, so it must be non-null and the enum order must match on
        // the reading side.
        dest.writeInt(this.numberType.ordinal());
    }

    public ContactId(Parcel in) {
        number = in.readString();
        // Only 1 reads as true; any other value gives false.
        valid = in.readInt() == 1;
        slot = in.readInt();
        name = in.readString();
        region = in.readString();
        // An ordinal outside the enum's range makes the array lookup throw.
        numberType = PhoneNumberType.values()[in.readInt()];
    }
}

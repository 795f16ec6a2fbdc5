/*
 * Parcelable creator that rebuilds ContactId objects through ContactId's Parcel constructor and
 * allocates arrays of the requested length.
 */
package com.orange.phone.contact;

import android.os.Parcel;
import android.os.Parcelable;

final class ContactIdCreator implements Parcelable.Creator {

  @Override
  public ContactId createFromParcel(Parcel parcel) {
    return new ContactId(parcel);
  }

  @Override
  public ContactId[] newArray(int parcel) {
    return new ContactId[parcel];
  }
}

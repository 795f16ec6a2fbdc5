/*
 * Rebuilds License objects from a Parcel for License.CREATOR through the package-private Parcel
 * constructor.
 */
package com.orange.phone.license;

import android.os.Parcel;
import android.os.Parcelable;

final class LicenseCreator implements Parcelable.Creator {
	@Override
	public License createFromParcel(Parcel source) {
		return new License(source);
	}

	@Override
	public License[] newArray(int size) {
		return new License[size];
	}
}

/*
 * Lets a Session travel in a Parcel: Android calls these methods to rebuild one Session, or to
 * size an array of them, when unparcelling.
 */
package com.dorbevex.android.internal.logger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Session objects from a parcel through their Parcel constructor.
 */
final class SessionCreator implements Parcelable.Creator<Session> {
    @Override
    public Session createFromParcel(Parcel parcel) {
        return new Session(parcel);
    }

    @Override
    public Session[] newArray(int i) {
        // The array comes back with every slot null; Android fills it afterwards.
        return new Session[i];
    }
}

/*
 * A Parcelable value object for one data request. sendRequest() builds it from the current ids,
 * the current time and a random token, then passes it to the request worker. The parcel methods
 * let it travel between components as four strings in a fixed order.
 */
package com.dorbevex.android.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DateFormatter;

import java.util.Date;
import java.util.UUID;

/**
 * A user's GDPR request (access to or erasure of their data), kept until the server took it. The
 * token, made on the device, names the request for the server and in the local store.
 */
public class GDPR implements Parcelable {

    public enum TYPE {
        ACCESS_DATA,
        DELETE_DATA
    }

    public static final Parcelable.Creator<GDPR> CREATOR = new Parcelable.Creator<GDPR>() {
        @Override
        public GDPR createFromParcel(Parcel in) {
            // Reads the four strings in the order writeToParcel wrote them. The type travels as
            // its enum name, so valueOf restores it; reordering either side breaks both.
            return new GDPR(in.readString(), in.readString(), in.readString(), TYPE.valueOf(in.readString()));
        }

        @Override
        public GDPR[] newArray(int size) {
            return new GDPR[size];
        }
    };

    private final String identifier;
    private final String date;
    private final String token;
    private final TYPE type;

    /**
     * @param identifier the user the request is about (customer id, else device id)
     * @param date       when the request was made, as the server reads dates
     */
    public GDPR(String identifier, String date, String token, TYPE type) {
        this.identifier = identifier;
        this.date = date;
        this.token = token;
        this.type = type;
    }

    /**
     * Records a request of the current user and hands it to the request worker, which sends it
     * now or as soon as the network allows.
     */
    public static void sendRequest(TYPE type, RequestWorker requestWorker) {
        // Prefers the customer id and uses the device id only when there is none; both may be null
        // before Configuration.init().
        String userId = Configuration.getCustomerId() != null ? Configuration.getCustomerId() : Configuration.getDeviceId();
        // A random UUID gives each request its own token, so sending the same type twice makes two
        // separate requests.
        GDPR gdpr = new GDPR(userId, DateFormatter.format(new Date()), UUID.randomUUID().toString(), type);
        requestWorker.requestGdprData(gdpr);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDate() {
        return date;
    }

    public String getToken() {
        return token;
    }

    public TYPE getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(date);
        dest.writeString(token);
        // The type must not be null, because its name is written.
        dest.writeString(type.name());
    }
}

/*
 * An immutable pair of a Payment and an optional AliasContext, parcelled so the answer can be
 * passed between components. isSuccess reduces it to the payment check.
 */
package com.orange.phone.business.alias.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's status as the alias server answers it: the payment state and, when the user already
 * has a second number, its alias context.
 */
public class StatusResponse implements Parcelable {

    public static final Creator<StatusResponse> CREATOR = new Creator<StatusResponse>() {
        @Override
        public StatusResponse createFromParcel(Parcel in) {
            // Reads in writeToParcel's order: first the payment name, then the context, which
            // comes back null if null was written.
            Payment payment = Payment.valueOf(in.readString());
            AliasContext aliasContext = in.readParcelable(AliasContext.class.getClassLoader());
            return new StatusResponse(payment, aliasContext);
        }

        @Override
        public StatusResponse[] newArray(int size) {
            return new StatusResponse[size];
        }
    };

    private final Payment payment;
    private final AliasContext aliasContext;

    /**
     * For answers without a second number; the context stays null.
     */
    public StatusResponse(Payment payment) {
        this(payment, null);
    }

    public StatusResponse(Payment payment, AliasContext aliasContext) {
        this.payment = payment;
        this.aliasContext = aliasContext;
    }

    /**
     * Only an active payment lets the user on; the alias context may still be missing then.
     */
    public boolean isSuccess() {
        return payment == Payment.ACTIVE;
    }

    public Payment getPayment() {
        return payment;
    }

    public AliasContext getAliasContext() {
        return aliasContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The payment must be non-null because its name is written; the context may be null.
        dest.writeString(payment.name());
        dest.writeParcelable(aliasContext, flags);
    }
}

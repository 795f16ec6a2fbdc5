/*
 * Caches Alias settings in memory on top of PreferenceStore, stored in the file named
 * "AliasPrefs". Each setter updates its field and writes the value through at once. Each getter
 * loads from storage only while the field still holds its unset marker: null for the strings and
 * payment, and -1 for the two counters. Payment is stored by its enum constant name.
 */
package com.orange.phone.business.alias.prefs;

import android.content.Context;

import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.settings.PreferenceStore;

/**
 * Alias application settings which are persistent in SharedPreferences.
 */
public class AliasPreferences extends PreferenceStore {
    private static AliasPreferences instance;

    private Payment payment;
    private String userNumber;
    private String aliasNumber;
    private int showIncomingBanner = -1;
    private int outgoingAliasCallCount = -1;

    private AliasPreferences(Context context) {
        super(context);
    }

    /**
     * The application context is kept so that the shared instance does not hold an Activity.
     */
    public static AliasPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AliasPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
        // A null payment throws NullPointerException here, so clearPayment is the way to remove
        // it.
        writeString("payment", payment.name());
    }

    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
        writeString("userNumber", userNumber);
    }

    public Payment getPayment() {
        // The field is filled only after a successful valueOf. A stored name that matches no
        // constant returns null and is read again on the next call.
        if (payment == null) {
            String sPayment = readString("payment", null);
            if (sPayment == null) {
                return null;
            } else {
                try {
                    payment = Payment.valueOf(sPayment);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return payment;
    }

    public int getShowIncomingBanner() {
        if (-1 == showIncomingBanner) {
            // A missing key yields 0. A stored value of -1 would be read from storage again on
            // each call, because -1 means unset.
            showIncomingBanner =
                    readInteger("SHOW_INCOMING_ALIAS_CALL_BANNER", 0);
        }
        return showIncomingBanner;
    }

    public String getUserNumber() {
        if (userNumber == null) {
            userNumber = readString("userNumber", null);
        }
        return userNumber;
    }

    public void clearPayment() {
        this.payment = null;
        writeString("payment", null);
    }

    public void setAliasNumber(String aliasNumber) {
        this.aliasNumber = aliasNumber;
        writeString("aliasNumber", aliasNumber);
    }

    public int getOutgoingAliasCallCount() {
        // Same lazy load as the banner flag, with 0 as the count when nothing has been stored.
        if (-1 == outgoingAliasCallCount) {
            outgoingAliasCallCount =
                    readInteger("NB_OUTGOING_ALIAS_CALL", 0);
        }
        return outgoingAliasCallCount;
    }

    public String getAliasNumber() {
        if (aliasNumber == null) {
            aliasNumber = readString("aliasNumber", null);
        }
        return aliasNumber;
    }

    public void setShowIncomingBanner(int showIncomingBanner) {
        this.showIncomingBanner = showIncomingBanner;
        writeInteger("SHOW_INCOMING_ALIAS_CALL_BANNER", showIncomingBanner);
    }

    public void setOutgoingAliasCallCount(int outgoingAliasCallCount) {
        this.outgoingAliasCallCount = outgoingAliasCallCount;
        writeInteger("NB_OUTGOING_ALIAS_CALL", this.outgoingAliasCallCount);
    }

    @Override
    protected String getPrefsName() {
        return "AliasPrefs";
    }
}

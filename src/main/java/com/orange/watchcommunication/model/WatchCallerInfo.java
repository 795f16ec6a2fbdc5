/*
 * Immutable, Serializable description of a caller: number, optional display name, a spam flag with
 * its SpamTypeEnum type, and flags for reverse-directory lookup, user choice and local contact.
 * Apart from isLocalContact, the data leaves the object only through toJson, equals, hashCode and
 * toString.
 */
package com.orange.watchcommunication.model;

import com.orange.phone.spam.SpamTypeEnum;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchCallerInfo implements Serializable {

    private final String mNumber;
    private final boolean mReverseDirectoryContact;
    private final String mNameToDisplay;
    private final boolean mSpam;
    /**
     * Serialized as its ordinal, so reordering or inserting SpamTypeEnum constants changes the
     * number written to JSON.
     */
    private final SpamTypeEnum mSpamType;
    private final boolean mUserChoice;
    private final boolean mLocalContact;

    public WatchCallerInfo(String number, boolean isReverseDirectoryContact, String nameToDisplay, boolean isSpam, SpamTypeEnum spamType, boolean isUserChoice, boolean isLocalContact) {
        mNumber = number;
        mReverseDirectoryContact = isReverseDirectoryContact;
        mNameToDisplay = nameToDisplay;
        mSpam = isSpam;
        mSpamType = spamType;
        mUserChoice = isUserChoice;
        mLocalContact = isLocalContact;
    }

    public boolean isLocalContact() {
        return mLocalContact;
    }

    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("number", mNumber);
            jsonObject.put("reverse", mReverseDirectoryContact);
            // With no name, the "display" key is left out entirely rather than written as null.
            if (mNameToDisplay != null) {
                jsonObject.put("display", mNameToDisplay);
            }
            jsonObject.put("spam", mSpam);
            // mSpamType must not be null: ordinal() would throw NullPointerException, which this
            // catch does not handle.
            jsonObject.put("spam_type", mSpamType.ordinal());
            jsonObject.put("user", mUserChoice);
            jsonObject.put("local", mLocalContact);
        } catch (JSONException e) {
            // A JSONException yields null rather than a partly filled object, so callers must
            // check the result.
            return null;
        }

        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof WatchCallerInfo)) return false;

        WatchCallerInfo watchCallerInfo = (WatchCallerInfo) o;
        // The enum is compared with == because each constant is a single instance; Objects.equals
        // covers a null number or display name.
        return mReverseDirectoryContact == watchCallerInfo.mReverseDirectoryContact &&
                mSpam == watchCallerInfo.mSpam &&
                mUserChoice == watchCallerInfo.mUserChoice &&
                mLocalContact == watchCallerInfo.mLocalContact &&
                Objects.equals(mNumber, watchCallerInfo.mNumber) &&
                Objects.equals(mNameToDisplay, watchCallerInfo.mNameToDisplay) &&
                mSpamType == watchCallerInfo.mSpamType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mNumber, mReverseDirectoryContact, mNameToDisplay, mSpam, mSpamType, mUserChoice, mLocalContact);
    }

    @Override
    public String toString() {
        return "WatchCallInfo{" +
                "Number='" + mNumber + '\'' +
                ", ReverseDirectoryContact=" + mReverseDirectoryContact +
                ", NameToDisplay='" + mNameToDisplay + '\'' +
                ", Spam=" + mSpam +
                ", SpamType=" + mSpamType +
                ", UserChoice=" + mUserChoice +
                ", LocalContact=" + mLocalContact +
                '}';
    }
}

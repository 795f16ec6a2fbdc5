/*
 * Holds an alias number and its set of capabilities. It moves between components as a Parcel and
 * converts to and from JSON through AliasContextParser. Equality and hashing cover both fields, so
 * two contexts match only when both the number and the capabilities do.
 */
package com.orange.phone.business.alias.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.phone.business.alias.model.json.AliasContextParser;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second number of a subscribed user and what it may be used for.
 */
public class AliasContext implements Parcelable {

    public static final Creator<AliasContext> CREATOR = new Creator<AliasContext>() {
        @Override
        public AliasContext createFromParcel(Parcel in) {
            // Reads the number, then a count and that many capability names, mirroring
            // writeToParcel. An unknown name makes valueOf throw IllegalArgumentException.
            ContactId aliasNumber = in.readParcelable(ContactId.class.getClassLoader());
            Set<AliasCapabilities> capabilities = new HashSet<>();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                capabilities.add(AliasCapabilities.valueOf(in.readString()));
            }
            return new AliasContext(aliasNumber, capabilities);
        }

        @Override
        public AliasContext[] newArray(int size) {
            return new AliasContext[size];
        }
    };

    private final ContactId aliasNumber;
    private final Set<AliasCapabilities> capabilities;

    public AliasContext(ContactId aliasNumber, Set<AliasCapabilities> capabilities) {
        this.aliasNumber = aliasNumber;
        // The set is stored as given, not copied, and getCapabilities returns that same set, so
        // changes made through either reference show in this object.
        this.capabilities = capabilities;
    }

    /**
     * Text that is not a valid alias context gives null.
     */
    public static AliasContext fromJsonString(AbstractContactIdFactory contactIdFactory, String json) {
        try {
            // A JSONException from the parser becomes null; other exceptions pass through.
            return AliasContextParser.fromJsonString(contactIdFactory, json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJsonString() {
        JSONObject json = AliasContextParser.toJson(this);
        // Null when the parser builds no JSON object.
        return json == null ? null : json.toString();
    }

    public ContactId getAliasNumber() {
        return aliasNumber;
    }

    public Set<AliasCapabilities> getCapabilities() {
        return capabilities;
    }

    /**
     * An alias the server grants no capability is kept but cannot be used.
     */
    public boolean isEnabled() {
        return !capabilities.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AliasContext)) return false;
        AliasContext other = (AliasContext) o;
        // Both fields must be non-null here and in hashCode.
        return aliasNumber.equals(other.aliasNumber) && capabilities.equals(other.capabilities);
    }

    @Override
    public int hashCode() {
        return 31 * aliasNumber.hashCode() + capabilities.hashCode();
    }

    @Override
    public String toString() {
        return "AliasContext{aliasNumber=" + aliasNumber + ", capabilities=" + capabilities + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(aliasNumber, flags);
        // The count comes first so createFromParcel knows how many names to read.
        dest.writeInt(capabilities.size());
        for (AliasCapabilities capability : capabilities) {
            dest.writeString(capability.name());
        }
    }
}

/*
 * Immutable value holding a phone number and five boolean flags, built either directly or from a
 * JSON string through fromJson. Equality, hashing and the string form all cover the same six
 * fields, so two instances parsed from equivalent JSON compare equal.
 */
package com.orange.watchcommunication.model;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchAnswerInfo {

    /**
     * May be null, both when passed in directly and when fromJson finds no "number" key.
     */
    private final String number;
    private final boolean reverse;
    private final boolean malicious;
    private final boolean telemarketing;
    private final boolean approved;
    private final boolean local;

    public WatchAnswerInfo(String number, boolean reverse, boolean malicious, boolean telemarketing, boolean approved, boolean local) {
        this.number = number;
        this.reverse = reverse;
        this.malicious = malicious;
        this.telemarketing = telemarketing;
        this.approved = approved;
        this.local = local;
    }

    public String getNumber() {
        return number;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isMalicious() {
        return malicious;
    }

    public boolean isReverse() {
        return reverse;
    }

    public boolean isTelemarketing() {
        return telemarketing;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof WatchAnswerInfo)) return false;

        WatchAnswerInfo that = (WatchAnswerInfo) o;

        // Objects.equals lets two null numbers count as equal instead of throwing.
        return reverse == that.reverse &&
                malicious == that.malicious &&
                telemarketing == that.telemarketing &&
                approved == that.approved &&
                local == that.local &&
                Objects.equals(number, that.number);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, keeping equal instances in the same hash
        // bucket.
        return Objects.hash(number, reverse, malicious, telemarketing, approved, local);
    }

    @Override
    public String toString() {
        return "WatchAnswerInfo{" +
                "number='" + number + '\'' +
                ", reverse=" + reverse +
                ", malicious=" + malicious +
                ", telemarketing=" + telemarketing +
                ", approved=" + approved +
                ", local=" + local +
                '}';
    }

    /**
     * Only "number" is optional and becomes null when absent; all five boolean keys are required,
     * so a missing or non-boolean value makes getBoolean throw JSONException. That exception, like
     * one from malformed input in the JSONObject constructor, propagates to the caller rather than
     * yielding a partial object.
     */
    public static WatchAnswerInfo fromJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        String number = jsonObject.has("number") ? jsonObject.getString("number") : null;
        boolean reverse = jsonObject.getBoolean("reverse");
        boolean malicious = jsonObject.getBoolean("malicious");
        boolean telemarketing = jsonObject.getBoolean("telemarketing");
        boolean approved = jsonObject.getBoolean("approved");
        boolean local = jsonObject.getBoolean("local");

        return new WatchAnswerInfo(number, reverse, malicious, telemarketing, approved, local);
    }
}

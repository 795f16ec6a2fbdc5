/*
 * Immutable, Serializable snapshot of a call's hold, mute and speaker flags plus its elapsed time
 * in milliseconds, with toJson producing a JSON object of those four values. Minutes and seconds
 * are derived once in the constructor but are used by nothing else shown here.
 */
package com.orange.watchcommunication.model;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchCallStatus implements Serializable {

    private final boolean mIsOnHold;
    private final boolean mIsOnMute;
    private final boolean mIsOnSpeaker;
    private final long mCallTime;
    private final int mCallSeconds;
    private final int mCallMinutes;

    public WatchCallStatus(boolean isOnHold, boolean isOnMute, boolean isOnSpeaker, long callTimer) {
        mIsOnHold = isOnHold;
        mIsOnMute = isOnMute;
        mIsOnSpeaker = isOnSpeaker;
        mCallTime = callTimer;
        // The cast applies to the quotient before the modulo, so for 125000 ms: 125000 / 1000 =
        // 125 seconds, giving 125 % 60 = 5 seconds and 125 / 60 = 2 minutes.
        mCallSeconds = (int) (mCallTime / 1000) % 60;
        mCallMinutes = (int) (mCallTime / 1000) / 60;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("onHold", mIsOnHold);
            jsonObject.put("onMute", mIsOnMute);
            jsonObject.put("onSpeaker", mIsOnSpeaker);
            jsonObject.put("callTime", mCallTime);
        } catch (JSONException e) {
            // Callers get null instead of an exception when building the JSON fails, so the result
            // must be null-checked.
            return null;
        }

        return jsonObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof WatchCallStatus)) return false;

        WatchCallStatus watchCallStatus = (WatchCallStatus) o;

        // The derived minutes and seconds are left out because they follow entirely from
        // mCallTime.
        return mIsOnHold == watchCallStatus.mIsOnHold &&
                mIsOnMute == watchCallStatus.mIsOnMute &&
                mIsOnSpeaker == watchCallStatus.mIsOnSpeaker &&
                mCallTime == watchCallStatus.mCallTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mIsOnHold, mIsOnMute, mIsOnSpeaker, mCallTime);
    }

    @Override
    public String toString() {
        return "WatchCallStatus{OnHold=" + mIsOnHold + ", OnMute=" + mIsOnMute + ", OnSpeaker=" + mIsOnSpeaker + ", CallTimer=" + mCallTime + '}';
    }
}

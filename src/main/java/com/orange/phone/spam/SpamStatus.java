/*
 * Holds one number's spam verdict, filled from one of three sources: the offline top-spam list
 * looked up at construction, an explicit offline type with a time, or a server JSON reply.
 * getSpamType turns the flags and mainSpamType into a SpamTypeEnum. isOutdated tells whether a
 * server answer should replace this one. Instances sort newest first by lastUpdateTime. Fields are
 * public and can be changed after construction, as the fake-call screen does.
 */
package com.orange.phone.spam;

import android.content.Context;
import android.text.TextUtils;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object of Anti Spam information
 */
public class SpamStatus implements Comparable {
    private static final String TAG = SpamApi.class.getSimpleName();

    /**
     * Number of votes for being a potential spam
     */
    public int positive;
    /**
     * Number of votes for being a future spam
     */
    public int positive33700;
    /**
     * Number of votes "Allow to ring".
     */
    public int positiveTopAppelant;
    /**
     * Number of votes "Blacklisted and secret".
     */
    public int positiveStopSecret;

    /**
     * Number of votes for negative spam. (not being a spam).
     */
    public int negative;
    /**
     * Main spam category.
     */
    public String mainSpamType;
    /**
     * True if number is considered as potential spam.
     */
    public boolean isSpam;

    /**
     * Spam category repartition.
     */
    public List spamTypesRepartition;

    /**
     * When true, getSpamType reports mainSpamType even if isSpam is false, and isOutdated treats
     * an offline status as current.
     */
    public boolean userChoice;
    /**
     * noData, then error, take precedence over every other field in getSpamType and toString.
     */
    public boolean noData;
    public boolean error;

    public long lastUpdateTime;
    /**
     * Null unless the status came from the offline list or from the type constructor; being final,
     * each constructor sets it exactly once.
     */
    public final SpamTypeEnum offLineStatus;

    /**
     * Looks the number up in the offline list. A hit marks it as spam only for SCAM or
     * TELEMARKETING and takes the list's last update time. A miss gives UNKNOWN with the current
     * time and zero counters.
     */
    public SpamStatus(Context context, MultiServiceAccount number) {
        super();
        TopSpamListPrefs topSpamListPrefs = TopSpamListPrefs.getInstance();
        offLineStatus = topSpamListPrefs.getSpamType(context, number);
        String infos = "SpamStatus offLineStatus=" + offLineStatus + " for number=" + number;
        if (offLineStatus != null) {
            isSpam = isSpamType(offLineStatus);
            lastUpdateTime = topSpamListPrefs.getLastUpdateTime();
            mainSpamType = offLineStatus.name();
        } else {
            // last update time
            lastUpdateTime = System.currentTimeMillis();
            // all members are zeros
            isSpam = false;
            mainSpamType = SpamTypeEnum.UNKNOWN.toString();
        }
    }

    private static boolean isSpamType(SpamTypeEnum offLineStatus) {
        return SpamTypeEnum.SCAM.equals(offLineStatus) || SpamTypeEnum.TELEMARKETING.equals(offLineStatus);
    }

    /**
     * Example: with isSpam false, userChoice false and mainSpamType "SCAM" the result is UNKNOWN.
     * Setting userChoice to true returns SCAM through parseSpamType.
     */
    public SpamTypeEnum getSpamType() {
        if (noData) {
            return SpamTypeEnum.NO_DATA;
        }
        if (error) {
            return SpamTypeEnum.ERROR;
        }
        if (isSpam || userChoice) {
            return SpamTypes.parseSpamType(mainSpamType);
        } else {
            return SpamTypeEnum.UNKNOWN;
        }
    }

    /**
     * Casts the argument, so a non-SpamStatus throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByTime((SpamStatus)another);
    }

    public boolean hasOfflineStatus() {
        return offLineStatus != null;
    }

    /**
     * A placeholder, or a status from the offline list that the user did not set: the server may
     * know better.
     */
    public boolean isOutdated() {
        return noData || (hasOfflineStatus() && !userChoice);
    }

    /**
     * Compares the counters, main type, flags and time; offLineStatus and spamTypesRepartition
     * play no part, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpamStatus)) {
            return false;
        }
        SpamStatus other = (SpamStatus)o;
        if (positive != other.positive) return false;
        if (positive33700 != other.positive33700) return false;
        if (positiveTopAppelant != other.positiveTopAppelant) return false;
        if (positiveStopSecret != other.positiveStopSecret) return false;
        if (negative != other.negative) return false;
        if (!TextUtils.equals(mainSpamType,other.mainSpamType)) return false;
        if (isSpam != other.isSpam) return false;
        if (userChoice != other.userChoice) return false;
        if (noData != other.noData) return false;
        if (error != other.error) return false;
        return (lastUpdateTime == other.lastUpdateTime);
    }

    @Override
    public int hashCode() {
        int result = positive;
        result = result * 31 + positive33700;
        result = result * 31 + positiveTopAppelant;
        result = result * 31 + positiveStopSecret;
        result = result * 31 + negative;
        result = result * 31 + ((mainSpamType != null) ? mainSpamType.hashCode() : 0);
        result = result * 31 + (isSpam ? 1: 0);
        result = result * 31 + (userChoice ? 1: 0);
        result = result * 31 + (noData ? 1: 0);
        result = result * 31 + (error ? 1: 0);
        // The cast keeps only the low 32 bits of the time.
        result = result * 31 + (int)lastUpdateTime;
        return result;
    }

    public String toString() {
        if (noData) return "NoData";
        if (error) return "Error";
        String out = "isSpam "+isSpam+", lastUpdateTime "+lastUpdateTime+", positive "+positive+", positive33700 "+positive33700
                +", positiveStopSecret "+positiveStopSecret+", positiveTopAppelant "+positiveTopAppelant
                +", negative "+negative+", mainSpamType "+mainSpamType+", userChoice "+userChoice
                + ", offLineStatus " + offLineStatus;
        if (spamTypesRepartition != null) {
            out += " , spamTypesRepartition ";
            StringBuilder builder = new StringBuilder(out);
            for (Object o : spamTypesRepartition) {
                SpamCategory  category = (SpamCategory)o;

                builder.append("[");
                builder.append(category.category);
                builder.append(", ");
                builder.append(category.ratio);
                builder.append("]");
            }
            out = builder.toString();
        }
        return out;
    }

    /**
     * Sums positive, positive33700 and negative; the TopAppelant and StopSecret counts are left
     * out. The fake-call status gives 0 + 0 + 30 = 30.
     */
    public int getTotalCount() {
        return positive + positive33700 + negative;
    }

    /**
     * Negated so the later time sorts first: times 200 and 100 give -1, placing 200 ahead.
     */
    public int compareByTime(SpamStatus other) {
        return -Long.compare(lastUpdateTime, other.lastUpdateTime);
    }

    /**
     * offLineStatus must not be null, because name() is called on it.
     */
    public SpamStatus(SpamTypeEnum offLineStatus, long updateTime) {
        this.offLineStatus = offLineStatus;
        this.lastUpdateTime = updateTime;
        isSpam = isSpamType(offLineStatus);
        mainSpamType = this.offLineStatus.name();
    }

    /**
     * getString and getInt throw JSONException when a key is missing; only positive33700 is
     * optional and stays 0 when absent. isSpam is true only when the value reads as the text
     * "true". A value of -1 for positiveTopappelant, positiveStopsecret or positive33700 is stored
     * as 0.
     */
    public SpamStatus(JSONObject result) throws JSONException {
        offLineStatus = null;
       isSpam     = "true".equals(result.getString("isSpam"));
        negative   = result.getInt("negative");
        positive   = result.getInt("positive");
        positiveTopAppelant   = result.getInt("positiveTopappelant");
        if( this.positiveTopAppelant == -1){
            this.positiveTopAppelant = 0;
        }

        positiveStopSecret   = result.getInt("positiveStopsecret");
        if (this.positiveStopSecret == -1){
            this.positiveStopSecret = 0;
        }
        mainSpamType     = result.getString("mainSpamType");
        if(result.has("positive33700")){
            positive33700   = result.getInt("positive33700");
        }
        if (this.positive33700 == -1){
            this.positive33700 = 0;
        }
        lastUpdateTime = System.currentTimeMillis();
        String infos = "getSpamStatus() : [16843240,"+isSpam+","+negative+", "
                +positive+", "+mainSpamType+", "+positive33700 + "]";
        // spamTypesRepartition is required, and SpamCategory parses each element in order.
        JSONArray array = result.getJSONArray("spamTypesRepartition");
        spamTypesRepartition = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            SpamCategory  category = new SpamCategory(temp);
            infos = "getSpamStatus() :  - ["+ category.category + ","
                    + category.ratio + "]";
            spamTypesRepartition.add(category);
        }
    }

}

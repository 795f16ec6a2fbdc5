/*
 * Holds one condition within a trigger and tests it against current state. fromJson fills
 * identifier, threshold, operator and an optional event; count is set separately with setCount
 * before matches compares it. matches tries an app-launch equality, then a location check against
 * nearby fence ids, then the operator comparison of count against threshold.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventConf {
    private long id;
    private String identifier;
    private Event event;
    private int threshold;
    private Operator operator;
    /**
     * Observed tally that matches compares with threshold; never read from JSON, so it stays 0
     * until setCount.
     */
    private int count;

    public static List parseList(JSONArray json) throws JSONException {
        List eventConfs = new ArrayList();

        for (int i = 0; i < json.length(); i++) {
            eventConfs.add(EventConf.fromJson(json.getJSONObject(i)));
        }

        return eventConfs;
    }

    public long getId() {
        return id;
    }

    public Event getEvent() {
        return event;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the event only for a location_event condition whose event is named IsInArea,
     * otherwise null; Trigger uses it to find the first location event.
     */
    public Event getLocationEvent() {
        boolean isLocationEvent = ("location_event".equals(this.identifier)) && (this.event != null) && (this.event.isInArea());

        return isLocationEvent ? this.event : null;
    }

    public Operator getOperator() {
        return this.operator;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public boolean isAppLaunchCount() {
        return "app_launch_count".equals(this.identifier);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public static EventConf fromJson(JSONObject json) throws JSONException {
        EventConf eventConf = new EventConf();
        eventConf.setIdentifier(json.optString("identifier"));
        // A missing threshold defaults to 1, and a missing or unknown operator becomes
        // GREATER_THAN through Operator.fromString.
        eventConf.setThreshold(json.optInt("threshold", 1));

        eventConf.setOperator(Operator.fromString(json.optString("operator")));

        JSONObject eventJson = json.optJSONObject("event");
        if (eventJson != null) {
            eventConf.setEvent(Event.fromJson(eventJson));
        }

        return eventConf;
    }

    /**
     * Branch order matters: an app_launch_count condition needs exact equality and ignores the
     * operator, so threshold 3 matches appLaunchCount 3 but not 4.
     */
    public boolean matches(List nearbyFences, int appLaunchCount) {
        if (isAppLaunchCount()) {
            return this.threshold == appLaunchCount;
        }

        if (("location_event".equals(this.identifier)) && (this.event != null) && (this.event.isInArea())) {
            return nearbyFences.contains(this.event.getDetail());
        }

        // LESSER_THAN and GREATER_THAN include equality; with threshold 2, GREATER_THAN accepts
        // count 2 while STRICT_GREATER_THAN needs 3.
        switch (this.operator) {
            case LESSER_THAN:
                return this.count <= this.threshold;
            case STRICT_LESSER_THAN:
                return this.count < this.threshold;
            case GREATER_THAN:
                return this.count >= this.threshold;
            case STRICT_GREATER_THAN:
                return this.count > this.threshold;
        }

        // EQUAL has no case above, so it reaches this exact comparison.
        return this.count == this.threshold;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

/*
 * Groups the conditions of one trigger and folds their results. fromJson reads the combining logic
 * and an optional events_conf array of EventConf; matches tests each condition against the nearby
 * fence ids and app launch count and combines them, while getFirstEvent and isAppLaunchOnly
 * inspect the conditions for TriggerConf.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import com.dorbevex.android.internal.network.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trigger {
    private List events;
    private BooleanLogic logic;
    /**
     * Neither windowLength nor id is read by fromJson; both stay 0 until their setters are called.
     */
    private long windowLength;
    private long id;

    public static List parseList(JSONArray json) throws JSONException {
        List triggers = new ArrayList();

        for (int i = 0; i < json.length(); i++) {
            triggers.add(Trigger.fromJson(json.getJSONObject(i)));
        }

        return triggers;
    }

    public long getWindowLength() {
        return windowLength;
    }

    public List getEvents() {
        return events;
    }

    /**
     * Keeps the first non-null location event and skips the rest, returning null when no condition
     * is an IsInArea location event.
     */
    public Event getFirstEvent() {
        Event firstEvent = null;

        for (EventConf event : (List<EventConf>)this.events) {
            if (firstEvent != null) {
                continue;
            }
            firstEvent = event.getLocationEvent();
        }

        return firstEvent;
    }

    public boolean isAppLaunchOnly() {
        return (this.events != null) && (this.events.size() == 1) && ((EventConf)this.events.get(0)).isAppLaunchCount();
    }

    public static Trigger fromJson(JSONObject json) throws JSONException {
        Trigger trigger = new Trigger();

        trigger.setLogic(BooleanLogic.fromString(json.optString("boolean_logic")));

        // Without events_conf the list stays null, which matches treats as having no conditions.
        if (JsonHelper.hasValue(json, "events_conf"))
            trigger.setEvents(EventConf.parseList(json.getJSONArray("events_conf")));

        return trigger;
    }

    /**
     * Starts from the logic's start value and folds each condition in order: AND over results true
     * then false gives true, then false; a null or empty list returns true for AND and false for
     * OR or a missing logic.
     */
    public boolean matches(List nearbyFences, int appLaunchCount) {
        BooleanLogic logic = this.logic;
        if (logic == null)
            logic = BooleanLogic.OR;

        boolean result = logic.isNeutral();

        if (this.events == null)
            return result;

        for (EventConf event : (List<EventConf>)this.events) {
            boolean eventResult = event.matches(nearbyFences, appLaunchCount);
            result = logic.evaluate(result, eventResult);
        }

        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWindowLength(long windowLength) {
        this.windowLength = windowLength;
    }

    public BooleanLogic getLogic() {
        return logic;
    }

    public void setLogic(BooleanLogic logic) {
        this.logic = logic;
    }

    public void setEvents(List events) {
        this.events = events;
    }
}

/*
 * Parses a campaign's whole trigger setup: the every_time flag, a combining logic, a list of
 * Trigger, geofencing areas and an optional group of unless events. Callers read the parts through
 * getters, while isActive and getFirstEvent derive their answers from the triggers.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import com.dorbevex.android.internal.network.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerConf {
    private long id;
    private BooleanLogic logic;
    private boolean everyTime;
    private List triggers;
    private List geofencingAreas;
    private EventGroup unlessEvents;

    public static TriggerConf fromJson(JSONObject json) throws JSONException {
        TriggerConf triggerConf = new TriggerConf();

        // every_time is required and getBoolean throws JSONException when absent; the other parts
        // are parsed only when JsonHelper.hasValue reports them, and stay null otherwise.
        triggerConf.setEveryTime(json.getBoolean("every_time"));
        triggerConf.setLogic(BooleanLogic.fromString(json.optString("boolean_logic")));

        if (JsonHelper.hasValue(json, "triggers"))
            triggerConf.setTriggers(Trigger.parseList(json.getJSONArray("triggers")));

        if (JsonHelper.hasValue(json, "geofencing_areas"))
            triggerConf.setGeofencingAreas(GeoFence.parseList(json.getJSONArray("geofencing_areas")));

        if (JsonHelper.hasValue(json, "unless_events"))
            triggerConf.setUnlessEvents(EventGroup.fromJson(json.getJSONObject("unless_events")));

        return triggerConf;
    }

    /**
     * True only for exactly one trigger whose sole condition is an app launch count.
     */
    private boolean hasSingleAppLaunchTrigger() {
        return (this.triggers != null) && (this.triggers.size() == 1) && ((Trigger)this.triggers.get(0)).isAppLaunchOnly();
    }

    public BooleanLogic getLogic() {
        return logic;
    }

    public List getTriggers() {
        return triggers;
    }

    public long getId() {
        return id;
    }

    public List getGeofencingAreas() {
        return geofencingAreas;
    }

    /**
     * Returns the first location event found in trigger order, or null when none has one; triggers
     * must be set, since the loop reads the list directly.
     */
    public Event getFirstEvent() {
        Event firstEvent = null;

        for (Trigger trigger : (List<Trigger>)this.triggers) {
            if (firstEvent != null) {
                continue;
            }
            firstEvent = trigger.getFirstEvent();
        }

        return firstEvent;
    }

    public EventGroup getUnlessEvents() {
        return unlessEvents;
    }

    /**
     * every_time alone is not enough: a config whose only trigger is a single app-launch condition
     * reports inactive even with every_time true.
     */
    public boolean isActive() {
        return everyTime && !hasSingleAppLaunchTrigger();
    }

    public void setGeofencingAreas(List geofencingAreas) {
        this.geofencingAreas = geofencingAreas;
    }

    /**
     * The empty list is new on each call and not stored, so adding to it does not change this
     * config.
     */
    public List getGeofencingAreasOrEmpty() {
        if (geofencingAreas == null) {
            return new ArrayList();
        } else {
            return geofencingAreas;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isEveryTime() {
        return everyTime;
    }

    public void setEveryTime(boolean everyTime) {
        this.everyTime = everyTime;
    }

    public void setLogic(BooleanLogic logic) {
        this.logic = logic;
    }

    public void setTriggers(List triggers) {
        this.triggers = triggers;
    }

    public void setUnlessEvents(EventGroup unlessEvents) {
        this.unlessEvents = unlessEvents;
    }
}

/*
 * Parses a group of unless events: the combining logic, null when absent or unrecognized, and the
 * events list, with each event marked persistent.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventGroup {
    private long id;
    private BooleanLogic logic;
    private List events;

    public static EventGroup fromJson(JSONObject json) throws JSONException {
        EventGroup trigger = new EventGroup();

        trigger.setLogic(BooleanLogic.fromString(json.optString("boolean_logic")));

        // getJSONArray throws JSONException when events is missing, so a group without that array
        // fails to parse.
        trigger.setEvents(Event.parseList(json.getJSONArray("events"), true));

        return trigger;
    }

    public long getId() {
        return id;
    }

    public List getEvents() {
        return events;
    }

    public void setId(long id) {
        this.id = id;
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

/*
 * Holds one trigger event parsed from JSON and decides whether a logged event satisfies it.
 * parseList and fromJson build events from server arrays, and matches compares a Log against the
 * name, type and detail, with area entry and exit judged by the log's own flags. When a campaign
 * is attached, a match is still rejected if the campaign's primary location condition is not among
 * the fences near the last location.
 */
package com.dorbevex.android.internal.object.campaigns.trigger;

import android.location.Location;
import android.text.TextUtils;

import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.object.campaigns.Campaign;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private Log.Type type;
    private boolean persistent;
    private String name;
    private String detail;
    private String detailHash;
    private long id;
    private Campaign campaign;
    private boolean exclusive;

    /**
     * Stamps every parsed event with the same persistent flag; EventGroup passes true for its
     * unless events.
     */
    public static List parseList(JSONArray json, boolean persistent) throws JSONException {
        List events = new ArrayList();

        for (int i = 0; i < json.length(); i++) {
            Event event = Event.fromJson(json.getJSONObject(i));
            event.setPersistent(persistent);

            events.add(event);
        }

        return events;
    }

    public String getDetail() {
        return detail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Log.Type getType() {
        return type;
    }

    /**
     * Exact, case-sensitive name check, unlike the case-insensitive comparisons in matches.
     */
    public boolean isInArea() {
        return "IsInArea".equals(this.name);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setDetailHash(String detailHash) {
        this.detailHash = detailHash;
    }

    public String getDetailHash() {
        return detailHash;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * type and name are required and throw JSONException when missing, while optString turns a
     * missing detail or hash into an empty string rather than null.
     */
    public static Event fromJson(JSONObject json) throws JSONException {
        Event event = new Event();
        event.setType(Log.Type.fromOrdinal(json.getInt("type")));
        event.setName(json.getString("name"));
        event.setDetail(json.optString("detail_string"));
        event.setDetailHash(json.optString("detail_hash"));

        return event;
    }

    /**
     * Area entry and exit return on the detail comparison alone, skipping the name, type and
     * campaign checks below; an EnterArea event with detail "A" matches any entered-area log whose
     * details read "a", while a non-entry log falls through to the general test.
     */
    public boolean matches(Log log, Location lastLocation) {
        if (this.name.equalsIgnoreCase("EnterArea") && log.isUserEnteredArea()) {
            return log.getDetails().toString().equalsIgnoreCase(this.detail);
        }

        if (this.name.equalsIgnoreCase("ExitArea") && log.isUserExitedArea()) {
            return log.getDetails().toString().equalsIgnoreCase(this.detail);
        }

        // An empty detail accepts any log detail, so then only the name, compared without case,
        // and the type must agree.
        boolean testEvent = this
                .name.equalsIgnoreCase(log.getName()) && (this.type == log.getType()) && (
                (TextUtils.isEmpty(this.detail)) || (log.getDetails().toString().equalsIgnoreCase(this.detail)));

        return testEvent && !isExcludedByCampaign(lastLocation, log);
    }

    /**
     * Rejects only when a campaign and its primary condition both exist and that condition's
     * detail is absent from the fences found near the last location.
     */
    private boolean isExcludedByCampaign(Location lastLocation, Log log) {
        if (this.campaign == null)
            return false;

        Event locationEvent = this.campaign.getPrimaryCondition();
        if (locationEvent == null)
            return false;

        List nearbyFences = this.campaign.findNearbyFences(lastLocation, log);

        return !nearbyFences.contains(locationEvent.getDetail());
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setType(Log.Type type) {
        this.type = type;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}

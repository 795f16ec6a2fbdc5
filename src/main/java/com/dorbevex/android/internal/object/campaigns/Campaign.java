/*
 * Models a server-delivered campaign and turns its JSON into the matching subclass. parseCampaigns
 * walks a keyed object, fromJson reads the shared fields, and createCampaign picks the subclass by
 * type string through CampaignType.matches. A parsed campaign keeps its whole JSON in source,
 * which createFollowMessage hands to the inbox. Its optional TriggerConf drives the trigger
 * checks, which fold events or triggers through a BooleanLogic that defaults to OR. Subclasses
 * extend writeToParcel and the Parcel constructor, so base fields go first and in the same order
 * on both sides.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.inbox.FollowPushAdapter;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.network.CampaignFiles;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.object.campaigns.trigger.BooleanLogic;
import com.dorbevex.android.internal.object.campaigns.trigger.Event;
import com.dorbevex.android.internal.object.campaigns.trigger.GeoFence;
import com.dorbevex.android.internal.object.campaigns.trigger.Trigger;
import com.dorbevex.android.internal.object.campaigns.trigger.EventGroup;
import com.dorbevex.android.internal.object.campaigns.trigger.TriggerConf;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Campaign implements Parcelable, FollowPushAdapter {

    private static final DebugLogger logger = new DebugLogger(Campaign.class);

    /**
     * Whole campaign JSON as received. Only fromJson sets it, so campaigns built by a factory
     * alone or restored from a Parcel keep null here and pass null raw data to the follow message.
     */
    private JSONObject source;

    private long databaseId;
    private String identifier;
    private String name;

    private Date startDate;
    private Date endDate;

    private CampaignType type;

    private String content;
    private boolean viewed;
    private boolean triggered;
    private boolean canceled;

    private int delay;

    /**
     * fromJson sets this from whether triggers_conf has a value. It is kept apart from
     * triggerConfig, which stays null when no configuration was present.
     */
    private boolean hasTrigger;

    private TriggerConf triggerConfig;

    public Campaign() {
    }

    /**
     * Factory : returns null if the type is unknown
     */
    public static Campaign createCampaign(String identifier, String type, JSONObject content,
                                          MessageHandler messageHandler) throws JSONException {
        // Each branch builds a subclass that already carries its identifier and type. BANNER_VIEW
        // and EMBEDDED_VIEW have no branch, so their type strings reach the null return, like any
        // unknown or null type.
        Campaign campaign;

        if (CampaignType.CLASSIC.matches(type)) {
            campaign = ClassicCampaign.createClassic(identifier, content, messageHandler);

        } else if (CampaignType.EVALUATION.matches(type)) {
            campaign = EvaluationCampaign.createEvaluation(identifier, content);

        } else if (CampaignType.IN_APP_URL.matches(type)) {
            campaign = InAppUrlCampaign.createInAppUrl(identifier, content);

        } else if (CampaignType.LOCAL_NOTIFICATION.matches(type)) {
            campaign = LocalNotificationCampaign.createCampaign(identifier, content);

        } else if (CampaignType.IN_APP_TEMPLATE.matches(type)) {
            campaign = InAppTemplateCampaign.createInAppTemplate(identifier, content);

        } else {
            logger.error("Unknown type : " + type);

            return null;
        }

        return campaign;
    }

    /**
     * Each value under the object's keys must itself be a JSON object, or getJSONObject throws and
     * the whole parse stops. Entries for which fromJson returns null (no contents, unknown type)
     * are dropped. The result order follows JSONObject key iteration.
     */
    public static List parseCampaigns(JSONObject campaignArray, MessageHandler messageHandler) throws JSONException {
        List campaigns = new ArrayList();

        Iterator<String> keysIterator = campaignArray.keys();

        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            JSONObject campaignJson = campaignArray.getJSONObject(key);

            Campaign campaign = fromJson(campaignJson, messageHandler);
            if (campaign != null) {
                campaigns.add(campaign);
            }
        }

        return campaigns;
    }

    /**
     * Returns the events of the unless group as getEvents gives them. It returns a new empty list
     * when there is no trigger configuration or no unless group.
     */
    public List getConditions() {
        if (triggerConfig == null) {
            return new ArrayList<>();
        }

        EventGroup trigger = triggerConfig.getUnlessEvents();
        if (trigger == null) {
            return new ArrayList<>();
        }

        return trigger.getEvents();
    }

    @Override
    public InboxMessage createFollowMessage() {
        InboxMessage message = new InboxMessage();
        message.setCampaignId(getIdentifier());
        // Raw data is the JSON kept by fromJson. Subclasses call this first and then add their own
        // body, title, message type and layout.
        message.setRawData(source);

        return message;
    }

    public CampaignType getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Campaign)) {
            return false;
        }

        Campaign that = (Campaign) o;
        return this.identifier.equals(that.identifier);
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public int getDelay() {
        return this.delay;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Null when there is no trigger configuration.
     */
    public Event getPrimaryCondition() {
        return triggerConfig != null ? triggerConfig.getFirstEvent() : null;
    }

    public String getName() {
        return name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public TriggerConf getTriggerConfig() {
        return triggerConfig;
    }

    public boolean hasTrigger() {
        return hasTrigger;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isTriggerable() {
        // Triggerable only when a configuration exists and reports itself active.
        return this.triggerConfig != null ? this.triggerConfig.isActive() : false;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public boolean isViewed() {
        return viewed;
    }

    /**
     * Folds isExclusive of each unless event through the group's logic, starting from that logic's
     * neutral value. OR is used when the group gives no logic. With no configuration or no unless
     * group the result is false; with a null event list it is just the neutral value.
     */
    public boolean isTriggerMet() {
        if (triggerConfig == null) {
            return false;
        }

        EventGroup trigger = triggerConfig.getUnlessEvents();
        if (trigger == null) {
            return false;
        }

        BooleanLogic logic = trigger.getLogic();
        if (logic == null) {
            logic = BooleanLogic.OR;
        }

        boolean result = logic.isNeutral();

        List<Event> events = trigger.getEvents();
        if (events == null) {
            return result;
        }

        for (Event event : events) {
            result = logic.evaluate(result, event.isExclusive());
        }

        return result;
    }

    @Override
    public String toString() {
        return "Campaign{" +
                "databaseId=" + databaseId +
                ", identifier='" + identifier + '\'' +
                ", name='" + name + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", isViewed=" + viewed +
                "', isTriggered=" + triggered +
                "', isCanceled=" + canceled +
                "', delay=" + delay +
                "'}";
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only identifier, content, delay and type travel in the parcel; name, dates, flags and
        // trigger config keep their defaults on the reading side. This order must match
        // Campaign(Parcel), and subclasses append their own fields after this call.
        out.writeString(this.identifier);
        out.writeString(this.content);
        out.writeInt(this.delay);
        // type must be set before writing, because its name() is taken here. The reader turns it
        // back with CampaignType.valueOf, so the enum constant names are what the parcel carries.
        out.writeString(this.type.name());
    }

    /**
     * Reads in exactly the order writeToParcel writes. Subclass constructors call this first and
     * then read their own fields.
     */
    Campaign(Parcel parcel) {
        identifier = parcel.readString();
        content = parcel.readString();
        delay = parcel.readInt();
        type = CampaignType.valueOf(parcel.readString());
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Flattens the events of every trigger into one new list, skipping triggers whose events are
     * null. Without a configuration it returns the empty list.
     */
    public List getTriggerValues() {
        List eventValues = new ArrayList();

        if (triggerConfig == null) {
            return eventValues;
        }

        List<Trigger> triggers = triggerConfig.getTriggers();

        for (Trigger trigger : triggers) {
            List values = trigger.getEvents();

            if (values != null) {
                eventValues.addAll(values);
            }
        }

        return eventValues;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    /**
     * type, identifier and name are required, since getString throws JSONException when one is
     * missing. A missing or non-object contents returns null, as does a type createCampaign does
     * not know.
     */
    public static Campaign fromJson(JSONObject campaignJson, MessageHandler messageHandler) throws JSONException {
        String type = campaignJson.getString("type");
        String identifier = campaignJson.getString("identifier");
        JSONObject contents = campaignJson.optJSONObject("contents");

        if (contents == null) {
            return null;
        }

        Campaign campaign = Campaign.createCampaign(identifier, type, contents, messageHandler);
        if (campaign == null) {
            return null;
        }

        // Kept so createFollowMessage can pass the full campaign JSON along.
        campaign.source = campaignJson;

        campaign.setName(campaignJson.getString("name"));

        // Start date is retrieved differently depending on the presence of the start_instant
        Date startDate;
        // The instant form takes precedence even when start_date is also present.
        if (campaignJson.has("start_instant")) {
            String startDateJson = campaignJson.getString("start_instant");
            startDate = DateFormatter.parse(startDateJson);
        } else {
            startDate = JsonHelper.getDate(campaignJson, "start_date");
        }
        campaign.setStartDate(startDate);

        // End date is retrieved differently depending on the presence of the end_instant
        Date endDate;
        if (campaignJson.has("end_instant")) {
            String endDateText = campaignJson.getString("end_instant");
            endDate = DateFormatter.parse(endDateText);
        } else {
            endDate = JsonHelper.getDate(campaignJson, "end_date");
        }
        campaign.setEndDate(endDate);

        // contents is read again here as a required object and stored as its JSON text. It cannot
        // be missing at this point, because the null check above has already returned.
        campaign.setContent(campaignJson.getJSONObject("contents").toString());
        // delay is 0 when the key is absent or its value cannot be read as an int.
        campaign.setDelay(campaignJson.optInt("delay", 0));

        boolean hasTrigger;

        // A campaign has a trigger only when it carries a trigger configuration.
        if (JsonHelper.hasValue(campaignJson, "triggers_conf")) {
            // hasValue alone decides hasTrigger. The configuration comes from optJSONObject, which
            // yields null when the value is not a JSON object.
            TriggerConf triggerConf = TriggerConf.fromJson(campaignJson.optJSONObject("triggers_conf"));

            campaign.setTriggerConfig(triggerConf);

            hasTrigger = true;
        } else {
            hasTrigger = false;
        }

        campaign.setHasTrigger(hasTrigger);

        return campaign;
    }

    void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setHasTrigger(boolean hasTrigger) {
        this.hasTrigger = hasTrigger;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Computes the nearby fences once, then folds each trigger's match against them through the
     * root logic, starting from its neutral value and using OR when unset. Without a configuration
     * or trigger list it returns false; with an empty trigger list it returns the neutral value.
     */
    public boolean checkTriggers(Location location, Log sdkLog, int geofenceMinimumDistance) {
        if (triggerConfig == null) {
            return false;
        }

        List<Trigger> triggers = triggerConfig.getTriggers();
        if (triggers == null) {
            return false;
        }

        BooleanLogic rootLogic = triggerConfig.getLogic();
        if (rootLogic == null) {
            rootLogic = BooleanLogic.OR;
        }

        boolean rootResult = rootLogic.isNeutral();

        List<String> geofences = findNearbyFences(location, sdkLog);

        for (Trigger trigger : triggers) {
            boolean result = trigger.matches(geofences, geofenceMinimumDistance);

            rootResult = rootLogic.evaluate(rootResult, result);
        }

        return rootResult;
    }

    /**
     * A fence counts as nearby when Location.distanceTo gives a value strictly below its radius.
     * For example, distance 99.5 with radius 100 is added, and distance 100 is not. A null
     * location gives an empty list, and so does any call where sdkLog reports the user exited the
     * area, since that check guards every fence. triggerConfig must be non-null here, as
     * checkTriggers ensures.
     */
    public List findNearbyFences(Location currentLocation, Log sdkLog) {
        List<String> result = new ArrayList<>();
        if (currentLocation == null) {
            return result;
        }

        List<GeoFence> geoFences = triggerConfig.getGeofencingAreas();
        if (geoFences == null) {
            return result;
        }

        for (GeoFence geofence : geoFences) {
            float distance = currentLocation.distanceTo(geofence.toLocation());

            if (!sdkLog.isUserExitedArea() && distance < geofence.getRadius()) {
                result.add(geofence.getAreaId());
            }
        }

        return result;
    }

    /**
     * Returns the configuration's geofencing areas, or a new empty list without a configuration.
     */
    public List getTriggerEntries() {
        if (triggerConfig == null) {
            return new ArrayList<>();
        }

        return triggerConfig.getGeofencingAreasOrEmpty();
    }

    public void setDatabaseId(long id) {
        this.databaseId = id;
    }

    void setType(CampaignType type) {
        this.type = type;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    void setContent(String content) {
        this.content = content;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setTriggerConfig(TriggerConf triggerConfig) {
        this.triggerConfig = triggerConfig;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Local delete, if the {@link CampaignType} is {@link CampaignType#IN_APP_TEMPLATE},
     * the file of the campaign is also deleted from device.
     *
     * @return true if the delete was done false otherwise.
     */
    public boolean deleteFrom(LocalDatabase localDatabase) {
        // Stays false when no database is given or the database delete fails. Files are removed
        // only after the row delete succeeds, and only for IN_APP_TEMPLATE; type must be non-null
        // by then.
        boolean isDeletable = false;

        if (localDatabase != null) {
            isDeletable = localDatabase.deleteCampaign(this);

            if (isDeletable) {
                if (type.equals(CampaignType.IN_APP_TEMPLATE)) {
                    CampaignFiles.deleteCampaign(identifier);
                }

                logger.debug("Campaign " + identifier + " deleted. No longer on going.");
            }
        }

        return isDeletable;
    }

    /**
     * The different types that the SDK can process.
     */
    public enum CampaignType {

        /**
         * The first string is the key returned by getKey. The second, prefixed automated_, is also
         * accepted by matches.
         */
        IN_APP_TEMPLATE("faiatemplate", "automated_faiatemplate"),
        CLASSIC("classic", "automated_classic"),
        IN_APP_URL("rich", "automated_rich"),
        EVALUATION("evaluation", "automated_evaluation"),
        LOCAL_NOTIFICATION("local_notif"),
        BANNER_VIEW("banner_view"),
        EMBEDDED_VIEW("embedded_view");

        /**
         * Accepted type strings, compared case-insensitively; index 0 is the key.
         */
        private final String[] values;

        /**
         * Constructor
         *
         * @param values The possible values to match
         */
        CampaignType(String... values) {
            this.values = values;
        }

        /**
         * Check if the parameters matched the existing values.
         *
         * @param typeName The name of the type to compare
         * @return True if matching or false otherwise
         */
        boolean matches(String typeName) {
            boolean result = false;

            // Every value is tested. For example, "Automated_Rich" matches IN_APP_URL because the
            // comparison ignores case. A null typeName matches nothing, since
            // equalsIgnoreCase(null) is false.
            for (String value : values) {
                result = result || value.equalsIgnoreCase(typeName);
            }

            return result;
        }

        /**
         * Returns the first value of the object (this is the primary identifier)
         *
         * @return The key representing the type
         */
        public String getKey() {
            // For example, CLASSIC gives "classic". Every constant declares at least one value, so
            // index 0 always exists.
            return values[0];
        }
    }
}

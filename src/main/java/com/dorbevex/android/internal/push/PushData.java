package com.dorbevex.android.internal.push;

import android.text.TextUtils;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.inbox.FollowPushAdapter;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.util.IdGenerator;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class related to push messages parsing.
 * Once we have a raw message, this converts
 * it to an {@code InboxMessage} 
 * instance representing it.
 */
public class PushData implements FollowPushAdapter
{
    /**
     * Logger
     */
    private static final DebugLogger LOG = new DebugLogger(FollowPushAdapter.class);

    /**
     * Message identifier
     */
    private String identifier;

    /**
     * Title
     */
    private String title;

    /**
     * Message body
     */
    private String message;

    /**
     * Sound to be heard 
     * when receiving the message.
     */
    private String sound;

    /**
     * Message category.
     */
    private String category;

    /**
     * Attachment URL.
     */
    private String attachment;

    /**
     * Deep link URL if any.
     */
    private String deepLinkUrl;

    /**
     * Badge index.
     */
    private int badge;

    /**
     * Whether the message should be displayed
     * while the app is in foreground.
     */
    private boolean forceDisplayWhenForeground;

    /**
     * Additional custom parameters.
     */
    private Map customParams;

    /**
     * JSON object from which we build PushData.
     */
    private JSONObject rawData;

    /**
     * Constructor
     *
     * @param data The JSON data
     */
    private PushData(JSONObject data)
    {
        // Title and category start empty rather than null so hasTitle can call equals safely when
        // the payload has no "aps" object.
        badge = 0;
        customParams = new HashMap();
        title = "";
        category = "";

        rawData = data;

        // Fields are read from the nested path aps, then other, then FA; a level that is missing
        // leaves the later fields at their defaults.
        JSONObject apsJO = data.optJSONObject("aps");
        if (apsJO != null)
        {
            setTitle(apsJO.optString("title"));
            setMessage(apsJO.optString("alert"));
            setSound(apsJO.optString("sound"));
            setCategory(apsJO.optString("category"));

            JSONObject otherJO = apsJO.optJSONObject("other");
            if (otherJO != null)
            {
                JSONObject faJO = otherJO.optJSONObject("FA");
                if (faJO != null)
                {
                    setAttachment(faJO.optString("attachment"));

                    JSONArray customParamsJA = faJO.optJSONArray("c");
                    if (customParamsJA != null)
                    {
                        Map map = new HashMap();
                        for (int i = 0; i < customParamsJA.length(); i++)
                        {
                            JSONObject jsonObject = customParamsJA.optJSONObject(i);

                            // A custom parameter entry is kept only when it has both "k" and "v";
                            // later duplicate keys overwrite earlier ones.
                            if (jsonObject != null && JsonHelper.hasValue(jsonObject, "k") &&
                                    JsonHelper.hasValue(jsonObject, "v"))
                            {
                                map.put(jsonObject.optString("k"), jsonObject.optString("v"));
                            }
                        }
                        setCustomParams(map);
                    }

                    // has is checked first because optString returns an empty string, not null,
                    // for a missing key; this keeps "no deep link" as null.
                    setDeepLinkUrl(faJO.has("dlu") ? faJO.optString("dlu") : null);
                    setIdentifier(faJO.optString("i"));

                    // Without "badge_delta" the badge stays at 0, which hasBadge treats as no
                    // badge.
                    if (faJO.has("badge_delta"))
                    {
                        setBadge(faJO.optInt("badge_delta") );
                    }
                }
            }

            markForceDisplay();
        }
    }

    /**
     * This method checks if the parsed JSON is a push payload of this SDK
     *
     * @param jsonObject the push parsed JSON
     * @return Whether or not it is a push of this SDK
     */
    private static boolean isFollowPayload(JSONObject jsonObject)
    {
        JSONObject apsJO = jsonObject.optJSONObject("aps");

        if (apsJO != null)
        {
            JSONObject otherJO = apsJO.optJSONObject("other");
            if (otherJO != null)
            {
                JSONObject faJO = otherJO.optJSONObject("FA");

                // optString never returns null, so this check passes whenever the FA object is
                // present, even when it has no "i".
                if (faJO != null && faJO.optString("i") != null)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Allows us to force displaying the
     * content when the app is in foreground
     */
    private void markForceDisplay()
    {
        forceDisplayWhenForeground = true;
    }

    private void setAttachment(final String s)
    {
        attachment = s;
    }

    private void setBadge(final int i)
    {
        badge = i;
    }

    private void setCategory(String category)
    {
        this.category = category;
    }

    /**
     * Setter for deep link URL.
     *
     * @param deepLinkUrl URL to deep link
     */
    private void setDeepLinkUrl(String deepLinkUrl)
    {
        this.deepLinkUrl = deepLinkUrl;
    }

    /**
     * Custom parameters setter.
     *
     * @param customParams Custom parameters
     */
    private void setCustomParams(Map customParams)
    {
        this.customParams = customParams;
    }

    /**
     * Setter for the message identifier.
     *
     * @param identifier Message identifier
     */
    private void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    /**
     * Message setter
     *
     * @param message Message description
     */
    private void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Sound setter.
     *
     * @param sound Associated sound URI
     */
    private void setSound(String sound)
    {
        this.sound = sound;
    }

    /**
     * Setter for the message's title.
     *
     * @param title Message title
     */
    private void setTitle(String title)
    {
        this.title = title;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Test messages whose identifier matches the configured suffix get a new hash on every
        // call, so each one gets its own notification id. A payload with no "i" has an empty
        // identifier, which then hashes to 0.
        if (identifier.equalsIgnoreCase("TEST_" + Configuration.getTestIdSuffix()))
        {
            // Test messages get a fresh value each time
            return String.valueOf(IdGenerator.nextValue() ).hashCode();
        }
        else
        {
            return identifier.hashCode();
        }
    }

    public boolean hasTitle()
    {
        // The constructor fills title through optString, so a missing title ends up as the empty
        // string and this returns false.
        return !title.equals("");
    }

    public boolean hasBadge()
    {
        return badge != 0;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    public int getBadge()
    {
        return badge;
    }

    /**
     * Custom parameters getter.
     *
     * @return Custom parameters
     */
    public Map getCustomParams()
    {
        // Never returns null, but when a map is present the caller gets the stored map, not a
        // copy.
        if (customParams == null)
        {
            return new HashMap();
        }
        else
        {
            return customParams;
        }
    }

    /**
     * {@link FollowPushAdapter#createFollowMessage}
     *
     * @return InboxMessage
     */
    @Override
    public InboxMessage createFollowMessage()
    {
        InboxMessage inboxMessage = new InboxMessage();
        inboxMessage.setCampaignId(this.getIdentifier());
        inboxMessage.setMessageId(this.getIdentifier());
        // The notification id is the identifier's hash, so a later push with the same identifier
        // replaces the earlier notification, apart from test messages.
        inboxMessage.setNotificationId(this.hashCode());
        inboxMessage.setMessageType("native");
        inboxMessage.setLayout("notif");
        inboxMessage.setTitle(this.getTitle());
        inboxMessage.setBody(this.getMessage());
        inboxMessage.setRawData(rawData);
        inboxMessage.setDeepLinkUrl(this.getDeepLinkUrl());
        inboxMessage.setCategory(this.category);

        // A null map becomes an empty one so the message's params are never null.
        Map customParams = this.customParams;
        if (customParams == null)
        {
            customParams = new HashMap();
        }

        inboxMessage.setParams(customParams);
        inboxMessage.setSilentPush(this.isSilent());
        inboxMessage.setPush(true);
        inboxMessage.setUrl(this.getAttachment());

        return inboxMessage;
    }

    public String getDeepLinkUrl()
    {
        return deepLinkUrl;
    }

    public String getMessage()
    {
        return message;
    }

    public String getSound()
    {
        return sound;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isSilent()
    {
        if (customParams == null)
        {
            return false;
        }

        // Silent only when "fa_silence" holds "true" in any letter case; a missing, empty or other
        // value means not silent.
        String flagValue = (String)customParams.get("fa_silence");
        if (TextUtils.isEmpty(flagValue))
        {
            return false;
        }
        return Boolean.parseBoolean(flagValue.toLowerCase());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("PushData{");
        buffer.append("identifier='" + identifier + '\'');
        buffer.append(", title='" + title + '\'');
        buffer.append(", message='" + message + '\'');
        buffer.append(", sound='" + sound + '\'');
        buffer.append(", badge=" + badge);
        buffer.append(", shouldForceDisplayWhenForeground=" + forceDisplayWhenForeground);
        buffer.append(", customParams=" + customParams);
        buffer.append(", deepLinkURL='" + deepLinkUrl + '\'');
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Parses raw data
     *
     * @param data JSON data
     * @return PushData instance if possible
     */
    public static PushData parse(String data)
    {
        // Returns null for null input, input that is not valid JSON, or JSON that is not this
        // library's payload.
        PushData pushData = null;
        if (data != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(data);
                if (isFollowPayload(jsonObject) )
                {
                    pushData = new PushData(jsonObject);
                }
            }
            catch (JSONException e)
            {
                LOG.error("Problem found syntactically with the following payload : " + data);
            }
        }

        return pushData;
    }

    /**
     * Attachment getter.
     * When passed attachment is empty,
     * we retrieve it from the custom parameters.
     * 
     * @return an attachment URL, if any
     */
    public String getAttachment()
    {
        // When the FA attachment is blank, the value falls back to the "fa_attachment" custom
        // parameter and is cached in the field, so later calls skip the lookup.
        if (attachment == null || attachment.trim().length() == 0)
        {
            attachment = (String) getCustomParams().get("fa_attachment");
        }
        
        return this.attachment;
    }
}

/*
 * Campaign that shows web content from a URL, with a title, an auto-display flag, string
 * parameters and a DisplayOption. The private constructor installs the option from
 * createDefaultDisplayOption, and createInAppUrl keeps that default when the JSON gives none.
 * Follow messages use type "url" and layout "fullscreen" whatever the display option says. After
 * the base fields, the campaign is written to a parcel with its parameters as a serialized map.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.content.Context;
import android.os.Parcel;

import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppUrlCampaign extends Campaign {

    private static final DebugLogger logger = new DebugLogger(
            InAppUrlCampaign.class);

    private String url;
    private String title;
    private boolean autoDisplay;
    /**
     * parseParameters fills it with string keys and values. It crosses parcels through
     * writeSerializable, so its contents must stay serializable.
     */
    private HashMap parameters = new HashMap();
    private DisplayOption displayOption = new DisplayOption();

    @Override
    public InboxMessage createFollowMessage() {
        InboxMessage message = super.createFollowMessage();
        message.setUrl(url);
        message.setTitle(title);
        message.setMessageType("url");
        message.setLayout("fullscreen");

        return message;
    }

    public HashMap getParameters() {
        return this.parameters;
    }

    public DisplayOption getDisplayOption() {
        return displayOption;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
        out.writeString(this.url);
        out.writeString(this.title);
        // The boolean travels as 1 or 0, and the reader treats only 1 as true.
        out.writeInt(this.autoDisplay ? 1 : 0);
        out.writeSerializable(this.parameters);
        out.writeParcelable(this.displayOption, flag);
    }

    public boolean isAutoDisplay() {
        return this.autoDisplay;
    }

    /**
     * Builds a new object on each call, so campaigns never share one option instance.
     */
    private static DisplayOption createDefaultDisplayOption() {
        DisplayOption displayOption = new DisplayOption();
        displayOption.clearSizeHorizontal();
        displayOption.clearSizeVertical();
        displayOption.setCloseButtonAppearTimeDefault();
        displayOption.showCloseButton();

        return displayOption;
    }

    /**
     * Replaces the field initializer's plain DisplayOption with the default one.
     */
    private InAppUrlCampaign() {
        displayOption = createDefaultDisplayOption();
    }

    InAppUrlCampaign(Parcel parcel) {
        super(parcel);
        this.url = parcel.readString();
        this.title = parcel.readString();
        this.autoDisplay = parcel.readInt() == 1 ? true : false;
        this.parameters = (HashMap) parcel.readSerializable();
        this.displayOption = parcel.readParcelable(DisplayOption.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return new InAppUrlCampaign(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new InAppUrlCampaign[size];
        }
    };

    public static InAppUrlCampaign createInAppUrl(String identifier,
                                                  JSONObject json) throws JSONException {

        InAppUrlCampaign campaign = new InAppUrlCampaign();

        // Null or "{}" JSON returns the bare campaign: it has the default display option but no
        // identifier, type, URL or title.
        if (json == null || json.toString().equals("{}")) {
            return campaign;
        }

        campaign.setIdentifier(identifier);

        campaign.setType(CampaignType.IN_APP_URL);

        // Both keys are required; getString throws JSONException, which goes up to the caller.
        campaign.setUrl(json.getString("inapp_content_url"));
        campaign.setTitle(json.getString("inapp_content_title"));
        DisplayOption displayOption = DisplayOption.fromJson(json);
        if (displayOption == null) {
            displayOption = createDefaultDisplayOption();
        }
        campaign.displayOption = displayOption;

        // Auto-display is true when the key has no value. When a value is present it must read as
        // a boolean, or getBoolean throws.
        if (JsonHelper.hasValue(json, "inapp_content_auto_display")) {
            campaign.setAutoDisplay(json.getBoolean("inapp_content_auto_display"));
        } else {
            campaign.setAutoDisplay(true);
        }

        campaign.parameters = InAppUrlCampaign.parseParameters(json);

        return campaign;
    }

    /**
     * Action strings are the app's package name plus a fixed suffix. For example, package
     * com.sample.app gives com.sample.app.BROADCAST_RICH_CAMPAIGNS_ACTION.
     */
    public String getRichCampaignsBroadcastAction(Context applicationContext) {
        return applicationContext.getPackageName()
                + ".BROADCAST_RICH_CAMPAIGNS_ACTION";
    }

    public String getRichCampaignViewAction(Context applicationContext) {
        return applicationContext.getPackageName() + ".RICH_CAMPAIGN_VIEW";
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private void setAutoDisplay(boolean autoDisplay) {
        this.autoDisplay = autoDisplay;
    }

    /**
     * Copies each entry of inapp_parameters as a string, returning an empty map when hasValue
     * reports no value. When present, the value must be a JSON object, or getJSONObject throws. An
     * entry whose value getString cannot read is logged and skipped, and the other entries still
     * go in.
     */
    private static HashMap parseParameters(JSONObject json) throws JSONException {
        HashMap result = new HashMap();

        String key = "inapp_parameters";
        if (!JsonHelper.hasValue(json, key)) {
            return result;
        }

        JSONObject parameterJson = json.getJSONObject(key);

        if (parameterJson == null) {
            return result;
        }

        for (Iterator<String> keyIterator = parameterJson.keys(); keyIterator.hasNext(); ) {
            try {
                String subKey = keyIterator.next();
                String value = parameterJson.getString(subKey);

                result.put(subKey, value);
            } catch (JSONException e) {
                logger.errorWithThrowable("Cannot parse campaign inapp parameters",
                        e);
            }
        }

        return result;
    }
}

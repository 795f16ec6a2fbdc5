/*
 * Models one button of a campaign message. fromJson and parseButtons build buttons from JSON,
 * mapping the action name onto the Action enum and copying the optional url, section and
 * parameters. performAction later runs the action against an activity Context and reports whether
 * the message should close. Buttons also travel as Parcelables, but the MessageHandler is not
 * written to the Parcel, so it has to be supplied again with setMessageHandler.
 */
package com.dorbevex.android.internal.object.campaigns.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevex.android.FAWebView;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignButton implements Parcelable {

    private static final DebugLogger logger = new DebugLogger(CampaignButton.class);

    private String identifier;

    private String text;

    private String url;

    /**
     * Only the PARAMETERS action uses this handler, and it is not parceled.
     */
    private MessageHandler messageHandler;

    private String section;

    private CampaignButton.Action action;

    /**
     * Holds String keys and String values copied from the JSON "parameters" object, and is
     * parceled with writeSerializable.
     */
    private HashMap parameters = new HashMap();

    protected CampaignButton() {
    }

    public static List<CampaignButton> parseButtons(JSONArray buttons, MessageHandler messageHandler) {
        List<CampaignButton> result = new ArrayList<>();
        // A malformed entry, such as one missing identifier, text or action, is logged and
        // skipped, so the list can be shorter than the array; an empty array gives an empty list.
        for (int i = 0; i < buttons.length(); i++) {
            try {
                result.add(CampaignButton.fromJson(buttons.getJSONObject(i), messageHandler));
            } catch (JSONException e) {
                logger.error("Couldn't parse the button.");
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeString(this.identifier);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.section);
        dest.writeSerializable(this.parameters);
        if (action != null) {
            dest.writeString(action.toString());
        }
    }

    protected CampaignButton(Parcel in) {
        this.identifier = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.section = in.readString();
        this.parameters = (HashMap) in.readSerializable();
        this.action = Action.valueOf(in.readString());
    }

    public static final Creator<CampaignButton> CREATOR = new CampaignButtonCreator();

    /**
     * identifier, text and action are required, and getString throws JSONException when any of
     * them is missing; the other keys are optional.
     */
    public static CampaignButton fromJson(JSONObject jsonObject, MessageHandler messageHandler) throws JSONException {
        CampaignButton button = new CampaignButton();
        button.identifier = jsonObject.getString("identifier");
        button.text = jsonObject.getString("text");
        button.setAction(jsonObject.getString("action"));
        button.messageHandler = messageHandler;
        if (jsonObject.has("url")) {
            button.url = jsonObject.getString("url");
        }
        if (JsonHelper.hasValue(jsonObject, "section")) {
            // The section is read as a number and stored as text, e.g. 3 becomes "3"; a
            // non-numeric value makes getInt throw.
            button.section = String.valueOf(jsonObject.getInt("section"));
        }
        if (JsonHelper.hasValue(jsonObject, "parameters")) {
            JSONObject jsonParam = jsonObject.getJSONObject("parameters");
            Iterator iterator = jsonParam.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // Only keys that JsonHelper.hasValue accepts are copied, and getString coerces
                // non-string values into text, e.g. 5 becomes "5".
                if (JsonHelper.hasValue(jsonParam, key)) {
                    button.parameters.put(key, jsonParam.getString(key));
                }
            }
        }
        return button;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Matching ignores case: "url" gives URL and "parameters" gives PARAMETERS, while every other
     * name, including "negative" or null, falls back to POSITIVE, so JSON input never yields
     * NEGATIVE or RATE_APP.
     */
    private void setAction(String actionName) {
        if ("url".equalsIgnoreCase(actionName)) {
            this.action = Action.URL;
        } else if ("parameters".equalsIgnoreCase(actionName)) {
            this.action = Action.PARAMETERS;
        } else {
            this.action = Action.POSITIVE;
        }
    }

    public enum Action {

        NEGATIVE,
        POSITIVE,
        URL,
        RATE_APP,
        PARAMETERS
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Returns true only when the URL or rate-app helper returns true. PARAMETERS passes text and
     * parameters to the message handler and returns false, and POSITIVE or NEGATIVE do nothing and
     * return false. action must be non-null for the switch, and PARAMETERS needs a message
     * handler.
     */
    public boolean performAction(Context activityContext) {

        boolean closeMessage = false;
        switch (action) {
            case URL:
                closeMessage = FAWebView.openUrl(activityContext, url);
                break;
            case RATE_APP:
                closeMessage = FAWebView.rateApp(activityContext);
                break;
            case PARAMETERS:
                messageHandler.onInAppMessageClicked(activityContext, text, parameters);
                closeMessage = false;
            default:
                break;
        }
        return closeMessage;
    }

}

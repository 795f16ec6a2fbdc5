/*
 * Campaign that keeps its whole JSON definition as one string. createCampaign tags it
 * LOCAL_NOTIFICATION and stores the text, and createFollowMessage later parses that text with
 * PushData into an inbox message. The string is carried through a Parcel after the superclass
 * fields.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.push.PushData;

import org.json.JSONObject;

public class LocalNotificationCampaign extends Campaign {

    private String json;

    public LocalNotificationCampaign() {
    }

    public static Campaign createCampaign(String id, JSONObject jsonCampaign) {
        LocalNotificationCampaign result = new LocalNotificationCampaign();
        result.setType(CampaignType.LOCAL_NOTIFICATION);
        result.setIdentifier(id);
        result.setJson(jsonCampaign.toString());
        return result;
    }

    private void setJson(String json) {
        this.json = json;
    }

    @Override
    public InboxMessage createFollowMessage() {
        InboxMessage followMessage = null;
        // The stored string is parsed again on each call, and when PushData.parse returns null the
        // method returns null instead of a message.
        PushData pushData = PushData.parse(this.json);
        if (pushData != null) {
            followMessage = pushData.createFollowMessage();
            followMessage.setMessageType("native");
            followMessage.setLayout("notif");
        }
        return followMessage;
    }

    public String getJson() {
        return json;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        // This is written after the superclass fields, and the Parcel constructor reads in the
        // same order, so both must change together.
        dest.writeString(json);
    }

    public LocalNotificationCampaign(Parcel in) {
        super(in);
        this.json = in.readString();
    }

    public static final Parcelable.Creator<LocalNotificationCampaign> CREATOR = new LocalNotificationCampaignCreator();
}

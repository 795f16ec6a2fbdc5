/*
 * Popup campaign with a title, body text, dismiss label and a list of CampaignButton objects. It
 * is built from a contents object by createClassic, or restored from a parcel after the base
 * fields. Follow messages carry the body and title with type "native" and layout "popup".
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;

import com.norlenor.internal.NorleNorInternal;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassicCampaign extends Campaign {

    /**
     * Package-visible. When restoring from a parcel, each button is given the handler this field
     * holds.
     */
    MessageHandler messageHandler;

    private String title;
    private String contents;
    private String dismissLabel;
    private List buttons;

    @Override
    public InboxMessage createFollowMessage() {
        InboxMessage message = super.createFollowMessage();
        message.setBody(contents);
        message.setTitle(title);
        message.setMessageType("native");
        message.setLayout("popup");

        return message;
    }

    public List getButtons() {
        return buttons;
    }

    public String getDismissLabel() {
        return dismissLabel;
    }

    public String getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
        out.writeString(this.title);
        out.writeString(this.contents);
        out.writeString(this.dismissLabel);
        // Buttons go out through writeList, so each element must be something a Parcel can write.
        // The constructor reads them back with CampaignButton's class loader.
        out.writeList(this.buttons);
    }

    public ClassicCampaign(Parcel in) {
        super(in);
        this.title = in.readString();
        this.contents = in.readString();
        this.dismissLabel = in.readString();
        this.buttons = new ArrayList();
        in.readList(this.buttons, CampaignButton.class.getClassLoader());

        // The component-init call runs before the loop below, so the buttons receive whatever
        // handler this field holds once that call has returned.
        NorleNorInternal.componentInit(new ClassicCampaignInitializer(this));

        for (CampaignButton button : (List<CampaignButton>) buttons) {
            button.setMessageHandler(messageHandler);
        }
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel in) {
            return new ClassicCampaign(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ClassicCampaign[size];
        }
    };

    public ClassicCampaign() {
    }

    /**
     * message_title, message_contents, dismiss_btn and buttons are all required. getString and
     * getJSONArray throw JSONException when one is missing, and createCampaign passes that on. The
     * handler given here goes to the parsed buttons, not to the field.
     */
    public static ClassicCampaign createClassic(
            String identifier, JSONObject contents,
            MessageHandler messageHandler) throws JSONException {
        ClassicCampaign campaign = new ClassicCampaign();

        campaign.setType(CampaignType.CLASSIC);

        campaign.setIdentifier(identifier);
        campaign.setTitle(contents.getString("message_title"));
        campaign.setContents(contents.getString("message_contents"));
        campaign.setDismissLabel(contents.getString("dismiss_btn"));

        campaign.setButtons(
                CampaignButton.parseButtons(contents.getJSONArray("buttons"),
                        messageHandler));

        return campaign;
    }

    private void setButtons(List buttons) {
        this.buttons = buttons;
    }

    private void setContents(String contents) {
        this.contents = contents;
    }

    private void setDismissLabel(String dismissLabel) {
        this.dismissLabel = dismissLabel;
    }

    private void setTitle(String title) {
        this.title = title;
    }
}

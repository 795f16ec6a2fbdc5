/*
 * Template in-app campaign holding a template URL and a DisplayOption. The option's type decides
 * banner, embedded or modal display and names the layout of the follow message. The template
 * itself is located through CampaignFiles by identifier. Helpers check whether the option's sizes
 * fit the screen and pick these campaigns out of a mixed list by their type tag.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;

import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.network.CampaignFiles;
import com.dorbevex.android.internal.object.campaigns.option.DisplayOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This class parses a campaign whose type is IN_APP_TEMPLATE
 */
public class InAppTemplateCampaign extends Campaign {

    private String url;

    /**
     * Replaced by the factory with the parsed or default option, and by the Parcel constructor
     * with the one read back.
     */
    private DisplayOption displayOption = new DisplayOption();

    public static InAppTemplateCampaign createInAppTemplate(String identifier, JSONObject json) {
        InAppTemplateCampaign campaign = new InAppTemplateCampaign();

        campaign.setIdentifier(identifier);
        campaign.setType(CampaignType.IN_APP_TEMPLATE);

        DisplayOption displayOption = DisplayOption.fromJsonOrDefault(json);
        campaign.setDisplayOption(displayOption);

        // url is null, not empty, when the key is absent.
        campaign.url = json.optString("url", null);
        return campaign;
    }

    @Override
    public InboxMessage createFollowMessage() {
        InboxMessage message = super.createFollowMessage();
        message.setUrl(url);
        message.setMessageType("template");
        // The layout is the enum constant name of the display type, so displayOption must carry a
        // type.
        message.setLayout(displayOption.getType().name());

        return message;
    }

    public String getCachedTemplate() {
        return CampaignFiles.getIndexUrl(getIdentifier());
    }

    @Override
    public String toString() {
        return "InAppTemplateCampaign{" +
                "option=" + displayOption +
                '}';
    }

    public DisplayOption getDisplayOption() {
        return displayOption;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isBanner() {
        return this.displayOption.getType() == DisplayOption.Type.BANNER;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
        out.writeString(this.url);
        out.writeParcelable(this.displayOption, flag);
    }

    public boolean isEmbedded() {
        return this.displayOption.getType() == DisplayOption.Type.EMBEDDED;
    }

    /**
     * FULLSCREEN always fits. Otherwise fitting fails only when both sizes are non-zero and either
     * is smaller than the matching screen dimension. For example, on a 1080 by 1920 screen,
     * horizontal 1080 with vertical 1600 gives 1600 < 1920, so false. A zero in either size keeps
     * true.
     */
    public boolean isFittingScreen() {
        if (this.displayOption.getType() == DisplayOption.Type.FULLSCREEN) {
            return true;
        }

        boolean isFitting = true;

        if (this.displayOption != null &&
                this.displayOption.getSizeVertical() != 0 &&
                this.displayOption.getSizeHorizontal() != 0) {

            int screenWidth = Configuration.getScreenSize()[0];
            int screenHeight = Configuration.getScreenSize()[1];
            if (this.displayOption.getSizeVertical() < screenHeight || this.displayOption.getSizeHorizontal() < screenWidth) {
                isFitting = false;
            }
        }

        return isFitting;
    }

    public boolean isModal() {
        return this.displayOption.getType() == DisplayOption.Type.POPUP || this.displayOption.getType() == DisplayOption.Type.FULLSCREEN;
    }

    private InAppTemplateCampaign() {
    }

    /**
     * Reads url and then displayOption after the base fields, matching writeToParcel's order.
     */
    InAppTemplateCampaign(Parcel parcel) {
        super(parcel);

        this.url = parcel.readString();
        this.displayOption = parcel.readParcelable(DisplayOption.class.getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel in) {
            return new InAppTemplateCampaign(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new InAppTemplateCampaign[size];
        }
    };

    /**
     * Selects by type tag rather than instanceof, so the cast holds only while every campaign
     * tagged IN_APP_TEMPLATE is an InAppTemplateCampaign, as the factory and CREATOR produce. A
     * null list gives an empty result, and input order is kept.
     */
    public static List<InAppTemplateCampaign> filterTemplates(List<Campaign> allCampaigns) {
        List<InAppTemplateCampaign> templates = new ArrayList<>();
        if (allCampaigns == null) {
            return templates;
        }

        for (Campaign campaign : allCampaigns) {
            if (campaign.getType() != CampaignType.IN_APP_TEMPLATE) {
                continue;
            }
            templates.add((InAppTemplateCampaign) campaign);
        }

        return templates;
    }

    private void setDisplayOption(DisplayOption displayOption) {
        this.displayOption = displayOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

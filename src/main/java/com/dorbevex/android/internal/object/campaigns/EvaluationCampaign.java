/*
 * Rating-prompt campaign holding three sets of texts: the global prompt with positive, negative
 * and dismiss labels, a negative follow-up, and a positive follow-up with a rate label and rate
 * URL. createEvaluation reads all thirteen strings through getStringOrEmpty, so a missing key
 * becomes an empty string plus a logged error instead of a failed parse. The same thirteen strings
 * are written to and read from a parcel after the base fields, in one fixed order. Follow messages
 * use the global title and contents with type "evaluation" and layout "popup".
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;

import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.support.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationCampaign extends Campaign {

    private static final DebugLogger logger = new DebugLogger(
            EvaluationCampaign.class);

    private String globalTitle;
    private String globalContents;
    private String globalPositive;
    private String globalNegative;
    private String globalDismiss;

    private String negativeTitle;
    private String negativeContents;
    private String negativeDismiss;

    private String positiveTitle;
    private String positiveContents;
    private String positiveRate;
    private String positiveDismiss;
    private String positiveRateUrl;

    public EvaluationCampaign() {
    }

    public static final Creator CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel in) {
            return new EvaluationCampaign(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new EvaluationCampaign[size];
        }
    };

    /**
     * Unlike the other factories this declares no JSONException, because each key is read
     * independently. One missing key leaves only that field empty while the rest still parse. The
     * JSON keys use the short prefixes global_, neg_ and pos_.
     */
    public static EvaluationCampaign createEvaluation(String identifier,
                                                      JSONObject contents) {
        EvaluationCampaign campaign = new EvaluationCampaign();

        campaign.setType(CampaignType.EVALUATION);

        campaign.setIdentifier(identifier);
        campaign.setGlobalTitle(getStringOrEmpty(contents, "global_title"));
        campaign.setGlobalContents(getStringOrEmpty(contents, "global_contents"));
        campaign.setGlobalPositive(getStringOrEmpty(contents, "global_pos"));
        campaign.setGlobalNegative(getStringOrEmpty(contents, "global_neg"));
        campaign.setGlobalDismiss(getStringOrEmpty(contents, "global_dismiss"));

        campaign.setNegativeTitle(getStringOrEmpty(contents, "neg_title"));
        campaign.setNegativeContents(getStringOrEmpty(contents, "neg_contents"));
        campaign.setNegativeDismiss(getStringOrEmpty(contents, "neg_dismiss"));

        campaign.setPositiveTitle(getStringOrEmpty(contents, "pos_title"));
        campaign.setPositiveContents(getStringOrEmpty(contents, "pos_contents"));
        campaign.setPositiveRate(getStringOrEmpty(contents, "pos_rate"));
        campaign.setPositiveDismiss(getStringOrEmpty(contents, "pos_dismiss"));
        campaign.setPositiveRateUrl(getStringOrEmpty(contents, "pos_rate_url"));

        return campaign;
    }

    public String getNegativeTitle() {
        return this.negativeTitle;
    }

    public String getPositiveContents() {
        return this.positiveContents;
    }

    public String getPositiveDismiss() {
        return this.positiveDismiss;
    }

    public String getPositiveRate() {
        return this.positiveRate;
    }

    public String getPositiveTitle() {
        return this.positiveTitle;
    }

    @Override
    public InboxMessage createFollowMessage() {
        InboxMessage message = super.createFollowMessage();
        // Only the global texts reach the inbox; the negative and positive follow-up texts stay on
        // the campaign.
        message.setBody(globalContents);
        message.setTitle(globalTitle);
        message.setMessageType("evaluation");
        message.setLayout("popup");

        return message;
    }

    public String getGlobalContents() {
        return globalContents;
    }

    public String getGlobalDismiss() {
        return globalDismiss;
    }

    public String getGlobalNegative() {
        return globalNegative;
    }

    public String getGlobalPositive() {
        return globalPositive;
    }

    public String getGlobalTitle() {
        return globalTitle;
    }

    public String getNegativeContents() {
        return negativeContents;
    }

    public String getNegativeDismiss() {
        return negativeDismiss;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The thirteen strings go out group by group, global then negative then positive, and the
        // Parcel constructor reads them in this same order. A new field has to be added at the
        // same position in both places.
        super.writeToParcel(out, flag);
        out.writeString(this.globalTitle);
        out.writeString(this.globalContents);
        out.writeString(this.globalPositive);
        out.writeString(this.globalNegative);
        out.writeString(this.globalDismiss);
        out.writeString(this.negativeTitle);
        out.writeString(this.negativeContents);
        out.writeString(this.negativeDismiss);
        out.writeString(this.positiveTitle);
        out.writeString(this.positiveContents);
        out.writeString(this.positiveRate);
        out.writeString(this.positiveDismiss);
        out.writeString(this.positiveRateUrl);
    }

    /**
     * Base fields come first through super, then the strings in writeToParcel's order. Since every
     * field is a String, reading one out of place gives no error; it just takes its neighbour's
     * value.
     */
    public EvaluationCampaign(Parcel in) {

        super(in);

        this.globalTitle = in.readString();
        this.globalContents = in.readString();
        this.globalPositive = in.readString();
        this.globalNegative = in.readString();
        this.globalDismiss = in.readString();

        this.negativeTitle = in.readString();
        this.negativeContents = in.readString();
        this.negativeDismiss = in.readString();

        this.positiveTitle = in.readString();
        this.positiveContents = in.readString();
        this.positiveRate = in.readString();
        this.positiveDismiss = in.readString();
        this.positiveRateUrl = in.readString();
    }

    /**
     * Returns the value from getString, or "" when getString throws, logging the key with the
     * exception. For example, contents without "neg_dismiss" give negativeDismiss "" and one
     * logged error.
     */
    private static String getStringOrEmpty(JSONObject jsonObject, String key) {
        String string;

        try {
            string = jsonObject.getString(key);
        } catch (JSONException e) {
            string = "";
            logger.errorWithThrowable("Cannot parse key : " + key, e);
        }

        return string;
    }

    private void setGlobalContents(String globalContents) {
        this.globalContents = globalContents;
    }

    private void setGlobalDismiss(String globalDismiss) {
        this.globalDismiss = globalDismiss;
    }

    private void setGlobalNegative(String globalNegative) {
        this.globalNegative = globalNegative;
    }

    private void setGlobalPositive(String globalPositive) {
        this.globalPositive = globalPositive;
    }

    private void setGlobalTitle(String globalTitle) {
        this.globalTitle = globalTitle;
    }

    private void setNegativeContents(String negativeContents) {
        this.negativeContents = negativeContents;
    }

    private void setNegativeDismiss(String negativeDismiss) {
        this.negativeDismiss = negativeDismiss;
    }

    private void setNegativeTitle(String negativeTitle) {
        this.negativeTitle = negativeTitle;
    }

    private void setPositiveContents(String positiveContents) {
        this.positiveContents = positiveContents;
    }

    private void setPositiveDismiss(String positiveDismiss) {
        this.positiveDismiss = positiveDismiss;
    }

    private void setPositiveRate(String positiveRate) {
        this.positiveRate = positiveRate;
    }

    private void setPositiveRateUrl(String positiveRateUrl) {
        this.positiveRateUrl = positiveRateUrl;
    }

    private void setPositiveTitle(String positiveTitle) {
        this.positiveTitle = positiveTitle;
    }
}

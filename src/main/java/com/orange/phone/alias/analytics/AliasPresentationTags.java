/*
 * Declares one Tag.Activity per alias screen, each made once at class load from a label that the
 * constructor passes unchanged to Tag.Activity. Unlike the error and event labels, these use
 * capitalised words joined by underscores, and the strings are sent exactly as written.
 */
package com.orange.phone.alias.analytics;

import com.orange.phone.analytics.Tag;

public class AliasPresentationTags extends Tag.Activity {

    public static Tag.Activity presentationService = new AliasPresentationTags("Alias_Presentation_Service");
    public static Tag.Activity sync = new AliasPresentationTags("Alias_Sync");
    public static Tag.Activity enterMsisdn = new AliasPresentationTags("Alias_Enter_Msisdn");
    public static Tag.Activity authenticateMsisdn = new AliasPresentationTags("Alias_Authenticate_Msisdn");
    public static Tag.Activity enterLandline = new AliasPresentationTags("Alias_Enter_Landline");
    public static Tag.Activity identificationStart = new AliasPresentationTags("Alias_Identification_Start");
    public static Tag.Activity enterCode = new AliasPresentationTags("Alias_Enter_Code");
    public static Tag.Activity transferInfo = new AliasPresentationTags("Alias_Transfer_Info");
    public static Tag.Activity transferImmediateInfo = new AliasPresentationTags("Alias_Transfer_Immediate_Info");
    /**
     * Its label has a lowercase "answer" amid capitalised words, unlike its neighbours; it is
     * passed as written.
     */
    public static Tag.Activity transferNoAnswerInfo = new AliasPresentationTags("Alias_Transfer_No_answer_Info");
    public static Tag.Activity transferCancelInfo = new AliasPresentationTags("Alias_Transfer_Cancel_Info");
    public static Tag.Activity congrats = new AliasPresentationTags("Alias_Congrats");
    public static Tag.Activity tutoCallingAccounts = new AliasPresentationTags("Alias_Tuto_Calling_Accounts");
    public static Tag.Activity settings = new AliasPresentationTags("Alias_Settings");
    /**
     * This is the only label in this class without the Alias_ prefix.
     */
    public static Tag.Activity termsAndConditions = new AliasPresentationTags("Terms_and_conditions");
    public static Tag.Activity tutorialSwitch = new AliasPresentationTags("Alias_Tutorial_Switch");

    public AliasPresentationTags(String tag) {
        super(tag);
    }
}

/*
 * Gives each alias user action its own Tag.Event, created once when the class loads from a
 * lowercase label prefixed alias_. Every field goes through the single constructor below, which
 * pairs its label with the fixed second argument "select_content". So all these events share that
 * value and differ only by label.
 */
package com.orange.phone.alias.analytics;

import com.orange.phone.analytics.Tag;

public class AliasEventTags extends Tag.Event {

    public static Tag.Event dnd = new AliasEventTags("alias_dnd");
    public static Tag.Event deleted = new AliasEventTags("alias_deleted");
    public static Tag.Event labelFirstChanged = new AliasEventTags("alias_label_first_changed");
    public static Tag.Event labelSecondChanged = new AliasEventTags("alias_label_second_changed");
    public static Tag.Event ringtoneChanged = new AliasEventTags("alias_ringtone_changed");

    public static Tag.Event tutoCallingAccountsCancel = new AliasEventTags("alias_tuto_calling_accounts_cancel");
    public static Tag.Event serverOutgoingCallResponse = new AliasEventTags("alias_server_outgoing_call_response");

    public static Tag.Event servicePresentationCancel = new AliasEventTags("alias_service_presentation_cancel");
    public static Tag.Event servicePresentationInterested = new AliasEventTags("alias_service_presentation_interested");
    public static Tag.Event servicePresentationAlreadyClient = new AliasEventTags("alias_service_presentation_already_client");

    public static Tag.Event msisdnCancel = new AliasEventTags("alias_msisdn_cancel");
    public static Tag.Event authenticateMsisdnCancel = new AliasEventTags("alias_authenticate_msisdn_cancel");
    public static Tag.Event landlineCancel = new AliasEventTags("alias_landline_cancel");

    public static Tag.Event codeCheckLater = new AliasEventTags("alias_code_check_later");
    public static Tag.Event codeCheckCancel = new AliasEventTags("alias_code_check_cancel");

    public AliasEventTags(String tag) {
        // No field supplies its own second argument, so changing this literal changes it for every
        // event above at once.
        super(tag, "select_content");
    }
}

/*
 * Holds one shared Tag.Error instance per alias error label, each built once when the class loads;
 * the constructor only passes its label up to Tag.Error.
 */
package com.orange.phone.alias.analytics;

import com.orange.phone.analytics.Tag;

public class AliasErrorTags extends Tag.Error {

    public static Tag.Error serverDeleteError = new AliasErrorTags("alias_server_delete_error");
    public static Tag.Error serverOutgoingCallError = new AliasErrorTags("alias_server_outgoing_call_error");
    public static Tag.Error serverCodeCheckError = new AliasErrorTags("alias_server_code_check_error");
    public static Tag.Error msisdnError = new AliasErrorTags("alias_msisdn_error");
    public static Tag.Error declareLandlineError = new AliasErrorTags("alias_declare_landline_error");
    /**
     * This is the only field here whose name lacks the Error suffix, though its label ends in
     * _error like the others.
     */
    public static Tag.Error authenticateMsisdn = new AliasErrorTags("alias_authenticate_msisdn_error");

    public AliasErrorTags(String tag) {
        super(tag);
    }
}

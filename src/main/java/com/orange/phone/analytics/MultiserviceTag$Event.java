package com.orange.phone.analytics;

/**
 * TAG events available in ANALYTICS cuts
 */
public class MultiserviceTag$Event extends Tag$Event {

    /**
     * Reported when the spam server returns a response that is neither a spam nor a non-spam
     * result.
     */
    private static final String TAG_SPAM_SERVER_RESPONSE_UNKNOWN = "spam_server_response_unknown";

    private static final String TAG_SPAM_FROM_CONTACT_CARD = "report_from_contact_card";
    /**
     * The report origin is encoded in the event name itself, not in an extra, so each origin is a
     * separate event.
     */
    private static final String TAG_SPAM_FROM_INCOMING_CALL = "report_end_of_incoming_call";
    private static final String TAG_SPAM_FROM_OUTGOING_CALL = "report_end_of_outgoing_call";
    private static final String TAG_UNSPAM_FROM_CONTACT_CARD = "unreport_from_contact_card";
    private static final String TAG_UNSPAM_FROM_BLACKLIST = "unreport_from_black_list";
    private static final String TAG_CALLER_ID_REVERSE_DIRECTORY = "caller_id_request_from_reverse_directory";
    /**
     * These strings start with a capital A, unlike the other event names here.
     */
    private static final String TAG_ANTISPAM_DISCONNECT_MODE_ACTIVATION = "Antispam_disconnected_mode_activation";
    private static final String TAG_ANTISPAM_DISCONNECT_MODE_DEACTIVATION = "Antispam_disconnected_mode_deactivation";


    /**
     * Public and not final; reassigning one would change every later event that uses it.
     */
    public static Tag$Event SPAM_SERVER_RESPONSE_UNKNOWN = new MultiserviceTag$Event(TAG_SPAM_SERVER_RESPONSE_UNKNOWN);

    public static Tag$Event SPAM_FROM_CONTACT_CARD = new MultiserviceTag$Event(TAG_SPAM_FROM_CONTACT_CARD);
    public static Tag$Event SPAM_FROM_INCOMING_CALL = new MultiserviceTag$Event(TAG_SPAM_FROM_INCOMING_CALL);
    public static Tag$Event SPAM_FROM_OUTGOING_CALL = new MultiserviceTag$Event(TAG_SPAM_FROM_OUTGOING_CALL);

    public static Tag$Event UNSPAM_FROM_CONTACT_CARD = new MultiserviceTag$Event(TAG_UNSPAM_FROM_CONTACT_CARD);
    public static Tag$Event UNSPAM_FROM_BLACKLIST = new MultiserviceTag$Event(TAG_UNSPAM_FROM_BLACKLIST);

    public static Tag$Event CALLER_ID_REVERSE_DIRECTORY = new MultiserviceTag$Event(TAG_CALLER_ID_REVERSE_DIRECTORY);

    public static Tag$Event ANTISPAM_DISCONNECT_MODE_ACTIVATION = new MultiserviceTag$Event(TAG_ANTISPAM_DISCONNECT_MODE_ACTIVATION);
    public static Tag$Event ANTISPAM_DISCONNECT_MODE_DEACTIVATION = new MultiserviceTag$Event(TAG_ANTISPAM_DISCONNECT_MODE_DEACTIVATION);


    /**
     * Every event from this class carries the category "multiservice", which separates these
     * events from core ones under the same name; a public constructor lets callers add events in
     * that category.
     */
    public MultiserviceTag$Event(String value) {
        super(value, "multiservice");
    }

}

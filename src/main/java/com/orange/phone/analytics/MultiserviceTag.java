/*
 * Holds the analytics keys and tags for network-backed features: spam checks and reports,
 * unreports, premium lookups and directory caller-ID queries. Public String keys name Bundle
 * extras for HTTP errors, delays, sources and categories. Nested Event and Error catalogs expose
 * prebuilt static tag objects. Every Event here shares the event name "multiservice", set in its
 * constructor.
 */
package com.orange.phone.analytics;

/**
 * Define all multiservice analytics tag.
 *
 */
public class MultiserviceTag {

    /**
     * Extra keys come in error/delay pairs per operation. The premium check has an error key but
     * no delay key.
     */
    public static final String IS_SPAM_NUMBER_EXTRA_HTTP_ERROR = "is_spam_http_error";
    public static final String IS_PREMIUM_NUMBER_EXTRA_HTTP_ERROR = "is_premium_http_error";
    public static final String IS_SPAM_NUMBER_EXTRA_DELAY = "is_spam_delay";

    public static final String SPAM_NUMBER_EXTRA_HTTP_ERROR = "report_spam_http_error";


    public static final String UNSPAM_NUMBER_EXTRA_HTTP_ERROR = "unspam_http_error";

    public static final String UNSPAM_NUMBER_EXTRA_DELAY = "unspam_delay";

    public static final String CALLER_ID_EXTRA_HTTP_ERROR = "query_directory_http_error";

    public static final String CALLER_ID_EXTRA_DELAY = "query_directory_delay";

    /**
     * Source key for directory queries. The form of the source value is set by the caller.
     */
    public static final String CALLER_ID_EXTRA_SOURCE = "query_directory_source";

    public static final String SPAM_NUMBER_EXTRA_CATEGORY = "report_spam_category";
    public static final String SPAM_NUMBER_EXTRA_DELAY = "report_spam_delay";

/**
 * TAG events available in ANALYTICS cuts
 */
public static class Event extends Tag.Event {

    /**
     * Event values. The SPAM_ constants hold "report_" values and the UNSPAM_ constants hold
     * "unreport_" values.
     */
    private static final String TAG_SPAM_SERVER_RESPONSE_UNKNOWN = "spam_server_response_unknown";

    private static final String TAG_SPAM_FROM_CONTACT_CARD = "report_from_contact_card";
    private static final String TAG_SPAM_FROM_INCOMING_CALL = "report_end_of_incoming_call";
    private static final String TAG_SPAM_FROM_OUTGOING_CALL = "report_end_of_outgoing_call";
    private static final String TAG_UNSPAM_FROM_CONTACT_CARD = "unreport_from_contact_card";
    private static final String TAG_UNSPAM_FROM_BLACKLIST = "unreport_from_black_list";
    private static final String TAG_CALLER_ID_REVERSE_DIRECTORY = "caller_id_request_from_reverse_directory";
    private static final String TAG_ANTISPAM_DISCONNECT_MODE_ACTIVATION = "Antispam_disconnected_mode_activation";
    private static final String TAG_ANTISPAM_DISCONNECT_MODE_DEACTIVATION = "Antispam_disconnected_mode_deactivation";


    public static Tag.Event SPAM_SERVER_RESPONSE_UNKNOWN = new Event(TAG_SPAM_SERVER_RESPONSE_UNKNOWN);

    public static Tag.Event SPAM_FROM_CONTACT_CARD = new Event(TAG_SPAM_FROM_CONTACT_CARD);
    public static Tag.Event SPAM_FROM_INCOMING_CALL = new Event(TAG_SPAM_FROM_INCOMING_CALL);
    public static Tag.Event SPAM_FROM_OUTGOING_CALL = new Event(TAG_SPAM_FROM_OUTGOING_CALL);

    public static Tag.Event UNSPAM_FROM_CONTACT_CARD = new Event(TAG_UNSPAM_FROM_CONTACT_CARD);
    public static Tag.Event UNSPAM_FROM_BLACKLIST = new Event(TAG_UNSPAM_FROM_BLACKLIST);

    public static Tag.Event CALLER_ID_REVERSE_DIRECTORY = new Event(TAG_CALLER_ID_REVERSE_DIRECTORY);

    public static Tag.Event ANTISPAM_DISCONNECT_MODE_ACTIVATION = new Event(TAG_ANTISPAM_DISCONNECT_MODE_ACTIVATION);
    public static Tag.Event ANTISPAM_DISCONNECT_MODE_DEACTIVATION = new Event(TAG_ANTISPAM_DISCONNECT_MODE_DEACTIVATION);


    /**
     * This constructor fixes the event name to "multiservice" for every instance, so multiservice
     * events differ only in their value.
     */
    public Event(String value) {
        super(value, "multiservice");
    }

}

/**
 * TAG error available in ANALYTICS cuts
 */
public static class Error extends Tag.Error {

    private static final String TAG_SPAM_SERVER_ERROR = "spam_server_error";
    private static final String TAG_PREMIUM_SERVER_ERROR = "premium_server_error";
    private static final String TAG_DIRECTORY_SERVER_ERROR = "directory_server_error";


    public static Tag.Error SPAM_SERVER_ERROR = new Error(TAG_SPAM_SERVER_ERROR);
    public static Tag.Error PREMIUM_SERVER_ERROR = new Error(TAG_PREMIUM_SERVER_ERROR);
    public static Tag.Error DIRECTORY_SERVER_ERROR = new Error(TAG_DIRECTORY_SERVER_ERROR);

    /**
     * Error instances carry only a value. Three are declared: spam, premium and directory server
     * errors.
     */
    public Error(String value) {
        super(value);
    }
}
}

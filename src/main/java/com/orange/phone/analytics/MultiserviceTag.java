package com.orange.phone.analytics;

/**
 * Define all multiservice analytics tag.
 *
 */
public class MultiserviceTag {

    /**
     * These are parameter keys in an event bundle; the HTTP error keys hold a server error value,
     * and the delay keys hold a request duration.
     */
    public static final String IS_SPAM_NUMBER_EXTRA_HTTP_ERROR = "is_spam_http_error";
    public static final String IS_PREMIUM_NUMBER_EXTRA_HTTP_ERROR = "is_premium_http_error";
    public static final String IS_SPAM_NUMBER_EXTRA_DELAY = "is_spam_delay";

    public static final String SPAM_NUMBER_EXTRA_HTTP_ERROR = "report_spam_http_error";


    public static final String UNSPAM_NUMBER_EXTRA_HTTP_ERROR = "unspam_http_error";

    public static final String UNSPAM_NUMBER_EXTRA_DELAY = "unspam_delay";

    /**
     * Caller ID lookups are reported with "query_directory" prefixed keys, not "caller_id".
     */
    public static final String CALLER_ID_EXTRA_HTTP_ERROR = "query_directory_http_error";

    public static final String CALLER_ID_EXTRA_DELAY = "query_directory_delay";

    public static final String CALLER_ID_EXTRA_SOURCE = "query_directory_source";

    public static final String SPAM_NUMBER_EXTRA_CATEGORY = "report_spam_category";
    public static final String SPAM_NUMBER_EXTRA_DELAY = "report_spam_delay";
}

package com.orange.phone.analytics;

/**
 * TAG error available in ANALYTICS cuts
 */
public class MultiserviceTag$Error extends Tag$Error {

    private static final String TAG_SPAM_SERVER_ERROR = "spam_server_error";
    private static final String TAG_PREMIUM_SERVER_ERROR = "premium_server_error";
    private static final String TAG_DIRECTORY_SERVER_ERROR = "directory_server_error";


    /**
     * Public and not final, like the other tag instances.
     */
    public static Tag$Error SPAM_SERVER_ERROR = new MultiserviceTag$Error(TAG_SPAM_SERVER_ERROR);
    public static Tag$Error PREMIUM_SERVER_ERROR = new MultiserviceTag$Error(TAG_PREMIUM_SERVER_ERROR);
    public static Tag$Error DIRECTORY_SERVER_ERROR = new MultiserviceTag$Error(TAG_DIRECTORY_SERVER_ERROR);

    /**
     * The constructor is public, unlike the core tags, so other code can create error tags beyond
     * these three.
     */
    public MultiserviceTag$Error(String value) {
        super(value);
    }
}

package com.orange.phone.business.alias.api;

/**
 * Each command carries the HTTP method it is sent with. AliasApiClient maps every command to its
 * URL template, and the request verb is taken from here.
 */
public enum AliasHttpCommand
{
    AUTH_MOBILE(RequestMethod.POST),
    VALIDATE_MOBILE_NUMBER(RequestMethod.POST),
    REGISTER_FOR_NOTIFICATION(RequestMethod.POST),
    CHECK_STATUS(RequestMethod.GET),
    DECLARE_ALIAS_NUMBER(RequestMethod.POST),
    VALIDATE_ALIAS_NUMBER(RequestMethod.POST),
    DELETE_ALIAS_NUMBER(RequestMethod.DELETE),
    PLACE_CALL(RequestMethod.POST),
    GET_CALL_LOG(RequestMethod.GET);

    private final RequestMethod mMethod;

    /**
     * @param method
     *              the HTTP Method.
     */
    AliasHttpCommand(RequestMethod method) {
        this.mMethod = method;
    }

    /**
     * The name of this value is passed straight to setRequestMethod, so the constant names must
     * match the HTTP verb spelling.
     */
    public RequestMethod getMethod() {
        return mMethod;
    }

    /**
     * Enumerates HTTP Methods that can be sent over the HTTP connection.
     */
    public enum RequestMethod {
        GET,              // Send a GET request.
        HEAD,             // Send a HEAD request.
        POST,             // Send a POST request.
        PUT,              // Send a PUT request.
        PATCH,            // Send a PATCH request.
        DELETE,           // Send a DELETE request.
        OPTIONS,          // Send a OPTIONS request.
        TRACE             // Send a TRACE request.
    }
}

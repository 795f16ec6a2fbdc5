/*
 * Collects HTTP headers for a request: Accept defaults to application/json and apicontext comes
 * from the API mode. Content type and user agent are optional and are chained on through setters
 * before toMap turns everything into a header map.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor.ApiMode;

import java.util.HashMap;

class RequestHeaders
{
    private String contentType;
    private String apiContext;
    private String userAgent;
    private String accept = "application/json";

    /**
     * apiMode must not be null, and its name must not be null because toMap calls isEmpty on it.
     */
    RequestHeaders(ApiMode apiMode)
    {
        this.apiContext = apiMode.getName();
        this.userAgent = null;
        this.contentType = null;
    }

    RequestHeaders setContentType(String contentType)
    {
        this.contentType = contentType;
        return this;
    }

    RequestHeaders setUserAgent()
    {
        this.userAgent = "Android";
        return this;
    }

    /**
     * Headers whose value is null or empty are left out. For example,
     * RequestHeaders(mode).setContentType("application/json") yields Accept, apicontext and
     * Content-Type but no User-Agent.
     */
    protected HashMap toMap()
    {
        HashMap<String, String> headers = new HashMap();

        if (!this.accept.isEmpty())
        {
            headers.put("Accept", this.accept);
        }
        if (!this.apiContext.isEmpty())
        {
            headers.put("apicontext", this.apiContext);
        }
        if ((this.userAgent != null) && (!this.userAgent.isEmpty()))
        {
            headers.put("User-Agent", this.userAgent);
        }
        if ((this.contentType != null) && (!this.contentType.isEmpty()))
        {
            headers.put("Content-Type", this.contentType);
        }
        return headers;
    }
}

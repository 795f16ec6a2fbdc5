/*
 * Builds a GET that asks for data changed since a given version, with app identity and the version
 * in the query and an Android User-Agent header.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;

import java.net.MalformedURLException;
import java.net.URL;

class ModifiedSinceRequest extends HttpRequest
{
    ModifiedSinceRequest(ApiMode mode, String version, URL subUrl)
    {
        super(HTTPMethod.GET, buildUrl(version, subUrl), new RequestHeaders(mode).setUserAgent(), null);
    }

    private static URL buildUrl(String version, URL subUrl)
    {
        try
        {
          // version is appended without encoding, and a null version appears as the text "null". A
          // malformed result prints its stack trace and null is returned.
          return new URL(subUrl + "?FAID=" + Configuration.getApiKey() + "&bundleId=" + Configuration.getPackageName() + "&if_modified_since_version=" + version);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}

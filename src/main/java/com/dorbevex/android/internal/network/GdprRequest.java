/*
 * Builds a POST for a GDPR data request. The request type selects which of two endpoints receives
 * the token as a query parameter. The body identifies the app, the device, the user and the
 * request date.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.GDPR;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class GdprRequest extends HttpRequest
{

    private static final DebugLogger logger = new DebugLogger(GdprRequest.class);

    GdprRequest(ApiMode mode, GDPR g, URL subUrl, URL subUrl2)
    {
        super(HTTPMethod.POST, buildUrl(g,subUrl,subUrl2), new RequestHeaders(mode), new RequestBody(buildBody(g)));
    }

    /**
     * ACCESS_DATA uses subUrl and DELETE_DATA uses subUrl2, each with ?token= appended. Any other
     * type, or a malformed result, leaves the URL null.
     */
    private static URL buildUrl(GDPR g,URL subUrl, URL subUrl2)
    {
        URL url = null;
        try
        {
            if(g.getType().equals(GDPR.TYPE.ACCESS_DATA))
            {
                url = new URL(subUrl + "?token="+g.getToken());
            }
            else if(g.getType().equals(GDPR.TYPE.DELETE_DATA))
            {
                url = new URL(subUrl2 + "?token="+g.getToken());
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Fields are added in turn; a failing put is logged and the fields added before it are still
     * sent.
     */
    private static JSONObject buildBody(GDPR g)
    {
        JSONObject json = new JSONObject();

        try
        {
            json.put("FAID", Configuration.getApiKey());
            json.put("deviceId", Configuration.getDeviceId());
            json.put("sdkPlatform", Configuration.getSdkPlatform());
            json.put("userId", g.getIdentifier());
            json.put("sdkVersion", NorleNor.getSDKVersion());
            // The date is put exactly as the GDPR object returns it, without going through
            // DateFormatter.
            json.put("requestDate",g.getDate());
            json.put("packageName",Configuration.getPackageName());
        }
        catch (JSONException e)
        {
            logger.errorWithThrowable("Problem with creating the body request.", e);
        }

        return json;
    }
}

/*
 * Builds a GET request for campaigns by appending app, device, language, screen density, in-app
 * API and SDK parameters to the given URL.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.MalformedURLException;
import java.net.URL;

class CampaignRequest extends HttpRequest
{
    /**
     * Package visible so that InAppTemplateRequest logs through the same logger.
     */
    static final DebugLogger logger = new DebugLogger(CampaignRequest.class);

    CampaignRequest(ApiMode mode,URL subUrl)
    {
        super(mode, HTTPMethod.GET, buildUrl(subUrl), null);
    }

    /**
     * The query is joined by plain concatenation without encoding, so the given URL is expected to
     * carry no query of its own; a malformed result is logged and null is passed on as the request
     * URL.
     */
    private static URL buildUrl(URL url)
    {
        try
        {
            return new URL(url + "?FAID=" + Configuration.getApiKey() + "&bundleId=" + Configuration.getPackageName() + "&deviceId=" + Configuration.getDeviceId() + "&lang=" + Configuration.getLanguageCode() + "&dpi=" + Configuration.getDpi() + "&inapp_api_version=" + Configuration.getInAppApiVersion() + "&sdkVersion=" + NorleNor.getSDKVersion() + "&sdkPlatform=" +Configuration.getSdkPlatform());
        }
        catch (MalformedURLException e)
        {
            logger.errorWithThrowable("Impossible to build Campaign url...", e);
        }
        return null;
    }
}

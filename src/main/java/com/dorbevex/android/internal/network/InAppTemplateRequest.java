/*
 * Builds a GET for an in-app template from the campaign's own URL plus the same query parameters
 * that CampaignRequest uses. The campaign is kept so it can be handed back with getCampaign.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;

import java.net.MalformedURLException;
import java.net.URL;

class InAppTemplateRequest extends HttpRequest
{
    /**
     * Not used to build the request; it is only returned by getCampaign.
     */
    private InAppTemplateCampaign campaign;

    InAppTemplateRequest(ApiMode mode, InAppTemplateCampaign campaign)
    {
        super(mode, HTTPMethod.GET, buildUrl(campaign.getUrl()), null);
        this.campaign = campaign;
    }

    /**
     * The string is parsed to a URL first, so an invalid campaign URL fails here. The error goes
     * to CampaignRequest's logger and null is returned as the request URL.
     */
    private static URL buildUrl(String destinationUrl)
    {
        try
        {
            URL templateUrl = new URL(new URL(destinationUrl) + "?FAID=" + Configuration.getApiKey() + "&bundleId=" + Configuration.getPackageName() + "&deviceId=" + Configuration.getDeviceId() + "&lang=" + Configuration.getLanguageCode() + "&dpi=" + Configuration.getDpi() + "&inapp_api_version=" + Configuration.getInAppApiVersion() + "&sdkVersion=" + NorleNor.getSDKVersion() + "&sdkPlatform=" + Configuration.getSdkPlatform());

            return templateUrl;
        }
        catch (MalformedURLException e)
        {
            CampaignRequest.logger.errorWithThrowable("Impossible to build InApp Template url.", e);
        }
        return null;
    }

    InAppTemplateCampaign getCampaign()
    {
        return this.campaign;
    }
}

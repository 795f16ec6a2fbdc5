/*
 * Builds a POST whose JSON body holds only the API key, under the FAID field.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class FaidRequest extends HttpRequest
{
    FaidRequest(ApiMode mode, URL subUrl)
    {
        super(mode, HTTPMethod.POST, subUrl, buildBody());
    }


    private static RequestBody buildBody()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("FAID", Configuration.getApiKey());
        }
        catch (JSONException e)
        {
        }
        // If the put failed, the exception was ignored and an empty JSON object is sent.
        return new RequestBody(jsonObject);
    }
}

/*
 * Builds a JSON POST that uploads a list of customer attribute values together with app, device
 * and SDK identification. The constructor hands the list to buildBody. buildBody gets the entries
 * array from buildAttributesArray, which converts each attribute with buildAttributeJson. The
 * finished object becomes the request body, sent with a JSON content type. Build errors are logged
 * or printed rather than thrown, so a request is still created even when some fields are missing.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.attribute.Attribute;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AttributesUploadRequest extends HttpRequest
{
    private static final DebugLogger logger = new DebugLogger(AttributesUploadRequest.class);
    AttributesUploadRequest(ApiMode mode, List<Attribute> attributesList, URL url, String sor)
    {
        super(HTTPMethod.POST,url,new RequestHeaders(mode).setContentType("application/json"), new RequestBody(buildBody(attributesList,sor)));

    }

    /**
     * Identification fields are added first and the attributes array last; if a put throws, the
     * fields after it are left out and the partly filled object is still returned.
     */
    private static JSONObject buildBody(List<Attribute> attributesList, String sor)
    {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = buildAttributesArray(attributesList);
        try
        {
            jsonObject.put("sor", sor);
            jsonObject.put("sdk_version", NorleNor.getSDKVersion());
            jsonObject.put("api_key", Configuration.getApiKey());
            jsonObject.put("package_name", Configuration.getPackageName());
            jsonObject.put("sdk", Configuration.getSdkPlatform());
            jsonObject.put("device_id", Configuration.getDeviceId());
            jsonObject.put("customer_attribute_values", jsonArray);
            logger.debug("User attributes to upload "+jsonObject.toString());
        }
        catch (JSONException e)
        {
            logger.errorWithThrowable("Cannot of JSON Object for attributes request", e);
        }
        return jsonObject;
    }

    /**
     * Each attribute is converted on its own, so one that fails to serialise is dropped while the
     * rest are kept; an empty list gives an empty array.
     */
    private static JSONArray buildAttributesArray(List<Attribute> attributesList)
    {
        JSONArray array = new JSONArray();
        for(Attribute attribute : attributesList)
        {
            try
            {
                array.put(buildAttributeJson(attribute));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return array;
    }

    static JSONObject buildAttributeJson(Attribute attribute) throws JSONException
    {
        JSONObject object = new JSONObject();

        object.put("customer_id", attribute.getId());
        object.put("customer_id_type", attribute.getIdType());
        object.put("attribute_key", attribute.getKey());
        // A null raw value is written as JSON null explicitly, because putting a Java null removes
        // the key; otherwise the typed value is sent.
        object.put("attribute_value", attribute.getRawValue()==null ? JSONObject.NULL : attribute.getTypedValue());

        // action_type is present only for attributes that carry an action.
        if (attribute.hasAction())
        {
            object.put("action_type", attribute.getActionName());
        }

        object.put("attribute_date", DateFormatter.format(attribute.getTimestamp()));

        return object;
    }
}

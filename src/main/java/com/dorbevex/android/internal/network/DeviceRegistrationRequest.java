/*
 * Builds a JSON POST that registers a device token together with the device id.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.URL;

import org.json.JSONObject;

class DeviceRegistrationRequest extends HttpRequest
{
    private static final DebugLogger logger = new DebugLogger(DeviceRegistrationRequest.class);

    DeviceRegistrationRequest(ApiMode mode,String gcmToken, URL subUrl)
    {
        super(HTTPMethod.POST,subUrl,new RequestHeaders(mode).setContentType("application/json"), new RequestBody(buildBody(gcmToken)));
    }

    /**
     * Produces {"user_test_device": {"token": ..., "dvId": ...}}. Any exception is logged and the
     * possibly empty object is still returned, so the constructor always receives a body.
     */
    private static JSONObject buildBody(String gcmToken)
    {
        JSONObject json = new JSONObject();
        try
        {
            JSONObject userTestDevice = new JSONObject();
            userTestDevice.put("token", gcmToken);
            userTestDevice.put("dvId", Configuration.getDeviceId());
            json.put("user_test_device", userTestDevice);
        }
        catch (Exception e)
        {
            logger.errorWithThrowable("Problem in creating JSON content for registering device", e);
        }
        return json;
    }
}

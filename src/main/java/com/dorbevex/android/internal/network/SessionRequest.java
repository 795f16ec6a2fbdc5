/*
 * POST request that reports an app session, with device and session details nested under
 * "sessionData" next to the top-level API key. Values come partly from the global Configuration
 * and partly from the Session passed in. When the session has no country code, the configured
 * default is sent instead. A JSONException stops filling at the failing key and is only logged, so
 * the object is sent without sessionData, which is added last.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.logger.Session;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *         Retrieve datas to send session post for FA API server into JSon
 *         format
 *
 */
class SessionRequest extends HttpRequest {

    private static final DebugLogger logger10 = new DebugLogger(SessionRequest.class);


    /**
     * buildSessionPayload is static because it runs inside the super call, before the instance
     * exists.
     */
    SessionRequest(NorleNor.ApiMode apiMode, Session session, URL url) {
        super(apiMode, HTTPMethod.POST, url, new RequestBody(buildSessionPayload(session)));
    }

    private static JSONObject buildSessionPayload(Session session) {
        // Build session data in JSon format
        JSONObject datasJson = new JSONObject();

        try {
            datasJson.put("FAID", Configuration.getApiKey());
            JSONObject datas = new JSONObject();
            // Store configuration informations into JSon Object
            // Into datas JSon
            datas.put("bundleId", Configuration.getPackageName());
            datas.put("deviceId", Configuration.getDeviceId());
            datas.put("deviceType", Configuration.getDeviceType());
            // org.json's put removes the key when given a null value, so session fields that are
            // null are left out of the payload rather than sent as null.
            datas.put("bundleVersion", session.getAppVersion());
            datas.put("sessionTimeout", session.getSessionTimeOut());
            datas.put("deviceModel", Configuration.getDeviceModel());
            datas.put("buildNumber", session.getBuildNumber());
            datas.put("OS", session.getOsVersion());
            datas.put("lang", session.getLanguageCode());
            datas.put("interfaceIdiom", Configuration.getInterfaceIdiom());
            String coutryCode = session.getCountryCode();
            datas.put("countryCode", coutryCode != null ? coutryCode : Configuration.getDefaultCountryCode());
            datas.put("timezone", session.getTimeZoneOffset());
            datas.put("timezoneName", session.getTimeZoneName());
            datas.put("sdkVersion", session.getSdkVersion());
            datas.put("sdkPlatform", Configuration.getSdkPlatform());
            datas.put("MCC", session.getMobileCountryCode()); // mcc
            datas.put("MNC", session.getMobileNetworkCode()); // mnc
            datas.put("jailbroken", Configuration.isDeviceRooted());

            datasJson.put("sessionData", datas);

        } catch (JSONException e) {
            logger10.error(" cannot format configuration to json");
        }
        return datasJson;
    }


}

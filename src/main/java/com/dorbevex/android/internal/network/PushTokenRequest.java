/*
 * POST request that registers a device push token as one flat JSON object holding the configured
 * API key, device id, package name, token and SDK platform. The single pushAccepted flag is copied
 * to the badge, sound and alert fields alike. buildPayload is static because it runs inside the
 * super call; if a put fails, the partly filled object is still sent.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class PushTokenRequest extends HttpRequest {

	private static final DebugLogger logger9 = new DebugLogger(PushTokenRequest.class);

	PushTokenRequest(NorleNor.ApiMode apiMode, String deviceToken, boolean pushAccepted, URL url) {
		super(apiMode, HTTPMethod.POST, url, new RequestBody(buildPayload(deviceToken, pushAccepted)));
	}

	private static JSONObject buildPayload(String deviceToken, boolean pushAccepted) {
		JSONObject datasJson = new JSONObject();

		try {
			datasJson.put("FAID", Configuration.getApiKey());
			datasJson.put("deviceId", Configuration.getDeviceId());
			datasJson.put("bundleId", Configuration.getPackageName());
			datasJson.put("deviceToken", deviceToken);
			datasJson.put("acceptBadge", pushAccepted);
			datasJson.put("acceptSound", pushAccepted);
			datasJson.put("acceptAlert", pushAccepted);
			datasJson.put("sdkPlatform", Configuration.getSdkPlatform());
		} catch (JSONException e) {
			logger9.error(" cannot format configuration JSon");
		}
		return datasJson;
	}
}

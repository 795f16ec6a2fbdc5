/*
 * Builds a JSON POST that uploads pending session logs. buildBody adds app, device and SDK
 * identity, stamps the current time as the request date, and appends a sessions array from
 * buildSessionsArray. Each session becomes its id plus a logs array made from the toJson output of
 * each pending log. Build errors are logged, and the request is still created with whatever was
 * added.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.norlenor.NorleNor.ApiMode;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.logger.Session;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;

import java.net.URL;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubdomainRequest extends HttpRequest
{
    private static final DebugLogger logger = new DebugLogger(SubdomainRequest.class);

    public SubdomainRequest(ApiMode mode, List<Session> sessionList, URL subUrl)
    {
        super(mode, HTTPMethod.POST,subUrl, new RequestBody(buildBody(sessionList)));


    }

    private static JSONObject buildBody(List<Session> sessionList)
    {
        JSONObject json = new JSONObject();
        JSONArray sessionsJson = buildSessionsArray(sessionList);
        try
        {
            json.put("FAID", Configuration.getApiKey());
            json.put("deviceId", Configuration.getDeviceId());
            json.put("sdkPlatform", Configuration.getSdkPlatform());
            json.put("sdkVersion", NorleNor.getSDKVersion());
            // The request date is the moment the body is built, not when the logs were recorded.
            json.put("requestDate", DateFormatter.format(new Date()));
            json.put("packageName",Configuration.getPackageName());
            json.put("sessions",sessionsJson);
        }
        catch (JSONException e)
        {
            logger.errorWithThrowable("Cannot write JSON for Subdomain request", e);
        }
        return json;
    }

    /**
     * There is no error handling here; each log is added exactly as its own toJson returns it.
     */
    private static JSONArray buildLogsArray(List<Log> logList)
    {
        JSONArray array = new JSONArray();
        for(Log log : logList)
        {
            array.put(buildLogJson(log));
        }
        return array;
    }

    /**
     * One entry per session in list order; an empty list gives an empty array.
     */
    static JSONArray buildSessionsArray(List<Session> sessionsList)
    {
        JSONArray array = new JSONArray();
        for (Session session : sessionsList)
        {
            array.put(buildSessionJson(session));
        }
        return array;
    }

    /**
     * If putting the logs fails, the error is logged and the object keeps only sessionId.
     */
    static JSONObject buildSessionJson(Session session)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("sessionId",session.getSessionId());
            json.put("logs",buildLogsArray(session.getPendingLogs()));

        }
        catch (JSONException e)
        {
            logger.errorWithThrowable("Cannot of JSON of FASession", e);
        }

        return json;
    }
    /**
     * The log format is defined entirely by Log.toJson.
     */
    private static JSONObject buildLogJson(Log log)
    {
        return log.toJson();
    }
}

/*
 * Sends the alias web-service requests over HTTPS and wraps the outcome in an AliasHttpResponse.
 * Each public command builds its URL from a format template in commandUrls and an optional JSON
 * body. It then goes either through send, which picks the timeout and may double it, or straight
 * to sendWithTimeout. sendWithTimeout attaches the shared headers and the cookies held in
 * CookieStore, and stores any cookies the server sets. It then turns the status, the body or a
 * network failure into the response. getInstance hands out one shared client, and init must run on
 * it before any command, because context, baseUrl and timeoutProvider stay null until then.
 */
package com.orange.phone.business.alias.api;

import static com.orange.phone.business.alias.api.AliasHttpCommand.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.model.ManagedServices;
import com.orange.phone.business.alias.prefs.AliasCallInfo;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.api.util.AliasNetworkUtils;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.multiservice.MultiserviceHttpClient;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.settings.AppVersion;
import com.orange.phone.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client that talk with Webservice
 */
public class AliasApiClient implements AliasService {

    /**
     * Lazily created by getInstance. It keeps only the application context that init stores, never
     * the context passed to the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static AliasApiClient sharedInstance;

    /**
     * Maps each command to a String.format template. %1$s is the base URL; %2$s and %3$s are path
     * or query parts that the caller passes to buildUrl.
     */
    private static final Map commandUrls;
    /**
     * Raw map of header name to value. It is filled once in the constructor and copied onto every
     * request in sendWithTimeout.
     */
    private final Map headers;
    /**
     * Source of the country calling code that toDialableNumber puts in front of valid numbers.
     */
    private final AbstractContactIdFactory dialingCodeSource;
    /**
     * Null until init runs. A command issued before init fails as soon as send reads
     * timeoutProvider or sendWithTimeout uses the context.
     */
    private Context context;
    /**
     * Supplies the base timeout in milliseconds, which send may double.
     */
    private ApiTimeoutProvider timeoutProvider;
    /**
     * Root inserted as %1$s into every template.
     */
    private String baseUrl;

    static
    {
        Map urls = new HashMap();

        urls.put(AUTH_MOBILE,             "%1$s/unifiedservice/api/v1/mobile-authentication");
        urls.put(VALIDATE_MOBILE_NUMBER,  "%1$s/unifiedservice/api/v1/validate-mobile-number");
        urls.put(CHECK_STATUS,            "%1$s/unifiedservice/api/v1/status?%2$s");
        urls.put(DECLARE_ALIAS_NUMBER,    "%1$s/unifiedservice/api/v1/declare-alias-number");
        urls.put(VALIDATE_ALIAS_NUMBER,   "%1$s/unifiedservice/api/v1/validate-alias-number");
        urls.put(REGISTER_FOR_NOTIFICATION,"%1$s/unifiedservice/api/v1/register-for-notification");
        urls.put(DELETE_ALIAS_NUMBER,     "%1$s/unifiedservice/api/v1/delete-alias-number/%2$s");
        urls.put(PLACE_CALL,              "%1$s/unifiedservice/api/v1/place-call");
        urls.put(GET_CALL_LOG,            "%1$s/unifiedservice/api/v1/call-logs/%2$s?%3$s");

        // Wrapping makes any later put throw UnsupportedOperationException, so the table can only
        // be filled in this block.
        commandUrls = Collections.unmodifiableMap(urls);
    }

    /**
     * Reads the calling-code source and the fixed request headers once. The context is used only
     * for these values and is not kept, so init is still required.
     */
    private AliasApiClient(Context context){
        dialingCodeSource = MccContactIdFactory.getInstance(context);
        headers = new HashMap();

        headers.put("X-DIALLER-APP-INSTALL-ID", MultiserviceSettings.getInstance().getAppId());
        headers.put("X-DIALLER-APP-NAME", "dialler");
        headers.put("X-DIALLER-APP-VERSION", AppVersion.getVersionString(context));
        // The value includes literal double quotes, e.g. "android 12" with the quotes when the
        // release is 12.
        headers.put("X-DIALLER-OS-NAME-VERSION", "\"android " + Build.VERSION.RELEASE + "\"");
    }

    /**
     * Returns the service used for alias calls. When stored retry info exists and is enabled, it
     * first tries getLocalApi. Otherwise, or when that gives null, it lazily creates the shared
     * client and returns it.
     */
    public static AliasService getInstance(Context context)
    {
        final AliasCallInfo retryInfo = AliasManager.getRetryInfo(context);
        if (retryInfo != null && retryInfo.isEnabled())
        {
            final AliasService localApi = getLocalApi(context);
            if (localApi != null)
            {
                return localApi;
            }
        }

        if (sharedInstance == null)
        {
            sharedInstance = new AliasApiClient(context);
        }
        return sharedInstance;
    }

    /**
     * Returns null instead of throwing when the body is not a JSON object, e.g. an array body such
     * as [1,2]. sendWithTimeout takes that null as the cue to try fillFromArray.
     */
    private static JSONObject parseJson(String body)
    {
        JSONObject json;
        try
        {
            json = new JSONObject(body);
        }
        catch (final JSONException e)
        {
            json = null;
        }
        return json;
    }

    /**
     * A valid number gets "+" and the calling code in front: code 33 and a number whose string is
     * 612345678 give +33612345678. An invalid number is returned as its plain string.
     */
    private String toDialableNumber(ContactId number) {
        return number.isValid() ? ("+" + dialingCodeSource.getCallingCode() + number.toString()) : number.toString();
    }

    @Override
    public AliasHttpResponse declareAliasNumber(ContactId number) {
        try {
            final URL url = buildUrl(DECLARE_ALIAS_NUMBER, baseUrl);
            final JSONObject json = new JSONObject();
            // The ContactId is stored as an object; org.json writes its toString() form when the
            // payload is serialized.
            json.put("aliasNumber", number);
            json.put("service", "landline");
            final String message = "declareAliasNumber: URL=" + url + ", data=" + json;

            // Routed through send, so the provider timeout applies and is doubled on a slow
            // network.
            return send(context, DECLARE_ALIAS_NUMBER, url, json);
        } catch (MalformedURLException | JSONException exception) {
            // A bad URL or JSON failure is returned as a response with status 804 carrying the
            // exception, not thrown.
            return new AliasHttpResponse(DECLARE_ALIAS_NUMBER, exception);
        }
    }

    /**
     * Must be called before any command. It keeps the application context rather than the
     * caller's, plus the base URL and timeout source that every request reads.
     */
    @Override
    public void init(Context context, String baseUrl, ApiTimeoutProvider timeoutProvider){
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        this.timeoutProvider = timeoutProvider;
    }

    /**
     * Generate an URL according to the command and its parameters.
     *
     * @param cmd    the command.
     * @param params the parameters to insert into the command.
     * @return the URL of the command.
     */
    private URL buildUrl(AliasHttpCommand cmd, Object... params)
            throws MalformedURLException {

        // An unmapped command throws IllegalArgumentException, which none of the command methods
        // catch.
        String command = (String)commandUrls.get(cmd);
        if (command == null) {
            throw new IllegalArgumentException("No url for command " + cmd);
        }
        // Example: CHECK_STATUS with base B and query q gives B/unifiedservice/api/v1/status?q.
        // Extra params are ignored, while too few raise MissingFormatArgumentException.
        return new URL(String.format(command, params));
    }

    /**
     * Parses a body that is not a JSON object as an array and passes it to the response. A body
     * that is neither leaves the response with only its raw text.
     */
    private void fillFromArray(String body, AliasHttpResponse response)
    {
        try
        {
            final JSONArray array = new JSONArray(body);
            response.handleArray(array);
        }
        catch (final JSONException je)
        {
            // Nothing to do
        }
    }

    /**
     * Copies a numeric reason field from an error body into the response extras. When the field is
     * missing or not numeric, getReasonCode keeps its Bundle default of 0.
     */
    private void fillFromReason(JSONObject json, AliasHttpResponse response)
    {
        if (json.has("reason"))
        {
            try
            {
                response.setReasonCode(json.getInt("reason"));
            }
            catch (final JSONException je)
            {
                // Nothing to do
            }
        }
    }

    private AliasHttpResponse send(Context context, AliasHttpCommand method, URL url, JSONObject json){
        // Base timeout in milliseconds, doubled when AliasNetworkUtils reports a slow network:
        // 15000 becomes 30000.
        int timeout = timeoutProvider.getTimeout();
        if (AliasNetworkUtils.isSlowNetwork(context)) {
            timeout *= 2;
        }
        return sendWithTimeout(context, method, url, json, timeout);
    }

    /**
     * send a HTTP request
     *
     * @param method
     *            the command to send.
     * @param url
     *            the URL to reach.
     * @param json
     *            the request payload.
     * @param apiTimeout
     *            timeout (in ms)
     * @return an {@link AliasHttpResponse} that tells if the request has been successful.
     */
    private AliasHttpResponse sendWithTimeout(Context context, AliasHttpCommand method, URL url, JSONObject json, int apiTimeout) {
        OutputStreamWriter writer = null;
        HttpsURLConnection connection = null;
        AliasHttpResponse response;

        try {

            // With no network connection no request is attempted, and the response carries status
            // 802 with no body.
            if (!NetworkUtils.isNetworkConnected(context))
            {
                response = new AliasHttpResponse(method, 802);
            }
            else
            {
                final String message = "httpRequest cmd=" + method + " url=" + url + ", json=" + json + ", apiTimeout=" + apiTimeout;

                // The cast requires baseUrl to use https. The connection is instrumented for
                // Firebase performance monitoring before it is configured.
                connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // The same value bounds both the connect step and each read.
                connection.setConnectTimeout(apiTimeout);
                connection.setReadTimeout(apiTimeout);

                connection.setDoInput(true);
                connection.setUseCaches(false);

                // The raw map is cast to typed entries; every value was put as a String in the
                // constructor.
                for (final Map.Entry<String, String> header : (Set<Map.Entry<String, String>>) headers.entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }

                // Uses the HTTP verb declared on the command, e.g. DELETE for DELETE_ALIAS_NUMBER.
                connection.setRequestMethod(method.getMethod().name());

                // Cookies
                final CookieStore cookieStore = CookieStore.getInstance(context);
                final List cookies = cookieStore.getCookies();
                // Stored cookies are sent in a single Cookie header, joined with ';' using each
                // cookie's toString().
                if (cookies.size() > 0)
                {
                    final String joinedCookies = TextUtils.join(";", cookies);
                    connection.setRequestProperty("Cookie", joinedCookies);

                    final String msg = "Set cookies='" + joinedCookies + "'";
                }

                // checkStatus and deleteAliasNumber pass null here, so those requests send no body
                // and no Content-Type.
                if (json != null)
                {
                    final String payload = json.toString();
                    // The length is counted in UTF-8 bytes, not characters: a payload of 10
                    // characters that includes one 'é' is 11 bytes.
                    connection.setRequestProperty("Content-Length", payload.getBytes("UTF-8").length + "");

                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    // The body must be written before getResponseCode, which completes the request
                    // and reads the status.
                    writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");

                    writer.write(payload);
                    writer.flush();
                }

                final int statusCode = connection.getResponseCode();
                // Cookies are cleared before the Set-Cookie headers below are read, so any cookies
                // sent with the 403 itself are still kept.
                if (statusCode == 403)
                {
                    // Forbidden: drop the stored cookies
                    cookieStore.removeAll();
                }

                final Map<String, List<String>> headerFields = connection.getHeaderFields();

                // Cookies. Header names are case-insensitive: the JVM's connection keeps the
                // server's spelling (such as "Set-cookie"), where Android's finds any.
                List<String> cookiesList = null;
                // If more than one key matches, the last one seen wins.
                for (final Map.Entry<String, List<String>> field : headerFields.entrySet())
                {
                    if ("Set-Cookie".equalsIgnoreCase(field.getKey()))
                    {
                        cookiesList = field.getValue();
                    }
                }
                if (cookiesList != null)
                {
                    for (final String cookieValue : cookiesList)
                    {
                        final String msg = "Add cookie=" + cookieValue;

                        // Only the first cookie parsed from each header value is stored.
                        final HttpCookie cookie = HttpCookie.parse(cookieValue).get(0);
                        cookieStore.add(null, cookie);
                    }
                }

                final InputStream stream;
                final boolean isError = MultiserviceHttpClient.isErrorStatus(statusCode);
                // Error statuses are read from getErrorStream, because HttpURLConnection's
                // getInputStream throws for 4xx and 5xx codes. getErrorStream may return null,
                // which leaves the body null.
                if (isError)
                {
                    stream = connection.getErrorStream();
                }
                else
                {
                    stream = connection.getInputStream();
                }

                final String responseBody = stream != null ? MultiserviceHttpClient.readStream(stream) : null;
                final String message_stats = "status code " + statusCode + " body=" + responseBody;

                // An empty or missing body keeps only the status.
                if (TextUtils.isEmpty(responseBody))
                {
                    response = new AliasHttpResponse(method, statusCode);
                }
                else
                {
                    final JSONObject responseJson = parseJson(responseBody);
                    response = new AliasHttpResponse(method, statusCode, responseBody, responseJson);
                    // A JSON object body is kept whole, and on error its reason is extracted. On
                    // success, a body that is not an object is tried as an array. An error body
                    // that is not an object keeps only its raw text.
                    if (responseJson != null)
                    {
                        if (isError)
                        {
                            fillFromReason(responseJson, response);
                        }
                    }
                    else if (!isError)
                    {
                        fillFromArray(responseBody, response);
                    }
                }
            }
        } catch (SocketTimeoutException ste){
            final String msg = "SocketTimeoutException occurred cmd=" + method + " url=" + url + " timeout(sec)=" + (apiTimeout / 1000);
            response = new AliasHttpResponse(method, 803);
        } catch (IOException ioe) {
            final String msg = "IOException occurred cmd=" + method + " url=" + url;
            response = new AliasHttpResponse(method, 807);
        }
        finally
        {
            // Runs on every path, including timeouts: the writer is closed quietly and the
            // connection is released.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (final IOException e)
                {
                    // Nothing to do
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Uses the caller's timeout exactly, with no slow-network doubling, unlike the commands that
     * go through send.
     */
    @Override
    public AliasHttpResponse authenticateMobile(ContactId number, String langCode, int timeout) {
        try {
            final URL url = buildUrl(AUTH_MOBILE, baseUrl);
            final JSONObject json = new JSONObject();
            json.put("userNumber", number);
            json.put("lang", langCode);
            final String message = "authenticateMobile: URL=" + url + ", timeout=" + timeout + ", data=" + json;

            return sendWithTimeout(context, AUTH_MOBILE, url, json, timeout);
        } catch (MalformedURLException | JSONException exception) {
            return new AliasHttpResponse(AUTH_MOBILE, exception);
        }
    }

    @Override
    public AliasHttpResponse validateMobileNumber(String code) {
        try {
            final URL url = buildUrl(VALIDATE_MOBILE_NUMBER, baseUrl);
            final JSONObject json = new JSONObject();
            json.put("otpCode", code);
            final JSONArray jsonArray = new JSONArray();
            // Sends managedServices as a one-element array holding the enum name landline.
            jsonArray.put(ManagedServices.landline.name());
            json.put("managedServices", jsonArray);
            final String message = "validateMobileNumber: URL='" + url + " data=" + json;

            return send(context, VALIDATE_MOBILE_NUMBER, url, json);
        } catch (IOException | JSONException exception) {
            return new AliasHttpResponse(VALIDATE_MOBILE_NUMBER, exception);
        }
    }

    @Override
    public AliasHttpResponse checkStatus() {
        try {
            final Map<String, Object> params = new HashMap<>();
            params.put("managedServices", "landline");
            // A GET whose only input is the query string built from managedServices=landline,
            // passed as %2$s.
            final URL url = buildUrl(CHECK_STATUS, baseUrl, AliasErrorReporter.buildQueryString(params));
            final String message = "checkStatus: URL='" + url;

            return send(context, CHECK_STATUS, url, null);
        } catch (UnsupportedEncodingException | MalformedURLException exception) {
            return new AliasHttpResponse(CHECK_STATUS, exception);
        }
    }

    @Override
    public AliasHttpResponse validateAliasNumber(ContactId number, String code) {
        try {
            final URL url = buildUrl(VALIDATE_ALIAS_NUMBER, baseUrl);
            final JSONObject json = new JSONObject();
            json.put("aliasNumber", number);
            json.put("pinCode", code);
            final String message = "validateAliasNumber: URL=" + url + ", data=" + json;

            return send(context, VALIDATE_ALIAS_NUMBER, url, json);
        } catch (MalformedURLException | JSONException exception) {
            return new AliasHttpResponse(VALIDATE_ALIAS_NUMBER, exception);
        }
    }

    @Override
    public AliasHttpResponse registerForNotification(String applicationId, String platform, String pushToken) {
        try {
            final URL url = buildUrl(REGISTER_FOR_NOTIFICATION, baseUrl);
            final JSONObject json = new JSONObject();
            json.put("applicationId", applicationId);
            json.put("platform", platform);
            json.put("token", pushToken);
            json.put("active", true);
            final String message = "registerForNotification: URL='" + url + " data=" + json;

            return send(context, REGISTER_FOR_NOTIFICATION, url, json);
        } catch (IOException | JSONException exception) {
            return new AliasHttpResponse(REGISTER_FOR_NOTIFICATION, exception);
        }
    }

    @Override
    public AliasHttpResponse deleteAliasNumber(ContactId number) {
        try {
            // The path segment is the dialable number without its first character, which for a
            // valid number is the '+': +33612345678 becomes 33612345678.
            final URL url = buildUrl(DELETE_ALIAS_NUMBER, baseUrl, toDialableNumber(number).substring(1));
            final String message = "deleteAliasNumber: URL=" + url;
            return send(context, DELETE_ALIAS_NUMBER, url, null);
        } catch (MalformedURLException exception) {
            return new AliasHttpResponse(DELETE_ALIAS_NUMBER, exception);
        }
    }

    @Override
    public AliasHttpResponse placeCall(ContactId aliasNumberId, ContactId calledNumberId, int timeout) {
        try {
            final URL url = buildUrl(PLACE_CALL, baseUrl);
            final JSONObject json = new JSONObject();
            json.put("aliasNumber", aliasNumberId);
            json.put("calledNumber", calledNumberId);
            final String message = "placeCall: URL=" + url;

            // A timeout of -1 selects the provider timeout with slow-network doubling; any other
            // value is used directly, in milliseconds.
            return (timeout == -1) ? send(context, PLACE_CALL, url, json) : sendWithTimeout(context, PLACE_CALL, url, json, timeout);
        } catch (IOException | JSONException exception) {
            return new AliasHttpResponse(PLACE_CALL, exception);
        }
    }

    /**
     * Always returns null, so getInstance falls through to the shared client.
     */
    private static AliasService getLocalApi(Context context) {
        return null;
    }
}

/*
 * Builds a JSON command for the Multiservice backend, posts it over HTTPS and always returns a
 * BackendResponse. sendRequest first checks the SIM's carrier name, SIM MCC/MNC and network
 * operator; an empty one yields its own negative code, -2, -4 or -5, and no request is made. The
 * body is assembled by hand from the command, the option map, a timestamp and fields describing
 * the device, app and SIM. post then sends it, reads the reply or error stream and parses it as
 * JSON, mapping failures to negative codes instead of throwing.
 */
package com.orange.phone.multiservice;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.orange.phone.settings.AppVersion;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.util.SimInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An http client for calling Multiservice endpoints.
 *
 */
public final class MultiserviceHttpClient {

    public static BackendResponse sendRequest(Context context, String command, SimInfo simInfo,
                                              HashMap option) {
        final String carrierName = simInfo.getCarrierName();
        final String simMccMnc = simInfo.getMccMnc();
        final String networkOperator = simInfo.getNetworkOperator();
        if (TextUtils.isEmpty(carrierName)) {
            return new BackendResponse(command, -2);
        }
        if (TextUtils.isEmpty(simMccMnc)) {
            return new BackendResponse(command, -4);
        }
        if (TextUtils.isEmpty(networkOperator)) {
            return new BackendResponse(command, -5);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{\"cmd\":\"");
        sb.append(command);
        sb.append("\",");
        // Values are not escaped. Strings starting with '[' are inserted raw as JSON arrays, other
        // strings are quoted, and non-strings use their string form. Each entry ends with a comma
        // because the fixed fields always follow.
        for (Map.Entry entry : (Set<Map.Entry>) option.entrySet()) {
            final String key = (String) entry.getKey();
            final Object value = entry.getValue();
            if (value instanceof String) {
                String strValue = (String) value;

                if (!TextUtils.isEmpty(strValue) && (strValue.startsWith("[")))
                    sb.append("\"").append(key).append("\":").append(strValue).append(",");
                else
                    sb.append("\"").append(key).append("\":").append("\"").append(strValue).append("\",");
            } else
                sb.append("\"").append(key).append("\":").append(value).append(", ");
        }

        // A timestamp supplied by the caller wins; otherwise the current time in milliseconds is
        // added.
        if (!option.containsKey("timestamp")) {
            sb.append("\"timestamp\":").append(System.currentTimeMillis()).append(",");
        }

        final MultiserviceSettings serviceSettings = MultiserviceSettings.getInstance();
        // The token is the password paired with the configured server address; the final field
        // closes the object.
        sb.append("\"token\":\"").append(selectEndpoint(serviceSettings)).append("\",")
                .append("\"simId\":\"").append(carrierName).append("\",")
                .append("\"simMccMnc\":\"").append(simMccMnc).append("\",")
                .append("\"networkMccMnc\":\"").append(networkOperator).append("\",")
                .append("\"appInstallId\":\"").append(serviceSettings.getAppId()).append("\",")
                .append("\"appName\":\"dialler\",")
                .append("\"appVersion\":\"").append(AppVersion.getVersionString(context)).append("\",")
                .append("\"osNameVersion\":\"android ").append(Build.VERSION.RELEASE).append("\"}");

        String endpoint = serviceSettings.getUrlPrefix() + serviceSettings.getServerAddress() + "/api";
        return post(endpoint, sb.toString(), command);
    }

    private static BackendResponse post(String urlString, String dataString, String command) {
        OutputStreamWriter wr = null;
        HttpsURLConnection conn = null;

        BackendResponse response;
        try {
            URL url = new URL(urlString);
            String msg = "post() : URL = " + url + ", data = " + dataString;
            // The connection is wrapped by Firebase Performance for network monitoring and then
            // cast to HTTPS.
            conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestMethod("POST");
            // The length counts UTF-8 bytes rather than characters, to match the writer's encoding
            // below.
            conn.setRequestProperty("Content-Length", "" + dataString.getBytes("UTF-8").length);

            final DialerTimers timers = DialerTimers.getInstance();
            // The same server timeout bounds both connecting and reading.
            conn.setConnectTimeout(timers.getServerTimeout());
            conn.setReadTimeout(timers.getServerTimeout());
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");

            wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            wr.write(dataString);
            wr.flush();

            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so server error bodies are
            // parsed like normal replies and keep their status.
            InputStream stream = isErrorStatus(status) ? conn.getErrorStream() : conn.getInputStream();
            msg = "post() : status code " + status;

            String inputData = stream != null ? readStream(stream) : null;

            // An empty or absent body gives -9; a body that is not a JSON object raises
            // JSONException and gives -10.
            if (!TextUtils.isEmpty(inputData)) {
                JSONObject jData = new JSONObject(inputData);
                response = new BackendResponse(command, status, inputData, jData);
            } else {
                response = new BackendResponse(command, -9);
            }

        } catch (SocketTimeoutException t) {
            // This is caught before the broader IOException, so timeouts get their own code, -6;
            // other I/O failures give -8.
            response = new BackendResponse(command, -6);
        } catch (IOException e) {
            response = new BackendResponse(command, -8);
        } catch (JSONException e) {
            response = new BackendResponse(command, -10);
        } finally {
            // The writer and the connection are released on every path; an error while closing the
            // writer is ignored.
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) conn.disconnect();
        }

        return response;
    }

    /**
     * Lines are joined without separators, so line breaks in the body are dropped; decoding uses
     * the default charset.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }
    }

    /**
     * Finds the configured address in the host list and returns the password at the same index, or
     * index 0 if there is no match; with hosts [a, b] and address b, this gives passwords[1].
     */
    private static String selectEndpoint(MultiserviceSettings settings) {
        final String[] serverHosts = settings.getServerHosts();
        int hostIndex = 0;
        final String endpoint = settings.getServerAddress();
        for (int i = 0; i < serverHosts.length; i++) {
            if (serverHosts[i].equals(endpoint)) {
                hostIndex = i;
                break;
            }
        }
        final String[] passwords = settings.getServerPasswords();
        return passwords[hostIndex];
    }

    /**
     * Any status from 400 up, including 5xx, counts as an error.
     */
    public static boolean isErrorStatus(int status) {
        return status >= 400;
    }
}

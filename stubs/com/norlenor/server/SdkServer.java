package com.norlenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the marketing SDK's backend (com.norlenor / com.dorbevex), a marketing service
 * that is not rebuilt here. It listens on loopback only and answers the SDK's requests so that
 * they complete: it takes deployments, sessions, logs, user attributes, push tokens, GDPR
 * requests, heap-dump chunks and test-device registrations, keeping each request it received;
 * it serves the campaigns, data wallet policy and template archives put into it.
 * <p>
 * The SDK builds its hosts under its domain setting (auth.DOMAIN, TOKEN.DOMAIN, sor-TOKEN.DOMAIN,
 * api.DOMAIN). start() makes this JVM's plain HTTP go through the server as its proxy (the
 * http.proxyHost and http.proxyPort system properties); the server answers the requests for
 * DOMAIN and its subdomains and refuses other hosts. The SDK is pointed at it through its own
 * settings, before it starts: "dorbevex_preferences" com.dorbevex.prefs.key_protocol = "http" and
 * com.dorbevex.prefs.key_domain = DOMAIN.
 */
public class SdkServer {

    /**
     * The domain that the server answers for, the value of the SDK's domain setting.
     */
    public static final String DOMAIN = "sdk-server.test";

    private final HttpServer server;
    private final Map<String, List<Request>> received = new HashMap<>();
    private final Map<String, JSONObject> campaigns = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> serviceDomains = new HashMap<>();
    private JSONObject policy;
    private String countryCode;
    private boolean wantsHeapDump;

    /**
     * A request as the server received it.
     */
    public static final class Request {
        public final String method;
        public final URI uri;
        public final byte[] body;

        Request(String method, URI uri, byte[] body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        public JSONObject json() {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * The value of a query parameter, or null.
         */
        public String query(String name) {
            String query = uri.getRawQuery();
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return pair.substring(equals + 1);
                }
            }
            return null;
        }
    }

    private SdkServer(HttpServer server) {
        this.server = server;
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Starts a server on a free loopback port and makes it this JVM's HTTP proxy.
     */
    public static SdkServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SdkServer sdkServer = new SdkServer(httpServer);
        httpServer.start();
        System.setProperty("http.proxyHost", httpServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(httpServer.getAddress().getPort()));
        return sdkServer;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://" + DOMAIN;
    }

    //region What the server serves

    /**
     * Adds or replaces a campaign, as the campaigns request returns it (identifier, type, name,
     * dates, contents, triggers_conf).
     */
    public synchronized void putCampaign(JSONObject campaign) throws JSONException {
        campaigns.put(campaign.getString("identifier"), campaign);
    }

    public synchronized void removeCampaign(String identifier) {
        campaigns.remove(identifier);
    }

    /**
     * Serves the file (an in-app template archive) at the path; the campaign names it by URL.
     */
    public synchronized String putFile(String path, byte[] content) {
        files.put(path, content);
        return getBaseUrl() + path;
    }

    public synchronized void setPolicy(JSONObject policy) {
        this.policy = policy;
    }

    /**
     * Country code the deployment answer gives the device.
     */
    public synchronized void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public synchronized void setWantsHeapDump(boolean wantsHeapDump) {
        this.wantsHeapDump = wantsHeapDump;
    }

    //endregion

    /**
     * The requests received on the path, oldest first.
     */
    public synchronized List<Request> received(String path) {
        List<Request> requests = received.get(path);
        return requests == null ? Collections.<Request>emptyList() : new ArrayList<>(requests);
    }

    /**
     * The paths requested so far.
     */
    public synchronized Set<String> paths() {
        return new TreeSet<>(received.keySet());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(), readAll(exchange.getRequestBody()));
        String path = request.uri.getPath();
        String host = request.uri.getHost();
        if (host != null && !host.equals(DOMAIN) && !host.endsWith("." + DOMAIN)) {
            send(exchange, 502, "text/plain", ("No route to " + host).getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            List<Request> requests = received.get(path);
            if (requests == null) {
                requests = new ArrayList<>();
                received.put(path, requests);
            }
            requests.add(request);
        }
        try {
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
            } else {
                JSONObject answer = answer(path, request);
                if (answer == null) {
                    send(exchange, 404, "application/json", "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String path, Request request) throws JSONException {
        JSONObject answer = new JSONObject().put("success", true);
        switch (path) {
            case "/api/deployment": {
                JSONObject body = request.json();
                String apiKey = body != null ? body.optString("FAID") : "";
                String serviceDomain = serviceDomains.get(apiKey);
                if (serviceDomain == null) {
                    serviceDomain = "sdk-" + Integer.toHexString(apiKey.hashCode());
                    serviceDomains.put(apiKey, serviceDomain);
                }
                return answer.put("result", new JSONObject()
                        .put("countryCode", countryCode != null ? countryCode : "")
                        .put("service_domain", serviceDomain));
            }
            case "/api/sessionId":
                return answer.put("result", new JSONObject().put("sessionId", UUID.randomUUID().toString()));
            case "/api/campaigns": {
                JSONObject result = new JSONObject();
                for (Map.Entry<String, JSONObject> campaign : campaigns.entrySet()) {
                    result.put(campaign.getKey(), campaign.getValue());
                }
                return answer.put("result", result);
            }
            case "/api/data_wallet/policy":
                if (policy == null) {
                    return answer.put("success", false);
                }
                return answer.put("result", policy);
            case "/api/heapdump":
                if ("GET".equals(request.method)) {
                    List<String> chunks = new ArrayList<>();
                    for (Request previous : received.get(path)) {
                        if ("PUT".equals(previous.method)) {
                            chunks.add(previous.query("filename"));
                        }
                    }
                    return answer.put("send_file", wantsHeapDump).put("uploaded_chunks", new org.json.JSONArray(chunks));
                }
                return answer;
            case "/api/logs":
            case "/api/attribute_values":
            case "/api/notification":
            case "/api/gdpr/collect":
            case "/api/gdpr/erasure":
            case "/api/user_test_devices/register_device_id":
                return answer;
            default:
                return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * At start the data file is read once into maps keyed by key(), the E.164 form in the given
 * region, so a directory or premium number matches however the app writes it, while prefixes stay
 * as written and are compared against that form. handleApi takes only POST, answers 401 without a
 * non-empty token and appInstallId, and logs the command. It then dispatches on "cmd" inside the
 * synchronized answer method, with 400 for an unknown command or a JSON error. Spam reports keep
 * one type per install and number, so an install's later report replaces its earlier vote. Spam
 * status, the top list and the quality counts are all recomputed from that map on each request,
 * and incoming look-ups of spam numbers are recorded for the counts. Images are read only from the
 * data file's images folder, with 404 for a missing file or one outside it, and the keytool
 * keystore is static, shared by every server started in the JVM.
 */
package com.orange.phone.multiservice.server;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.phone.server.ServerTrust;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the number-information (multiservice) server, which cannot be had. It listens over
 * HTTPS on loopback at "/api" and answers the commands that com.orange.phone.multiservice
 * .MultiserviceHttpClient posts, as the app's parsers read them:
 * <ul>
 * <li>addSpamReport keeps the report of each app install on a number (isSpam true with its
 * spamType SCAM, TELEMARKETING or ACCEPTABLE; isSpam false withdraws it);</li>
 * <li>getSpamStatus answers each number, keyed as sent, from the reports kept: the votes
 * (SCAM and TELEMARKETING are positive, ACCEPTABLE negative), the share of each type, the main
 * type and whether the number is spam (more positive than negative votes);</li>
 * <li>getSpamTopList answers the reported numbers, most reported first, with their main type;</li>
 * <li>addEndOfCallReport keeps the end-of-call report of each call as sent (getEndOfCallReports
 * reads them);</li>
 * <li>getAntiSpamQualityIndicator counts the reporting installs, the spam numbers, and the spam
 * numbers and installs seen in incoming-call look-ups;</li>
 * <li>getTerminalConfig answers the "config" of the data file: its ttl, the time the server read
 * it, the services it lists with their details, an Orange profile when the SIM's MCC/MNC is one
 * of its "orangeNetworks", and an update state from the app's version: 1 (optional) below its
 * "latestVersion", 2 (mandatory) below its "minVersion";</li>
 * <li>getPremiumNumbersInfo and getNormCallerInfo look the numbers up in the data file given at
 * start (see below); a number it does not hold is answered as not premium, or as not found in the
 * directory.</li>
 * </ul>
 * Numbers are matched in international form, read in the server's own region. Provider logos and
 * proxied images are served from the "images" folder beside the data file ("/images/NAME",
 * "/proxy/URL" by the URL's last segment).
 * <p>
 * Data file (JSON): {"directory": {"provider": {"name", "logoUrl"}, "entries": [{"number", "name",
 * "category", "normCategory", "type" (business or person), "street", "zipcode", "city",
 * "smallImage", "mediumImage"}]}, "premium": [{"number" or "prefix", "tariff", "tariffColor",
 * "category", "type", "editor", "currency", "incrementCost", "operatorCallCharged", "perMinute":
 * [[slice, price], ...], "fixedFee": [[slice, price], ...]}], "config": {"ttl" (ms),
 * "services": {"NAME": {details}}, "orangeNetworks": ["MCCMNC"], "latestVersion", "minVersion"}}; a "prefix" entry covers every
 * number whose international form starts with it, the longest prefix winning.
 * <p>
 * The app reaches it through its own server-address setting: "ServerAddress" in the
 * "TheDialler" preferences of MultiserviceSettings, set to getAddress() (the app adds
 * "https://" and "/api"). The certificate is made for 127.0.0.1 at start by the JDK's keytool;
 * trustCertificate adds it to the one trust of this JVM's HTTPS connections (ServerTrust).
 */
public class NumberInfoServer {

    private static final String[] SPAM_TYPES = {"SCAM", "TELEMARKETING", "ACCEPTABLE"};
    private static final int TOP_LIST_SIZE = 500;
    private static final char[] STORE_PASSWORD = "number-info-server".toCharArray();

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final String region;
    private final Path dataFolder;
    private final JSONObject directoryProvider;
    private final Map<String, JSONObject> directory = new HashMap<>();
    private final Map<String, JSONObject> premiumNumbers = new HashMap<>();
    private final Map<String, JSONObject> premiumPrefixes = new HashMap<>();
    private final JSONObject terminalConfig;
    private final long configTs = System.currentTimeMillis();

    /** Reports kept: number, then app install, then the reported type. */
    private final Map<String, Map<String, String>> reports = new LinkedHashMap<>();
    /** Each reported number as the app last sent it. */
    private final Map<String, String> sentForms = new HashMap<>();
    /** Spam numbers looked up for incoming calls, with the installs that looked them up. */
    private final Map<String, Set<String>> incomingSpamLookups = new HashMap<>();
    /** End-of-call reports kept, in the order received. */
    private final List<JSONObject> endOfCallReports = new ArrayList<>();
    /** Each request received, in order: the command's JSON, or the image's path. */
    private final List<String> received = new ArrayList<>();

    /** Made once per JVM: each run of keytool starts a JVM of its own. */
    private static KeyStore madeKeyStore;

    private final SSLContext sslContext;
    private final Certificate certificate;
    private final HttpsServer server;

    private NumberInfoServer(String region, Path dataFile) throws IOException, GeneralSecurityException, JSONException {
        this.region = region;
        this.dataFolder = dataFile.toAbsolutePath().getParent();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        JSONObject directoryData = data.optJSONObject("directory");
        directoryProvider = directoryData != null && directoryData.has("provider")
                ? directoryData.getJSONObject("provider") : new JSONObject();
        JSONArray entries = directoryData != null ? directoryData.optJSONArray("entries") : null;
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            directory.put(key(entry.getString("number")), entry);
        }
        terminalConfig = data.has("config") ? data.getJSONObject("config") : new JSONObject();
        JSONArray premium = data.optJSONArray("premium");
        for (int i = 0; premium != null && i < premium.length(); i++) {
            JSONObject entry = premium.getJSONObject(i);
            if (entry.has("prefix")) {
                premiumPrefixes.put(entry.getString("prefix"), entry);
            } else {
                premiumNumbers.put(key(entry.getString("number")), entry);
            }
        }

        if (madeKeyStore == null) {
            madeKeyStore = createKeyStore();
        }
        KeyStore keyStore = madeKeyStore;
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        certificate = keyStore.getCertificate("number-info-server");
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, new SecureRandom());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api", this::handleApi);
        server.createContext("/images/", this::handleImage);
        server.createContext("/proxy/", this::handleImage);
    }

    /**
     * Starts a server with no report kept yet, reading numbers in the given region (such as "FR")
     * and looking premium numbers and the directory up in the given data file.
     */
    public static NumberInfoServer start(String region, Path dataFile) throws IOException, GeneralSecurityException, JSONException {
        NumberInfoServer numberInfoServer = new NumberInfoServer(region, dataFile);
        numberInfoServer.server.start();
        return numberInfoServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The value of the app's server-address setting.
     */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Makes the HTTPS connections of this JVM trust this server's certificate, beside those of the
     * other server stand-ins already trusted (ServerTrust).
     */
    public void trustCertificate() {
        ServerTrust.add("number-info-server", certificate);
    }

    /**
     * The end-of-call reports received so far, each the request as the app sent it.
     */
    public synchronized List<JSONObject> getEndOfCallReports() {
        return new ArrayList<>(endOfCallReports);
    }

    /**
     * The requests received so far, in order: each command as the app posted it, each image path.
     */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                answer = error("POST only");
            } else {
                JSONObject request = readJson(exchange.getRequestBody());
                synchronized (this) {
                    received.add(request.toString());
                }
                if (request.optString("token").isEmpty() || request.optString("appInstallId").isEmpty()) {
                    status = 401;
                    answer = error("No token or app install id");
                } else {
                    answer = answer(request);
                    if (answer == null) {
                        status = 400;
                        answer = error("Unknown command " + request.optString("cmd"));
                    }
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = errorOrNull(e.getMessage());
        }
        send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        String installId = request.getString("appInstallId");
        switch (request.optString("cmd")) {
            case "addSpamReport":
                return addSpamReport(installId, request);
            case "getSpamStatus":
                return getSpamStatus(installId, request);
            case "addEndOfCallReport":
                return addEndOfCallReport(request);
            case "getSpamTopList":
                return getSpamTopList();
            case "getAntiSpamQualityIndicator":
                return getQualityIndicator();
            case "getTerminalConfig":
                return getTerminalConfig(request);
            case "getPremiumNumbersInfo":
                return getPremiumNumbersInfo(request);
            case "getNormCallerInfo":
                return getCallerInfo(request);
            default:
                return null;
        }
    }

    private JSONObject addSpamReport(String installId, JSONObject request) throws JSONException {
        String spammer = request.getString("spammer");
        String key = key(spammer);
        if (key.isEmpty()) {
            return error("No number");
        }
        Map<String, String> numberReports = reports.get(key);
        if (request.getBoolean("isSpam")) {
            String spamType = request.optString("spamType");
            if (indexOf(spamType) < 0) {
                return error("Unknown spam type " + spamType);
            }
            if (numberReports == null) {
                numberReports = new HashMap<>();
                reports.put(key, numberReports);
            }
            numberReports.put(installId, spamType);
            sentForms.put(key, spammer);
        } else if (numberReports != null) {
            numberReports.remove(installId);
            if (numberReports.isEmpty()) {
                reports.remove(key);
            }
        }
        return ok();
    }

    private JSONObject addEndOfCallReport(JSONObject request) throws JSONException {
        endOfCallReports.add(request);
        return ok();
    }

    private JSONObject getSpamStatus(String installId, JSONObject request) throws JSONException {
        JSONArray numbers = request.getJSONArray("numbers");
        boolean incoming = request.optBoolean("isIncoming", false);
        JSONObject result = new JSONObject();
        for (int i = 0; i < numbers.length(); i++) {
            String number = numbers.getString(i);
            String key = key(number);
            int[] votes = votes(key);
            JSONObject status = new JSONObject();
            int positive = votes[0] + votes[1];
            int negative = votes[2];
            boolean isSpam = positive > negative;
            status.put("isSpam", String.valueOf(isSpam));
            status.put("positive", positive);
            status.put("negative", negative);
            // These votes come from other reporting channels, which this server does not have.
            status.put("positive33700", 0);
            status.put("positiveTopappelant", 0);
            status.put("positiveStopsecret", 0);
            status.put("mainSpamType", mainType(votes));
            JSONArray repartition = new JSONArray();
            int total = positive + negative;
            for (int type = 0; total > 0 && type < SPAM_TYPES.length; type++) {
                JSONObject category = new JSONObject();
                category.put("category", SPAM_TYPES[type]);
                category.put("ratio", (double) votes[type] / total);
                repartition.put(category);
            }
            status.put("spamTypesRepartition", repartition);
            result.put(number, status);
            if (incoming && isSpam) {
                Set<String> installs = incomingSpamLookups.get(key);
                if (installs == null) {
                    installs = new HashSet<>();
                    incomingSpamLookups.put(key, installs);
                }
                installs.add(installId);
            }
        }
        return ok().put("result", result);
    }

    private JSONObject getSpamTopList() throws JSONException {
        List<String> numbers = new ArrayList<>(reports.keySet());
        numbers.sort((first, second) -> Integer.compare(total(votes(second)), total(votes(first))));
        JSONArray result = new JSONArray();
        for (String key : numbers.subList(0, Math.min(TOP_LIST_SIZE, numbers.size()))) {
            JSONObject entry = new JSONObject();
            entry.put("number", sentForms.get(key));
            entry.put("mainSpamType", mainType(votes(key)));
            result.put(entry);
        }
        return ok().put("result", result);
    }

    private JSONObject getQualityIndicator() throws JSONException {
        Set<String> reportingInstalls = new HashSet<>();
        int reportedSpammers = 0;
        for (Map.Entry<String, Map<String, String>> entry : reports.entrySet()) {
            reportingInstalls.addAll(entry.getValue().keySet());
            int[] votes = votes(entry.getKey());
            if (votes[0] + votes[1] > votes[2]) {
                reportedSpammers++;
            }
        }
        Set<String> spammedInstalls = new HashSet<>();
        for (Set<String> installs : incomingSpamLookups.values()) {
            spammedInstalls.addAll(installs);
        }
        JSONObject result = new JSONObject();
        result.put("nbDistinctSpammedUsers", spammedInstalls.size());
        result.put("nbDistinctCallingSpammer", incomingSpamLookups.size());
        result.put("nbDistinctReportingUsers", reportingInstalls.size());
        result.put("nbDistinctReportedSpammer", reportedSpammers);
        return ok().put("result", result);
    }

    private JSONObject getTerminalConfig(JSONObject request) throws JSONException {
        JSONObject services = terminalConfig.has("services") ? terminalConfig.getJSONObject("services") : new JSONObject();
        JSONArray activated = new JSONArray();
        for (Iterator<String> names = services.keys(); names.hasNext(); ) {
            activated.put(names.next());
        }
        JSONArray orangeNetworks = terminalConfig.has("orangeNetworks") ? terminalConfig.getJSONArray("orangeNetworks") : new JSONArray();
        boolean orange = false;
        for (int i = 0; i < orangeNetworks.length(); i++) {
            orange |= orangeNetworks.getString(i).equals(request.getString("simMccMnc"));
        }
        String version = request.getString("appVersion");
        String latest = terminalConfig.optString("latestVersion", version);
        int updateState = 0;
        if (compareVersions(version, latest) < 0) {
            updateState = compareVersions(version, terminalConfig.optString("minVersion", version)) < 0 ? 2 : 1;
        }
        JSONObject result = new JSONObject();
        result.put("ttl", terminalConfig.optLong("ttl", 24 * 60 * 60 * 1000L));
        result.put("configTs", configTs);
        result.put("profile", new JSONObject().put("orange", orange));
        result.put("updateState", updateState);
        result.put("updateVersion", latest);
        result.put("activatedServices", activated);
        result.put("service", services);
        return ok().put("result", result);
    }

    /** Compares dotted versions number by number ("1.0.9" before "1.0.10"); a part that is not a number counts as 0. */
    private static int compareVersions(String first, String second) {
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = Integer.compare(versionPart(a, i), versionPart(b, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private JSONObject getPremiumNumbersInfo(JSONObject request) throws JSONException {
        JSONArray numbers = request.getJSONArray("numbers");
        JSONObject result = new JSONObject();
        for (int i = 0; i < numbers.length(); i++) {
            String number = numbers.getString(i);
            JSONObject entry = findPremium(key(number));
            JSONObject info = new JSONObject();
            if (entry != null) {
                for (String field : new String[]{"tariff", "tariffColor", "category", "type", "editor", "currency"}) {
                    if (entry.has(field)) {
                        info.put(field, entry.getString(field));
                    }
                }
                info.put("incrementCost", entry.optInt("incrementCost"));
                info.put("operatorCallCharged", entry.optDouble("operatorCallCharged", 0.0));
                if (entry.has("perMinute")) {
                    info.put("servicePrice", slices(entry.getJSONArray("perMinute")));
                }
                if (entry.has("fixedFee")) {
                    info.put("serviceFixedfee", slices(entry.getJSONArray("fixedFee")));
                }
            }
            result.put(number, info);
        }
        return ok().put("result", result);
    }

    private JSONObject getCallerInfo(JSONObject request) throws JSONException {
        JSONObject entry = directory.get(key(request.getString("number")));
        JSONObject result = new JSONObject();
        result.put("provider", new JSONObject(directoryProvider.toString()));
        if (entry != null) {
            result.put("name", entry.getString("name"));
            result.put("category", entry.optString("category"));
            result.put("normCategory", entry.optString("normCategory"));
            result.put("type", entry.optString("type"));
            JSONObject address = new JSONObject();
            address.put("street", entry.optString("street"));
            address.put("zipcode", entry.optString("zipcode"));
            address.put("city", entry.optString("city"));
            result.put("address", address);
            if (entry.has("smallImage") || entry.has("mediumImage")) {
                JSONObject images = new JSONObject();
                images.put("small", entry.optString("smallImage"));
                images.put("medium", entry.optString("mediumImage"));
                result.put("profileImageUrl", images);
            }
        }
        return ok().put("result", result);
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String name = path.substring(path.lastIndexOf('/') + 1);
        synchronized (this) {
            received.add(path);
        }
        Path file = dataFolder.resolve("images").resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(dataFolder.resolve("images")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
        }
    }

    private JSONObject findPremium(String key) {
        JSONObject entry = premiumNumbers.get(key);
        String longest = null;
        for (String prefix : premiumPrefixes.keySet()) {
            if (entry == null && key.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) {
                longest = prefix;
            }
        }
        return entry != null ? entry : (longest != null ? premiumPrefixes.get(longest) : null);
    }

    /** Votes of a number per type, in the order of SPAM_TYPES. */
    private int[] votes(String key) {
        int[] votes = new int[SPAM_TYPES.length];
        Map<String, String> numberReports = reports.get(key);
        if (numberReports != null) {
            for (String spamType : numberReports.values()) {
                votes[indexOf(spamType)]++;
            }
        }
        return votes;
    }

    private static int total(int[] votes) {
        return votes[0] + votes[1] + votes[2];
    }

    /** The most voted type, the first in SPAM_TYPES on a tie; NO_RESULT without votes. */
    private static String mainType(int[] votes) {
        int main = -1;
        for (int type = 0; type < votes.length; type++) {
            if (votes[type] > 0 && (main < 0 || votes[type] > votes[main])) {
                main = type;
            }
        }
        return main < 0 ? "NO_RESULT" : SPAM_TYPES[main];
    }

    private static int indexOf(String spamType) {
        for (int type = 0; type < SPAM_TYPES.length; type++) {
            if (SPAM_TYPES[type].equals(spamType)) {
                return type;
            }
        }
        return -1;
    }

    private static JSONObject slices(JSONArray pairs) throws JSONException {
        JSONArray slice = new JSONArray();
        JSONArray price = new JSONArray();
        for (int i = 0; i < pairs.length(); i++) {
            slice.put(pairs.getJSONArray(i).getInt(0));
            price.put(pairs.getJSONArray(i).getDouble(1));
        }
        return new JSONObject().put("slice", slice).put("price", price);
    }

    /** A number in international form, read in the server's region; its dialable characters when it can't be read. */
    private String key(String number) {
        try {
            return phoneUtil.format(phoneUtil.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return PhoneNumberUtil.normalizeDiallableCharsOnly(number);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "ERROR").put("message", message);
    }

    private static JSONObject errorOrNull(String message) {
        try {
            return error(message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
    }

    /**
     * A key pair and a certificate for 127.0.0.1, made with the JDK's keytool.
     */
    private static KeyStore createKeyStore() throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("number-info-server");
        Path file = dir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "number-info-server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        try {
            process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keyStore.load(in, STORE_PASSWORD);
        }
        Files.delete(file);
        Files.delete(dir);
        return keyStore;
    }
}

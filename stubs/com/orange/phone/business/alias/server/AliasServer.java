/*
 * Each request goes through handle, which reads the JSON body, logs it in received, finds the
 * session named by the ALIAS_SESSION cookie and, holding the server's lock, lets answer route it
 * by method and path to one endpoint method. The Answer that comes back is written with its
 * status, any new cookie and its JSON body, or with no body when that is null. A JSON error
 * anywhere gives 400 with reason 0. answer keeps an order of calls: mobile-authentication needs no
 * session, validate-mobile-number needs the session it opened, and every other endpoint needs that
 * session validated, else 403. Sessions, subscribers made on first use, landline reservations,
 * bridges and the outbox change only under the same lock that the synchronized query methods take.
 * The third wrong code drops the code, so a new one must be sent, and the keytool keystore is
 * static, shared by every server started in the JVM.
 */
package com.orange.phone.business.alias.server;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the alias (second number) server, which cannot be had. It listens over HTTPS on
 * loopback and serves the requests of com.orange.phone.business.alias.api.AliasApiClient, keeping
 * what they declare:
 * <ul>
 * <li>mobile-authentication opens a session (cookie ALIAS_SESSION) and sends a four-digit code to
 * the user's mobile; validate-mobile-number checks it and answers the user's status;</li>
 * <li>declare-alias-number reserves a landline and sends it a PIN code; validate-alias-number
 * checks the PIN and makes the landline the user's alias, with its capabilities;</li>
 * <li>status answers the payment state (NOT_ACTIVE until setPayment changes it, as the billing
 * side would) and the alias contexts kept for the user;</li>
 * <li>register-for-notification keeps the push token, delete-alias-number frees the alias, and
 * place-call hands out a technical number bridged to the called number.</li>
 * </ul>
 * Codes are "sent" into an outbox that sentCode reads, as the SMS or voice call would carry them.
 * Error answers carry {"reason": code} with the codes of
 * com.orange.phone.business.alias.model.ReasonCode.
 * <p>
 * The app reaches it through its own alias server setting, the subscription URL of the alias
 * service configuration ("subscriptionUrl" of AliasConfig): set it to getUrl(). The certificate
 * is made for 127.0.0.1 when the server starts; trustCertificate adds it to the one trust of this
 * JVM's HTTPS connections (ServerTrust).
 */
public class AliasServer {

    private static final String API = "/unifiedservice/api/v1/";
    private static final String COOKIE = "ALIAS_SESSION";
    private static final char[] STORE_PASSWORD = "alias-server".toCharArray();
    private static final int MAX_ATTEMPTS = 3;

    // Reason codes of a 400 answer
    private static final int UNKNOWN_REASON = 0;
    private static final int INVALID_PIN_CODE = 1;
    private static final int TOO_MANY_ATTEMPTS = 2;
    private static final int NUMBER_ALREADY_RESERVED = 3;
    private static final int FORBIDDEN_COUNTRY = 4;
    private static final int BADLY_FORMATTED_NUMBER = 5;
    private static final int INCONSISTENT_NUMBER = 6;

    /** Made once per JVM: each run of keytool starts a JVM of its own. */
    private static KeyStore madeKeyStore;

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final SecureRandom random = new SecureRandom();
    private final SSLContext sslContext;
    private final Certificate certificate;
    private final HttpsServer server;

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Subscriber> subscribers = new HashMap<>();
    // Landline -> user number, for declared and validated aliases
    private final Map<String, String> reservedAliases = new HashMap<>();
    // Technical number -> called number
    private final Map<String, String> bridges = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    // Each request received, in order: method, path and body
    private final List<String> received = new ArrayList<>();
    private int technicalCount;

    private static final class Session {
        String userNumber;
        String code;
        int attempts;
        boolean authenticated;
    }

    private static final class Subscriber {
        // Nobody has paid until setPayment says so.
        String payment = "NOT_ACTIVE";
        String alias;
        Set<String> capabilities = new LinkedHashSet<>();
        String pendingAlias;
        String pin;
        int pinAttempts;
        String pushToken;
    }

    private static final class Answer {
        final int status;
        final JSONObject body;
        String cookie;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private AliasServer() throws IOException, GeneralSecurityException {
        if (madeKeyStore == null) {
            madeKeyStore = createKeyStore();
        }
        KeyStore keyStore = madeKeyStore;
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD);
        certificate = keyStore.getCertificate("alias-server");
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, random);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext(API, this::handle);
    }

    /**
     * Starts a server with nothing kept yet.
     */
    public static AliasServer start() throws IOException, GeneralSecurityException {
        AliasServer aliasServer = new AliasServer();
        aliasServer.server.start();
        return aliasServer;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The address to put in the app's alias server setting.
     */
    public String getUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Makes the HTTPS connections of this JVM trust this server's certificate, beside those of the
     * other server stand-ins already trusted (ServerTrust).
     */
    public void trustCertificate() {
        ServerTrust.add("alias-server", certificate);
    }

    /**
     * The last code sent to a number (E.164), by SMS to a mobile or by voice call to a landline;
     * null when none was sent.
     */
    public synchronized String sentCode(String number) {
        List<String> codes = outbox.get(number);
        return codes == null ? null : codes.get(codes.size() - 1);
    }

    /**
     * Changes a user's payment state, as the billing side of the operator would.
     */
    public synchronized void setPayment(String userNumber, String payment) {
        subscriber(userNumber).payment = payment;
    }

    /**
     * Deletes a user's alias on the network side.
     */
    public synchronized void deleteAlias(String userNumber) {
        Subscriber subscriber = subscriber(userNumber);
        reservedAliases.remove(subscriber.alias);
        subscriber.alias = null;
        subscriber.capabilities.clear();
    }

    /**
     * Withdraws a capability from a user's alias, e.g. OUTBOUND_CALLS.
     */
    public synchronized void removeCapability(String userNumber, String capability) {
        subscriber(userNumber).capabilities.remove(capability);
    }

    public synchronized String getPushToken(String userNumber) {
        return subscriber(userNumber).pushToken;
    }

    /**
     * The number a technical number handed out by place-call is bridged to, or null.
     */
    public synchronized String bridgedNumber(String technicalNumber) {
        return bridges.get(technicalNumber);
    }

    /**
     * The requests received so far, in order: method, path after the API's root, and body.
     */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private Subscriber subscriber(String userNumber) {
        Subscriber subscriber = subscribers.get(userNumber);
        if (subscriber == null) {
            subscriber = new Subscriber();
            subscribers.put(userNumber, subscriber);
        }
        return subscriber;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath().substring(API.length());
            JSONObject request = readJson(exchange.getRequestBody());
            synchronized (this) {
                received.add(exchange.getRequestMethod() + " " + path + (request.length() > 0 ? " " + request : ""));
                Session session = sessions.get(readCookie(exchange));
                answer = answer(exchange.getRequestMethod(), path, request, session);
            }
        } catch (JSONException e) {
            answer = reason(UNKNOWN_REASON);
        }
        byte[] body = answer.body == null ? new byte[0] : answer.body.toString().getBytes(StandardCharsets.UTF_8);
        if (answer.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + answer.cookie + "; Path=/");
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer answer(String method, String path, JSONObject request, Session session) throws JSONException {
        if ("POST".equals(method) && "mobile-authentication".equals(path)) {
            return authenticateMobile(request.getString("userNumber"));
        }
        if (session == null || session.userNumber == null) {
            return new Answer(403, new JSONObject());
        }
        if ("POST".equals(method) && "validate-mobile-number".equals(path)) {
            return validateMobile(session, request.getString("otpCode"));
        }
        if (!session.authenticated) {
            return new Answer(403, new JSONObject());
        }
        Subscriber subscriber = subscriber(session.userNumber);
        if ("GET".equals(method) && "status".equals(path)) {
            return new Answer(200, status(subscriber));
        }
        if ("POST".equals(method) && "declare-alias-number".equals(path)) {
            return declareAlias(session.userNumber, subscriber, request.getString("aliasNumber"));
        }
        if ("POST".equals(method) && "validate-alias-number".equals(path)) {
            return validateAlias(subscriber, request.getString("aliasNumber"), request.getString("pinCode"));
        }
        if ("POST".equals(method) && "register-for-notification".equals(path)) {
            subscriber.pushToken = request.getBoolean("active") ? request.getString("token") : null;
            return new Answer(200, null);
        }
        if ("DELETE".equals(method) && path.startsWith("delete-alias-number/")) {
            String alias = "+" + path.substring("delete-alias-number/".length());
            if (!alias.equals(subscriber.alias)) {
                return new Answer(404, new JSONObject());
            }
            reservedAliases.remove(alias);
            subscriber.alias = null;
            subscriber.capabilities.clear();
            return new Answer(200, null);
        }
        if ("POST".equals(method) && "place-call".equals(path)) {
            return placeCall(subscriber, request.getString("aliasNumber"), request.getString("calledNumber"));
        }
        return new Answer(404, new JSONObject());
    }

    private Answer authenticateMobile(String userNumber) {
        PhoneNumber number = parse(userNumber);
        if (number == null) {
            return reason(BADLY_FORMATTED_NUMBER);
        }
        PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(number);
        if (type != PhoneNumberUtil.PhoneNumberType.MOBILE && type != PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
            return reason(INCONSISTENT_NUMBER);
        }
        Session session = new Session();
        session.userNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        session.code = send(session.userNumber);
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(id, session);
        Answer answer = new Answer(200, null);
        answer.cookie = id;
        return answer;
    }

    private Answer validateMobile(Session session, String code) {
        if (session.code == null) {
            return new Answer(403, new JSONObject());
        }
        if (!session.code.equals(code)) {
            return wrongCode(++session.attempts, () -> session.code = null);
        }
        session.code = null;
        session.authenticated = true;
        return new Answer(200, status(subscriber(session.userNumber)));
    }

    private Answer declareAlias(String userNumber, Subscriber subscriber, String aliasNumber) {
        if (!"ACTIVE".equals(subscriber.payment)) {
            return new Answer(403, new JSONObject());
        }
        PhoneNumber alias = parse(aliasNumber);
        if (alias == null) {
            return reason(BADLY_FORMATTED_NUMBER);
        }
        // The landline must be of the user's own country.
        if (alias.getCountryCode() != parse(userNumber).getCountryCode()) {
            return reason(FORBIDDEN_COUNTRY);
        }
        String landline = phoneUtil.format(alias, PhoneNumberUtil.PhoneNumberFormat.E164);
        String holder = reservedAliases.get(landline);
        if (holder != null && !holder.equals(userNumber)) {
            return reason(NUMBER_ALREADY_RESERVED);
        }
        if (subscriber.pendingAlias != null && !subscriber.pendingAlias.equals(subscriber.alias)) {
            reservedAliases.remove(subscriber.pendingAlias);
        }
        reservedAliases.put(landline, userNumber);
        subscriber.pendingAlias = landline;
        subscriber.pin = send(landline);
        subscriber.pinAttempts = 0;
        return new Answer(200, null);
    }

    private Answer validateAlias(Subscriber subscriber, String aliasNumber, String pinCode) throws JSONException {
        if (subscriber.pin == null || !aliasNumber.equals(subscriber.pendingAlias)) {
            return reason(UNKNOWN_REASON);
        }
        if (!subscriber.pin.equals(pinCode)) {
            return wrongCode(++subscriber.pinAttempts, () -> subscriber.pin = null);
        }
        if (subscriber.alias != null && !subscriber.alias.equals(aliasNumber)) {
            reservedAliases.remove(subscriber.alias);
        }
        subscriber.alias = aliasNumber;
        subscriber.pendingAlias = null;
        subscriber.pin = null;
        subscriber.capabilities.add("INBOUND_CALLS");
        subscriber.capabilities.add("OUTBOUND_CALLS");
        return new Answer(200, aliasContext(subscriber));
    }

    private Answer placeCall(Subscriber subscriber, String aliasNumber, String calledNumber) throws JSONException {
        // 499: the alias was deleted on the network side
        if (subscriber.alias == null) {
            return new Answer(499, new JSONObject());
        }
        if (!subscriber.alias.equals(aliasNumber)) {
            return new Answer(403, new JSONObject());
        }
        String technicalNumber;
        if (subscriber.capabilities.contains("OUTBOUND_CALLS")) {
            // A number of the alias's country, from a range kept for bridging calls
            technicalNumber = "+" + parse(aliasNumber).getCountryCode() + "9693" + String.format("%05d", ++technicalCount);
            bridges.put(technicalNumber, calledNumber);
        } else {
            // Not authorized: the called number comes back as it is
            technicalNumber = calledNumber;
        }
        return new Answer(200, new JSONObject().put("technicalNumber", technicalNumber));
    }

    private Answer wrongCode(int attempts, Runnable dropCode) {
        if (attempts >= MAX_ATTEMPTS) {
            dropCode.run();
            return reason(TOO_MANY_ATTEMPTS);
        }
        return reason(INVALID_PIN_CODE);
    }

    private JSONObject status(Subscriber subscriber) {
        try {
            JSONArray contexts = new JSONArray();
            if (subscriber.alias != null) {
                contexts.put(aliasContext(subscriber));
            }
            JSONObject landline = new JSONObject().put("payment", subscriber.payment).put("contexts", contexts);
            return new JSONObject().put("landline", landline);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject aliasContext(Subscriber subscriber) throws JSONException {
        return new JSONObject().put("aliasNumber", subscriber.alias)
                .put("capabilities", new JSONArray(subscriber.capabilities));
    }

    private String send(String number) {
        String code = String.format("%04d", random.nextInt(10000));
        List<String> codes = outbox.get(number);
        if (codes == null) {
            codes = new ArrayList<>();
            outbox.put(number, codes);
        }
        codes.add(code);
        return code;
    }

    private PhoneNumber parse(String number) {
        try {
            PhoneNumber phoneNumber = phoneUtil.parse(number, null);
            return phoneUtil.isValidNumber(phoneNumber) ? phoneNumber : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    private static Answer reason(int reason) {
        try {
            return new Answer(400, new JSONObject().put("reason", reason));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readCookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && COOKIE.equals(pair[0])) {
                        return pair[1];
                    }
                }
            }
        }
        return null;
    }

    private static JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        String text = bytes.toString(StandardCharsets.UTF_8.name());
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    /**
     * A key pair and a certificate for 127.0.0.1, made with the JDK's keytool.
     */
    private static KeyStore createKeyStore() throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("alias-server");
        Path file = dir.resolve("server.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "alias-server",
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

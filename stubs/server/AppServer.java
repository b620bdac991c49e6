package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.ResponseCode;
import app.ui.listeners.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's own server, which can't be had. A JDK HTTP server on 127.0.0.1, at the
 * port of ApiEndpoints.BASE_URL, that reads the envelope ApiRequest and ApiRequestSender send (form
 * fields "data", the AES/CBC text of a JSON object, and "hash", the SHA-256 hex of that JSON, as
 * AppUtils.encrypt and HashUtils.hash make them) and answers each endpoint from its own state,
 * seeded from seed.json beside this file: a bare code of ResponseCode where the caller compares
 * the body with one, else the JSON the caller reads, both encrypted as AppUtils.decrypt expects.
 */
public final class AppServer {
    /** The seed, read from the project's base directory, where Maven runs the tests. */
    public static final String SEED_FILE = System.getProperty("user.dir") + "/stubs/server/seed.json";
    /**
     * The running HTTP server is kept in the system properties, so a second class loader (Robolectric
     * loads the app's classes once per sandbox) takes over the same port instead of binding it again.
     */
    private static final String RUNNING_KEY = "server.AppServer.running";

    /**
     * The login endpoint answers the splash screen's automatic login (MainActivity) and the login
     * screen alike, so it refuses with the codes MainActivity compares; ResponseCode's
     * MOBILE_NOT_FOUND, ACCOUNT_DEACTIVE, INVALID_PASSWORD and GOOGLE_USER_NOT_REGISTERED, which
     * LoginActivity compares, must hold the same values.
     */
    private static final Integer MOBILE_NOT_FOUND = ResponseCode.responseCode5, ACCOUNT_DEACTIVE = ResponseCode.responseCode3, INVALID_PASSWORD = ResponseCode.responseCode4;
    private static final Integer GOOGLE_USER_NOT_REGISTERED = ResponseCode.responseCode35;

    private static AppServer instance;

    /** One request the server handled: the endpoint's URL as the app names it and the decrypted fields. */
    public static final class Request {
        public final String endpoint;
        public final JSONObject fields;

        Request(String endpoint, JSONObject fields) {
            this.endpoint = endpoint;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return endpoint + " " + fields;
        }
    }

    /** A refusal: the request ends with this bare code. */
    private static final class Refused extends Exception {
        final Integer code;

        Refused(Integer code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    private interface Handler {
        String answer(JSONObject fields) throws JSONException, Refused;
    }

    private JSONObject state;
    private final List<Request> requests = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, String> endpoints = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AppServer() throws IOException, JSONException {
        state = seed();

        route(ApiEndpoints.LOGIN, this::login);
        route(ApiEndpoints.login, this::login);
        route(ApiEndpoints.googleLogin, this::googleLogin);
        route(ApiEndpoints.REGISTER, this::register);
        route(ApiEndpoints.verifyPin, this::verifyPin);
        route(ApiEndpoints.regenerateToken, this::regenerateToken);
        route(ApiEndpoints.forgotPin, this::forgotPin);
        route(ApiEndpoints.verifyMobile, this::verifyMobile);
        route(ApiEndpoints.forgotPassword, this::forgotPassword);
        route(ApiEndpoints.IS_SESSION_ACTIVE, this::isSessionActive);
        route(ApiEndpoints.SESSION_STOPPED, this::sessionStopped);
        route(ApiUrls.changePasswordUrl, this::changePassword);
        route(ApiUrls.changePinUrl, this::changePin);
        route(ApiUrls.LOGOUT_URL, this::logout);
    }

    /** Starts the server once per JVM and answers the running one on every later call. */
    public static synchronized AppServer startOnce() {
        if (instance != null) return instance;
        try {
            AppServer server = new AppServer();
            HttpServer http = (HttpServer) System.getProperties().get(RUNNING_KEY);
            if (http == null) {
                URI base = URI.create(ApiEndpoints.BASE_URL);
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort() == -1 ? 80 : base.getPort()), 0);
                http.start();
                System.getProperties().put(RUNNING_KEY, http);
            } else {
                http.removeContext("/");
            }
            http.createContext("/", server::exchange);
            instance = server;
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The server stand-in could not start", e);
        }
    }

    /** The running server, or null before startOnce. */
    public static AppServer get() {
        return instance;
    }

    /** Goes back to the seeded state and forgets the requests and messages, for a test that starts afresh. */
    public synchronized void reset() {
        try {
            state = seed();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("The seed of the server stand-in could not be read", e);
        }
        requests.clear();
        messages.clear();
    }

    /** The requests handled so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The text messages the server sent, oldest first: each {"to": mobile, "text": ...}. */
    public synchronized List<JSONObject> messages() {
        return new ArrayList<>(messages);
    }

    /** The live state: {"accounts": [...]}, each account as seeded plus its session ("token", "locked"). */
    public synchronized JSONObject state() {
        return state;
    }

    /** The account with this mobile number, or null. */
    public synchronized JSONObject account(String mobile) {
        return find("mobile", mobile);
    }

    private static JSONObject seed() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
    }

    private void route(String url, Handler handler) {
        String path = URI.create(url).getPath();
        endpoints.put(path, url);
        handlers.put(path, handler);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (!handlers.containsKey(path) || !"POST".equals(exchange.getRequestMethod())) {
            System.out.println("Server stand-in: no endpoint " + exchange.getRequestMethod() + " " + path);
            status = 404;
            body = new byte[0];
        } else {
            Map<String, String> form = form(read(exchange.getRequestBody()));
            body = encrypt(serve(path, form)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Opens the envelope, records the request, checks its hash and security token and answers it. */
    private synchronized String serve(String path, Map<String, String> form) {
        String json = decrypt(form.get("data"));
        if (json == null) return ResponseCode.invalidRequestCode.toString();
        try {
            JSONObject fields = new JSONObject(json);
            requests.add(new Request(endpoints.get(path), fields));
            String securityToken = fields.optString("securityToken");
            if (!hash(json).equalsIgnoreCase(form.getOrDefault("hash", ""))
                    || !(securityToken.equals(AppConstants.SECURITY_TOKEN) || securityToken.equals(AppConstants.securityToken))) {
                return ResponseCode.invalidRequestCode.toString();
            }
            return handlers.get(path).answer(fields);
        } catch (Refused refused) {
            return refused.code.toString();
        } catch (JSONException e) {
            return ResponseCode.serverErrorCode.toString();
        }
    }

    // The endpoints.

    /** LOGIN and login (mobile_number, password, ip, latitude, longitude, device_name). */
    private String login(JSONObject fields) throws JSONException {
        JSONObject account = find("mobile", fields.optString("mobile_number"));
        if (account == null) return MOBILE_NOT_FOUND.toString();
        if (!account.optBoolean("active")) return ACCOUNT_DEACTIVE.toString();
        if (!account.getString("password").equals(fields.optString("password"))) return INVALID_PASSWORD.toString();
        String device = fields.optString("device_name");
        startSession(account, device);
        // A device that has not yet finished a sign-in with the PIN asks for the OTP first.
        return new JSONObject()
                .put("status", ResponseCode.LOGIN_SUCCESS.toString())
                .put("customer_id", account.getString("customer_id"))
                .put("token", account.getString("token"))
                .put("auth", known(account, device) ? "0" : "1")
                .toString();
    }

    /** googleLogin (email): only accounts registered through Google sign-in. */
    private String googleLogin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = find("email", fields.optString("email"));
        if (account == null || !account.optBoolean("google_login")) return GOOGLE_USER_NOT_REGISTERED.toString();
        if (!account.optBoolean("active")) throw new Refused(ResponseCode.deactivatedCode);
        startSession(account, "");
        return signedIn(account);
    }

    /** REGISTER (first_name, email, mobile, customer_type, and the address fields when all are given). */
    private String register(JSONObject fields) throws JSONException {
        String mobile = fields.optString("mobile"), email = fields.optString("email");
        if (!mobile.matches("[6-9][0-9]{9}") || !email.contains("@") || fields.optString("first_name").isEmpty()
                || find("mobile", mobile) != null || find("email", email) != null) {
            return new JSONObject().put("status", ResponseCode.responseCode2.toString()).toString();
        }
        JSONArray accounts = state.getJSONArray("accounts");
        int lastId = 0;
        for (int i = 0; i < accounts.length(); i++) {
            lastId = Math.max(lastId, Integer.parseInt(accounts.getJSONObject(i).getString("customer_id")));
        }
        JSONObject account = new JSONObject()
                .put("customer_id", String.valueOf(lastId + 1))
                .put("name", fields.getString("first_name"))
                .put("mobile", mobile)
                .put("email", email)
                .put("password", secret("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789", 10))
                .put("pin", secret("0123456789", 4))
                .put("customer_type", fields.optString("customer_type"))
                .put("active", true)
                .put("google_login", true)
                .put("devices", new JSONArray())
                .put("wallet_balance", "0.00")
                .put("aeps_balance", "0.00")
                .put("dmt_balance", "0.00");
        for (String key : new String[]{"address", "village", "pincode", "taluka", "district", "state", "business_name"}) {
            if (fields.has(key)) account.put(key, fields.getString(key));
        }
        accounts.put(account);
        sendMessage(account, "Welcome " + account.getString("name") + ". Your security PIN is " + account.getString("pin") + ".");
        startSession(account, "");
        return signedIn(account);
    }

    /** verifyPin (pin): unlocks the session with a new token; a wrong PIN answers "2". */
    private String verifyPin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = customer(fields);
        if (!account.getString("pin").equals(fields.optString("pin"))) return ResponseCode.responseCode2.toString();
        String device = account.optString("session_device");
        if (!device.isEmpty() && !known(account, device)) account.getJSONArray("devices").put(device);
        unlock(account);
        return new JSONObject().put("status", ResponseCode.LOGIN_SUCCESS.toString()).put("token", account.getString("token")).toString();
    }

    /** regenerateToken (regenerate_token): the fingerprint unlock, a new token without the PIN. */
    private String regenerateToken(JSONObject fields) throws JSONException, Refused {
        JSONObject account = customer(fields);
        unlock(account);
        return new JSONObject().put("status", ResponseCode.TOKEN_REGENERATED.toString()).put("token", account.getString("token")).toString();
    }

    /** forgotPin: sends the PIN by SMS to the account's mobile. */
    private String forgotPin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = customer(fields);
        if (account.optString("mobile").isEmpty()) return ResponseCode.SMS_FAILED.toString();
        sendMessage(account, "Your security PIN is " + account.getString("pin") + ".");
        return ResponseCode.SMS_SENT.toString();
    }

    /** verifyMobile (mobile): whether an account uses the number; a known one may then set a new password. */
    private String verifyMobile(JSONObject fields) throws JSONException {
        JSONObject account = find("mobile", fields.optString("mobile"));
        if (account == null) return ResponseCode.responseCode39.toString();
        account.put("password_reset", true);
        return ResponseCode.responseCode40.toString();
    }

    /** forgotPassword (mobile_number, new_password): only for a number that verifyMobile has just checked. */
    private String forgotPassword(JSONObject fields) throws JSONException {
        JSONObject account = find("mobile", fields.optString("mobile_number"));
        String password = fields.optString("new_password");
        if (account == null || !account.optBoolean("password_reset") || password.length() < 8) {
            return ResponseCode.responseCode2.toString();
        }
        account.put("password", password);
        account.remove("password_reset");
        endSession(account);
        return ResponseCode.responseCode1.toString();
    }

    /** IS_SESSION_ACTIVE: a locked or stale session asks for the PIN. */
    private String isSessionActive(JSONObject fields) throws Refused {
        session(fields);
        return ResponseCode.responseCode1.toString();
    }

    /** SESSION_STOPPED: the app went to the background; the session stays locked until the PIN is given. */
    private String sessionStopped(JSONObject fields) throws JSONException, Refused {
        customer(fields).put("locked", true);
        return ResponseCode.responseCode1.toString();
    }

    /** changePasswordUrl (old_password, new_password): a change ends the session. */
    private String changePassword(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        if (!account.getString("password").equals(fields.optString("old_password"))) return ResponseCode.responseCode29.toString();
        String password = fields.optString("new_password");
        if (password.length() < 8 || password.equals(account.getString("password"))) return ResponseCode.responseCode31.toString();
        account.put("password", password);
        endSession(account);
        return ResponseCode.responseCode30.toString();
    }

    /** changePinUrl (old_pin, new_pin). */
    private String changePin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        // ChangePIN's "invalid old PIN" code (responseCode50) has the value of its success code
        // (responseCode32), so a wrong old PIN is refused with the failure code.
        if (!account.getString("pin").equals(fields.optString("old_pin"))) return ResponseCode.responseCode33.toString();
        String pin = fields.optString("new_pin");
        if (!pin.matches("[0-9]{4}") || pin.equals(account.getString("pin"))) return ResponseCode.responseCode33.toString();
        account.put("pin", pin);
        return ResponseCode.responseCode32.toString();
    }

    /** LOGOUT_URL: ends the session. */
    private String logout(JSONObject fields) throws JSONException, Refused {
        endSession(customer(fields));
        return ResponseCode.responseCode1.toString();
    }

    // Accounts and sessions.

    /** The account the request's customer_id and stored password name; the token is not checked. */
    private JSONObject customer(JSONObject fields) throws Refused {
        JSONObject account = find("customer_id", fields.optString("customer_id"));
        if (account == null) throw new Refused(ResponseCode.invalidRequestCode);
        if (!account.optString("password").equals(fields.optString("password"))) throw new Refused(ResponseCode.invalidPasswordCode);
        if (!account.optBoolean("active")) throw new Refused(ResponseCode.deactivatedCode);
        return account;
    }

    /** As customer, with the session's token, unlocked. */
    private JSONObject session(JSONObject fields) throws Refused {
        JSONObject account = customer(fields);
        String token = account.optString("token");
        if (token.isEmpty() || !token.equals(fields.optString("comman_token")) || account.optBoolean("locked")) {
            throw new Refused(ResponseCode.pinRequiredCode);
        }
        return account;
    }

    private void startSession(JSONObject account, String device) throws JSONException {
        account.put("token", secret("0123456789abcdef", 32)).put("locked", false).put("session_device", device);
    }

    private void unlock(JSONObject account) throws JSONException {
        account.put("token", secret("0123456789abcdef", 32)).put("locked", false);
    }

    private void endSession(JSONObject account) {
        account.remove("token");
        account.remove("locked");
        account.remove("session_device");
    }

    private String signedIn(JSONObject account) throws JSONException {
        return new JSONObject()
                .put("status", ResponseCode.responseCode1.toString())
                .put("customer_id", account.getString("customer_id"))
                .put("token", account.getString("token"))
                .put("password", account.getString("password"))
                .toString();
    }

    private boolean known(JSONObject account, String device) {
        JSONArray devices = account.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (devices.optString(i).equals(device)) return true;
        }
        return false;
    }

    private JSONObject find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        JSONArray accounts = state.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null && value.equalsIgnoreCase(account.optString(key))) return account;
        }
        return null;
    }

    private void sendMessage(JSONObject account, String text) throws JSONException {
        JSONObject message = new JSONObject().put("to", account.getString("mobile")).put("text", text);
        messages.add(message);
        System.out.println("SMS to " + account.getString("mobile") + ": " + text);
    }

    private String secret(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return out.toString();
    }

    // The envelope, as AppUtils.encrypt/decrypt and HashUtils make it.

    /** Base64 of the IV (16 hex characters of 8 random bytes) followed by the AES/CBC/PKCS5 text. */
    private String encrypt(String plain) {
        try {
            byte[] seed = new byte[8];
            random.nextBytes(seed);
            StringBuilder iv = new StringBuilder();
            for (byte b : seed) iv.append(String.format("%02X", b & 0xFF));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8)));
            byte[] text = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            ByteBuffer buffer = ByteBuffer.allocate(16 + text.length);
            buffer.put(iv.toString().getBytes(StandardCharsets.UTF_8)).put(text);
            return Base64.getEncoder().encodeToString(buffer.array());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of a "data" field, or null when it isn't the app's encryption. */
    private String decrypt(String data) {
        if (data == null) return null;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(data);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private SecretKeySpec key() {
        return new SecretKeySpec(AppConstants.secretKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /** SHA-256 of the JSON text, in upper-case hex, as HashUtils.hash makes it. */
    private static String hash(String json) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02X", b & 0xFF));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The fields of an application/x-www-form-urlencoded body, as Volley sends getParams. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.DepositStatus;
import app.common.ModeConstants;
import app.common.ResponseCode;
import app.common.RechargeStatus;
import app.common.StatusCodes;
import app.ecommerce.product.ItemType;
import app.ui.listeners.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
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
    static final class Refused extends Exception {
        final Integer code;

        Refused(Integer code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    interface Handler {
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
        route(ApiUrls.balance, this::balance);
        route(ApiUrls.dashboard, this::dashboard);
        route(ApiEndpoints.customerDetails, this::customerDetails);
        route(ApiUrls.authServices, this::authServices);
        route(ApiUrls.paymentGatewayStatus, this::paymentGatewayStatus);
        route(ApiUrls.whatsappSupport, this::supportDetails);
        route(ApiUrls.supportDetailsUrl, this::supportDetails);
        route(ApiUrls.referDetailsUrl, this::referDetails);
        route(ApiEndpoints.SERVICE_CHECK, this::serviceCheck);
        route(ApiEndpoints.WALLET_DETAILS, this::walletDetails);
        route(ApiEndpoints.GET_PREPAID_MOBILE_OPERATORS_URL, this::prepaidOperators);
        route(ApiUrls.CIRCLE_LIST, this::circleList);
        route(ApiEndpoints.GET_OPERATOR_DETAILS_URL, this::operatorDetails);
        route(ApiEndpoints.RECHARGE_HISTORY, this::rechargeHistory);
        route(ApiEndpoints.MOBILE_RECHARGE, this::mobileRecharge);
        route(ApiUrls.sendMobileOtp, this::mobileFree);
        route(ApiUrls.sendEmailVerification, this::emailFree);
        route(ApiUrls.sendEmailOtp, this::emailOtp);
        route(ApiUrls.RESEND_EMAIL_OTP_URL, this::emailOtp);
        route(ApiUrls.PINCODE_DETAILS, this::pincodeDetails);
        route(ApiUrls.REGISTRATION, this::registration);
        route(ApiUrls.CHECK_MOBILE_URL, this::mobileFree);
        route(ApiUrls.CHECK_EMAIL_URL, this::emailFree);
        route(ApiEndpoints.CUSTOMER_REGISTRATION, this::customerRegistration);
        route(ApiEndpoints.DTH_OPERATORS, fields -> serviceOperators(fields, "DTH"));
        route(ApiUrls.dthRecharge, this::dthRecharge);
        route(ApiEndpoints.GAS_OPERATORS, fields -> serviceOperators(fields, "GAS"));
        route(ApiEndpoints.GAS_BILL_PAYMENT, this::gasBillPayment);
        route(ApiUrls.operatorListUrl, this::electricityOperators);
        route(ApiUrls.fetchBillUrl, this::fetchBill);
        route(ApiEndpoints.ELECTRICITY_BILL_PAYMENT, this::electricityBillPayment);
        route(ApiEndpoints.GET_FUND_REQUEST_LOCK, this::fundRequestLock);
        route(ApiEndpoints.CREATE_PAYMENT_ORDER, this::createPaymentOrder);
        route(ApiEndpoints.GET_PAYMENT_MODES, this::paymentModes);
        route(ApiEndpoints.RAZORPAY_KEY, this::razorpayKey);
        route(ApiEndpoints.ADD_MONEY_PG, this::addMoneyPg);
        route(ApiUrls.WALLET_SUMMARY, this::walletSummary);
        route(ApiEndpoints.TRANSACTION_HISTORY, this::transactionHistory);
        route(ApiEndpoints.UPI_APPS, this::upiApps);
        route(ApiUrls.TRANSACTION_REPORT, this::transactionReport);
        route(ApiEndpoints.MY_COMMISSION, this::myCommission);
        route(ApiEndpoints.updateProfile, this::updateProfile);
        route(ApiEndpoints.pincodeLookup, this::pincodeLookup);
        route(ApiEndpoints.LANDLINE_OPERATORS, fields -> serviceOperators(fields, "Landline"));
        route(ApiEndpoints.LANDLINE_RECHARGE, this::landlineRecharge);
        route(ApiEndpoints.CATEGORIES_URL, this::shopCategories);
        route(ApiEndpoints.SUB_CATEGORIES_URL, this::shopSubCategories);
        route(ApiUrls.BRANDS_URL, this::shopBrands);
        route(ApiUrls.PRODUCT_COUNT, this::productCount);
        route(ApiEndpoints.CART_URL, this::cart);
        route(ApiEndpoints.CART_UPDATE, this::cartUpdate);
        route(ApiEndpoints.CART_REMOVE, this::cartRemove);
        route(ApiUrls.FASTAG_OPERATORS, fields -> serviceOperators(fields, "Fastag"));
        route(ApiUrls.FASTAG_CHECK, this::fastagCheck);
        route(ApiUrls.FASTAG_PAY, this::fastagPay);
        route(ApiUrls.PAYMENT_MODES, this::companyBanks);
        route(ApiUrls.BANKS, this::customerBanks);
        route(ApiUrls.FUND_REQUEST, this::fundRequest);
        route(ApiEndpoints.INSURANCE_OPERATORS, fields -> serviceOperators(fields, "Insurance"));
        route(ApiEndpoints.RECHARGE, this::recharge);
        route(ApiEndpoints.FUND_REQUEST_SUMMARY, this::fundRequestSummary);
        DthEndpoints.routes(this);
        WalletMoreEndpoints.routes(this);
        ShopEndpoints.routes(this);
        ReportEndpoints.routes(this);
        MemberEndpoints.routes(this);
        RechargePlansEndpoints.routes(this);
        AddMoneyEndpoints.routes(this);
        DmtEndpoints.routes(this);
        AepsEndpoints.routes(this);
        SupportEndpoints.routes(this);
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

    static JSONObject seed() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8));
    }

    void route(String url, Handler handler) {
        String path = URI.create(url).getPath();
        endpoints.put(path, url);
        handlers.put(path, handler);
    }

    void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        byte[] file = !"GET".equals(exchange.getRequestMethod()) ? null : KycDocuments.kept(path) != null ? KycDocuments.kept(path) : StartEndpoints.file(path);
        if (file != null) {
            body = file;
        } else if (!handlers.containsKey(path) || !"POST".equals(exchange.getRequestMethod())) {
            System.out.println("Server stand-in: no endpoint " + exchange.getRequestMethod() + " " + path);
            status = 404;
            body = new byte[0];
        } else {
            // A multipart body is read byte for byte, so the files among its parts keep their bytes.
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/form-data");
            String text = read(exchange.getRequestBody(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Map<String, String> form = multipart ? multipart(text, type.substring(type.indexOf("boundary=") + 9)) : form(text);
            body = encrypt(serve(path, form)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", file != null ? StartEndpoints.type(path) : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Opens the envelope, records the request, checks its hash and security token and answers it. */
    synchronized String serve(String path, Map<String, String> form) {
        String json = decrypt(form.get("data"));
        if (json == null) return ResponseCode.invalidRequestCode.toString();
        try {
            JSONObject fields = new JSONObject(json);
            // A multipart request's file parts stand beside the fields, by their file names.
            for (Map.Entry<String, String> part : form.entrySet()) {
                if (!part.getKey().equals("data") && !part.getKey().equals("hash") && !fields.has(part.getKey())) fields.put(part.getKey(), part.getValue());
            }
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
    String login(JSONObject fields) throws JSONException {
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
    String googleLogin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = find("email", fields.optString("email"));
        if (account == null || !account.optBoolean("google_login")) return GOOGLE_USER_NOT_REGISTERED.toString();
        if (!account.optBoolean("active")) throw new Refused(ResponseCode.deactivatedCode);
        startSession(account, "");
        return signedIn(account);
    }

    /** REGISTER (first_name, email, mobile, customer_type, and the address fields when all are given). */
    String register(JSONObject fields) throws JSONException {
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
    String verifyPin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = customer(fields);
        if (!account.getString("pin").equals(fields.optString("pin"))) return ResponseCode.responseCode2.toString();
        String device = account.optString("session_device");
        if (!device.isEmpty() && !known(account, device)) account.getJSONArray("devices").put(device);
        unlock(account);
        return new JSONObject().put("status", ResponseCode.LOGIN_SUCCESS.toString()).put("token", account.getString("token")).toString();
    }

    /** regenerateToken (regenerate_token): the fingerprint unlock, a new token without the PIN. */
    String regenerateToken(JSONObject fields) throws JSONException, Refused {
        JSONObject account = customer(fields);
        unlock(account);
        return new JSONObject().put("status", ResponseCode.TOKEN_REGENERATED.toString()).put("token", account.getString("token")).toString();
    }

    /** forgotPin: sends the PIN by SMS to the account's mobile. */
    String forgotPin(JSONObject fields) throws JSONException, Refused {
        JSONObject account = customer(fields);
        if (account.optString("mobile").isEmpty()) return ResponseCode.SMS_FAILED.toString();
        sendMessage(account, "Your security PIN is " + account.getString("pin") + ".");
        return ResponseCode.SMS_SENT.toString();
    }

    /** verifyMobile (mobile): whether an account uses the number; a known one may then set a new password. */
    String verifyMobile(JSONObject fields) throws JSONException {
        JSONObject account = find("mobile", fields.optString("mobile"));
        if (account == null) return ResponseCode.responseCode39.toString();
        account.put("password_reset", true);
        return ResponseCode.responseCode40.toString();
    }

    /** forgotPassword (mobile_number, new_password): only for a number that verifyMobile has just checked. */
    String forgotPassword(JSONObject fields) throws JSONException {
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
    String isSessionActive(JSONObject fields) throws Refused {
        session(fields);
        return ResponseCode.responseCode1.toString();
    }

    /** SESSION_STOPPED: the app went to the background; the session stays locked until the PIN is given. */
    String sessionStopped(JSONObject fields) throws JSONException, Refused {
        customer(fields).put("locked", true);
        return ResponseCode.responseCode1.toString();
    }

    /** changePasswordUrl (old_password, new_password): a change ends the session. */
    String changePassword(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        if (!account.getString("password").equals(fields.optString("old_password"))) return ResponseCode.responseCode29.toString();
        String password = fields.optString("new_password");
        if (password.length() < 8 || password.equals(account.getString("password"))) return ResponseCode.responseCode31.toString();
        account.put("password", password);
        endSession(account);
        return ResponseCode.responseCode30.toString();
    }

    /** changePinUrl (old_pin, new_pin). */
    String changePin(JSONObject fields) throws JSONException, Refused {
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
    String logout(JSONObject fields) throws JSONException, Refused {
        endSession(customer(fields));
        return ResponseCode.responseCode1.toString();
    }

    // Accounts and sessions.

    /** The account the request's customer_id and stored password name; the token is not checked. */
    JSONObject customer(JSONObject fields) throws Refused {
        JSONObject account = find("customer_id", fields.optString("customer_id"));
        if (account == null) throw new Refused(ResponseCode.invalidRequestCode);
        if (!account.optString("password").equals(fields.optString("password"))) throw new Refused(ResponseCode.invalidPasswordCode);
        if (!account.optBoolean("active")) throw new Refused(ResponseCode.deactivatedCode);
        return account;
    }

    /** As customer, with the session's token, unlocked. */
    JSONObject session(JSONObject fields) throws Refused {
        JSONObject account = customer(fields);
        String token = account.optString("token");
        if (token.isEmpty() || !token.equals(fields.optString("comman_token")) || account.optBoolean("locked")) {
            throw new Refused(ResponseCode.pinRequiredCode);
        }
        return account;
    }

    void startSession(JSONObject account, String device) throws JSONException {
        account.put("token", secret("0123456789abcdef", 32)).put("locked", false).put("session_device", device);
    }

    void unlock(JSONObject account) throws JSONException {
        account.put("token", secret("0123456789abcdef", 32)).put("locked", false);
    }

    void endSession(JSONObject account) {
        account.remove("token");
        account.remove("locked");
        account.remove("session_device");
    }

    // Home: the dashboard, the profile and the shell's support and referral details.

    /** balance: the wallet balance, with today's sale and commission from the recorded transactions. */
    String balance(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        return new JSONObject()
                .put("balance", account.getString("wallet_balance"))
                .put("sale", todaysTotal(account, "amount"))
                .put("commission", todaysTotal(account, "commission"))
                .toString();
    }

    /** dashboard: the member, the news, the services with their status, refer & earn and the slides. */
    String dashboard(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields), home = state.getJSONObject("home");
        JSONObject member = new JSONObject()
                .put("first_name", namePart(account, 0))
                .put("last_name", namePart(account, 2))
                .put("customer_display_id", displayId(account))
                .put("mobile", account.getString("mobile"))
                .put("customer_type", account.optString("customer_type"))
                .put("email", account.optString("email"))
                .put("money_transfer_status", account.optString("money_transfer_status", "0"))
                .put("aeps_status", account.optString("aeps_status", "0"));
        return new JSONObject()
                .put("customer_details", member)
                .put("notifications", home.getJSONArray("notifications"))
                .put("services", home.getJSONArray("services"))
                .put("refer_earn", new JSONObject().put("status", state.getJSONObject("refer").optBoolean("active") ? "1" : "0"))
                .put("sliders", home.getJSONArray("sliders"))
                .toString();
    }

    /** customerDetails: the profile and KYC details of the account, each key as KycResponseHandler reads it. */
    String customerDetails(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        JSONObject details = new JSONObject()
                .put("customer_display_id", displayId(account))
                // The role as its number, 1 master admin to 7 API user, as the profile screens read it.
                .put("customer_type", String.valueOf(Arrays.asList("Master Admin", "White Label", "Master Distributor", "Distributor",
                        "Retailer", "Customer", "API User").indexOf(account.optString("customer_type")) + 1))
                .put("first_name", namePart(account, 0))
                .put("middle_name", namePart(account, 1))
                .put("last_name", namePart(account, 2))
                .put("email", account.optString("email"))
                .put("mobile", account.getString("mobile"));
        for (String key : new String[]{"address", "date_of_birth", "pincode", "village", "taluka", "district", "state",
                "business_name", "gst_number", "aadhaar_number", "pan_number", "aadhaar_file", "aadhaar_back_file",
                "pan_file", "photo_file", "kyc_status"}) {
            details.put(key, account.optString(key));
        }
        return details.toString();
    }

    /** authServices: the service ids open to every member ("services") and those granted to this one ("auth"). */
    String authServices(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        return new JSONObject()
                .put("auth", account.optJSONArray("auth_services") == null ? new JSONArray() : account.getJSONArray("auth_services"))
                .put("services", state.getJSONObject("home").getJSONArray("service_ids"))
                .toString();
    }

    /** paymentGatewayStatus: the ways to add money and the QR collection, as the server's options have them (the app's tile checks the KYC). */
    String paymentGatewayStatus(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return state.getJSONObject("payment_options").toString();
    }

    /** supportDetailsUrl and whatsappSupport: the support numbers and e-mail. */
    String supportDetails(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return state.getJSONObject("support").toString();
    }

    /** referDetailsUrl: the member's referral code, the programme's conditions and how many accounts it referred. */
    String referDetails(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields), refer = state.getJSONObject("refer");
        String code = refer.optBoolean("active") ? account.optString("refer_code") : "";
        int count = 0;
        JSONArray accounts = state.getJSONArray("accounts");
        for (int i = 0; i < accounts.length() && !code.isEmpty(); i++) {
            if (code.equals(accounts.getJSONObject(i).optString("referrer"))) count++;
        }
        return new JSONObject()
                .put("refer_code", code)
                .put("refer_count", String.valueOf(count))
                .put("conditions", new JSONObject()
                        .put("refer_image", refer.optString("refer_image"))
                        .put("refer_message", refer.optString("refer_message"))
                        .put("max_refer", refer.optString("max_refer")))
                .toString();
    }

    /** SERVICE_CHECK: the member's money transfer / AePS activation requests still waiting ("1" DMT, "2" AePS, "3" both). */
    String serviceCheck(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        JSONArray pending = new JSONArray(), requests = account.optJSONArray("service_requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            pending.put(new JSONObject().put("request_type", requests.getJSONObject(i).getString("request_type")));
        }
        return new JSONObject().put("status", pending.length() > 0 ? "1" : "0").put("message", pending).toString();
    }

    /** WALLET_DETAILS: the balances of the member's three wallets (recharge, DMT, AePS) and the slides the DMT screen shows. */
    String walletDetails(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        return new JSONObject()
                .put("wallet_balance", account.getString("wallet_balance"))
                .put("dmt_balance", account.getString("dmt_balance"))
                .put("aeps_balance", account.getString("aeps_balance"))
                .put("slider", state.getJSONObject("home").getJSONArray("sliders"))
                .toString();
    }

    /** The account's name split as first, middle and last name (part 0, 1, 2); a one-word name is a first name. */
    static String namePart(JSONObject account, int part) {
        String[] words = account.optString("name").trim().split("\\s+");
        if (part == 0) return words[0];
        if (words.length < 2) return "";
        if (part == 2) return words[words.length - 1];
        return String.join(" ", Arrays.copyOfRange(words, 1, words.length - 1));
    }

    /** The id members see: RT, DT or MD for a retailer, distributor or master distributor, then the customer id. */
    static String displayId(JSONObject account) {
        String type = account.optString("customer_type");
        String prefix = type.equalsIgnoreCase("Master Distributor") ? "MD" : type.equalsIgnoreCase("Distributor") ? "DT" : "RT";
        return prefix + account.optString("customer_id");
    }

    /** The sum of one amount over the account's successful transactions of today, to two places. */
    String todaysTotal(JSONObject account, String key) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        BigDecimal total = BigDecimal.ZERO;
        JSONArray transactions = state.optJSONArray("transactions");
        for (int i = 0; transactions != null && i < transactions.length(); i++) {
            JSONObject transaction = transactions.optJSONObject(i);
            if (transaction == null || !account.optString("customer_id").equals(transaction.optString("customer_id"))
                    || !transaction.optString("date").startsWith(today) || !RechargeStatus.SUCCESS.toString().equals(transaction.optString("status"))) {
                continue;
            }
            total = total.add(new BigDecimal(transaction.optString(key, "0")));
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** GET_PREPAID_MOBILE_OPERATORS_URL: the prepaid operators, each with its id, name and icon path. */
    String prepaidOperators(JSONObject fields) throws JSONException, Refused {
        customer(fields);
        JSONArray operators = new JSONArray();
        JSONArray all = state.getJSONArray("operators");
        for (int i = 0; i < all.length(); i++) {
            JSONObject operator = all.getJSONObject(i);
            if (!operator.getString("service").equals("Prepaid-Mobile")) continue;
            operators.put(new JSONObject().put("operator_id", operator.getString("operator_id"))
                    .put("operator_name", operator.getString("operator_name")).put("icon", operator.getString("icon")));
        }
        return operators.toString();
    }

    /** CIRCLE_LIST: the telecom circles. */
    String circleList(JSONObject fields) throws JSONException, Refused {
        customer(fields);
        return state.getJSONArray("circles").toString();
    }

    /** GET_OPERATOR_DETAILS_URL (number, service_type): the operator and circle of the number's series. */
    String operatorDetails(JSONObject fields) throws JSONException, Refused {
        customer(fields);
        String number = fields.optString("number");
        JSONArray series = state.getJSONArray("number_series");
        for (int i = 0; i < series.length(); i++) {
            JSONObject range = series.getJSONObject(i);
            if (!number.startsWith(range.getString("prefix"))) continue;
            JSONObject operator = item("operators", "operator_id", range.getString("operator_id"));
            JSONObject circle = item("circles", "circle_id", range.getString("circle_id"));
            return new JSONObject().put("operator_id", operator.getString("operator_id")).put("operator_name", operator.getString("operator_name"))
                    .put("circle_id", circle.getString("circle_id")).put("circle_name", circle.getString("circle_name")).toString();
        }
        return ResponseCode.RECORD_NOT_FOUND.toString();
    }

    /** RECHARGE_HISTORY (service_type): the customer's recharges of that service type, newest first. */
    String rechargeHistory(JSONObject fields) throws JSONException, Refused {
        String customerId = customer(fields).getString("customer_id");
        JSONArray history = new JSONArray();
        JSONArray transactions = state.getJSONArray("transactions");
        for (int i = transactions.length() - 1; i >= 0; i--) {
            JSONObject transaction = transactions.getJSONObject(i);
            if (!transaction.getString("customer_id").equals(customerId)
                    || !transaction.getString("service_type").equals(fields.optString("service_type"))) continue;
            history.put(new JSONObject().put("recharge_id", transaction.getString("recharge_id"))
                    .put("operator_id", transaction.getString("operator_id")).put("operator_name", transaction.getString("operator_name"))
                    .put("number", transaction.getString("number")).put("recharge_amount", transaction.getString("amount"))
                    .put("recharge_date", transaction.getString("date")).put("status", transaction.getString("status"))
                    .put("icon", item("operators", "operator_id", transaction.getString("operator_id")).getString("icon")));
        }
        return history.toString();
    }

    /**
     * MOBILE_RECHARGE (mobile_service_type, mobile, mobile_operator, circle, amount, promocode_id,
     * checkToken), in a session the PIN has unlocked: checks the operator, circle and amount against
     * the wallet, debits it (less a promocode's cashback, RechargePlansEndpoints; a postpaid bill is
     * then paid) and records the transaction. The result is also kept as FCM would push it
     * (title, operator, number, amount), in the state's "pushes".
     */
    String mobileRecharge(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        JSONObject operator = item("operators", "operator_id", fields.optString("mobile_operator"));
        if (operator == null) return ResponseCode.OPERATOR_NOT_ACTIVE.toString();
        if (item("circles", "circle_id", fields.optString("circle")) == null) return ResponseCode.CIRCLE_NOT_ACTIVE.toString();
        BigDecimal amount;
        try {
            amount = new BigDecimal(fields.optString("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        String number = fields.optString("mobile");
        if (amount.signum() <= 0 || !number.matches("[6-9][0-9]{9}")) return ResponseCode.INVALID_AMOUNT.toString();
        BigDecimal balance = new BigDecimal(account.getString("wallet_balance"));
        BigDecimal debit = RechargePlansEndpoints.debit(this, account, operator.getString("operator_id"), amount);
        if (balance.compareTo(debit) < 0) {
            push(account, "LOW BALANCE", operator, number, amount);
            return ResponseCode.LOW_BALANCE.toString();
        }
        account.put("wallet_balance", balance.subtract(debit).setScale(2).toPlainString());
        record(account, StatusCodes.RECHARGE, debit.negate(), "Recharge of " + number, number);
        JSONArray transactions = state.getJSONArray("transactions");
        transactions.put(new JSONObject()
                .put("recharge_id", String.valueOf(transactions.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("service_type", fields.optString("mobile_service_type"))
                .put("number", number)
                .put("operator_id", operator.getString("operator_id"))
                .put("operator_name", operator.getString("operator_name"))
                .put("circle_id", fields.optString("circle"))
                .put("amount", amount.setScale(2).toPlainString())
                .put("date", now())
                .put("status", RechargeStatus.SUCCESS.toString()));
        RechargePlansEndpoints.paid(this, debit);
        push(account, "RECHARGE SUCCESS", operator, number, amount);
        return ResponseCode.REQUEST_SUBMITTED.toString();
    }

    /** Keeps a recharge result as FCM would push it to the account's device. */
    void push(JSONObject account, String title, JSONObject operator, String number, BigDecimal amount) throws JSONException {
        push(account, new JSONObject().put("title", title).put("operator", operator.getString("operator_name"))
                .put("number", number).put("amount", amount.setScale(2).toPlainString()));
    }

    /** Records, in the state's "pushes", the data that FCM would deliver to the member's phone. */
    void push(JSONObject account, JSONObject data) throws JSONException {
        if (!state.has("pushes")) state.put("pushes", new JSONArray());
        state.getJSONArray("pushes").put(data.put("to", account.getString("mobile")));
    }

    /** The entry of the state's list whose key has this value, or null. */
    JSONObject item(String list, String key, String value) throws JSONException {
        JSONArray items = state.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }

    /** sendMobileOtp and CHECK_MOBILE_URL (mobile): "2" for a number no account uses, so the sign-up goes on; "1" when it is taken. */
    String mobileFree(JSONObject fields) {
        return (find("mobile", fields.optString("mobile")) == null ? ResponseCode.responseCode39 : ResponseCode.responseCode40).toString();
    }

    /** sendEmailVerification and CHECK_EMAIL_URL (email): "2" for an address no account uses; "1" when it is taken. */
    String emailFree(JSONObject fields) {
        return (find("email", fields.optString("email").trim()) == null ? ResponseCode.responseCode39 : ResponseCode.responseCode40).toString();
    }

    /**
     * sendEmailOtp and RESEND_EMAIL_OTP_URL (email): mails a new 6-digit code and answers it, as the
     * screen compares the typed code itself; "2" for no address, "1" for one that isn't an address.
     */
    String emailOtp(JSONObject fields) throws JSONException {
        String email = fields.optString("email").trim();
        if (email.isEmpty()) return "2";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "1";
        String otp = secret("0123456789", 6);
        JSONObject mail = new JSONObject().put("to", email).put("text", "Your e-mail verification code is " + otp + ".");
        messages.add(mail);
        System.out.println("Mail to " + email + ": " + mail.getString("text"));
        return otp;
    }

    /** PINCODE_DETAILS (pincode): the taluka, district and state of a known pincode; "0" for an unknown one. */
    String pincodeDetails(JSONObject fields) throws JSONException {
        JSONObject place = item("pincodes", "pincode", fields.optString("pincode"));
        return place == null ? ResponseCode.responseCode41.toString() : place.toString();
    }

    /**
     * REGISTRATION (customer_type "5" retailer or "6" customer, business_name, gst_number, first_name,
     * last_name, date_of_birth, email, address, village, pincode, taluka, district, state, mobile,
     * refer_code): opens the account and sends its password and PIN by SMS ("1"); "3" when the e-mail
     * is taken, "2" when the mobile is taken or a name, number or address is missing.
     */
    String registration(JSONObject fields) throws JSONException {
        if (find("email", fields.optString("email")) != null) return ResponseCode.responseCode38.toString();
        JSONObject account = openAccount(fields);
        return (account == null ? ResponseCode.responseCode37 : ResponseCode.responseCode36).toString();
    }

    /** CUSTOMER_REGISTRATION (the REGISTRATION fields, after both OTPs): "1" when the account is opened; "0" when the mobile or e-mail is taken or the form can't open one. */
    String customerRegistration(JSONObject fields) throws JSONException {
        return (openAccount(fields) == null ? ResponseCode.FAILURE : ResponseCode.SUCCESS).toString();
    }

    /** Opens an account from a sign-up form and sends its password and PIN by SMS; null when the form can't open one. */
    JSONObject openAccount(JSONObject fields) throws JSONException {
        String mobile = fields.optString("mobile"), email = fields.optString("email").trim();
        String name = (fields.optString("first_name").trim() + " " + fields.optString("last_name").trim()).trim();
        if (!mobile.matches("[6-9][0-9]{9}") || !email.contains("@") || fields.optString("first_name").trim().isEmpty()
                || find("mobile", mobile) != null || find("email", email) != null) {
            return null;
        }
        JSONArray accounts = state.getJSONArray("accounts");
        int lastId = 0;
        for (int i = 0; i < accounts.length(); i++) {
            lastId = Math.max(lastId, Integer.parseInt(accounts.getJSONObject(i).getString("customer_id")));
        }
        String id = String.valueOf(lastId + 1);
        JSONObject account = new JSONObject()
                .put("customer_id", id)
                .put("name", name)
                .put("mobile", mobile)
                .put("email", email)
                .put("password", secret("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789", 10))
                .put("pin", secret("0123456789", 4))
                .put("customer_type", fields.optString("customer_type").equals("6") ? "Customer" : "Retailer")
                .put("active", true)
                .put("google_login", false)
                .put("devices", new JSONArray())
                .put("wallet_balance", "0.00")
                .put("aeps_balance", "0.00")
                .put("dmt_balance", "0.00")
                .put("kyc_status", "0")
                .put("refer_code", name.split(" ")[0].toUpperCase() + id);
        for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "address", "village", "pincode", "taluka", "district", "state"}) {
            account.put(key, fields.optString(key).trim());
        }
        if (find("refer_code", fields.optString("refer_code")) != null) account.put("referrer", fields.getString("refer_code"));
        accounts.put(account);
        sendMessage(account, "Welcome " + name + ". Your password is " + account.getString("password")
                + " and your security PIN is " + account.getString("pin") + ".");
        return account;
    }

    /** DTH_OPERATORS and GAS_OPERATORS: the operators of one service, each with its id, name and icon path. */
    String serviceOperators(JSONObject fields, String service) throws JSONException, Refused {
        customer(fields);
        JSONArray operators = new JSONArray();
        JSONArray all = state.getJSONArray("operators");
        for (int i = 0; i < all.length(); i++) {
            JSONObject operator = all.getJSONObject(i);
            if (!operator.getString("service").equals(service)) continue;
            operators.put(new JSONObject().put("operator_id", operator.getString("operator_id"))
                    .put("operator_name", operator.getString("operator_name")).put("icon", operator.getString("icon")));
        }
        return operators.toString();
    }

    /** DTH_CUSTOMER_INFO (number, operator): the subscriber's name, plan, balance and dates as the operator reports them. */
    String dthCustomerInfo(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONArray customers = state.getJSONArray("dth_customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (!customer.getString("operator_id").equals(fields.optString("operator")) || !customer.getString("number").equals(fields.optString("number"))) continue;
            JSONObject info = new JSONObject(customer.toString()).put("status", "true");
            info.remove("operator_id");
            info.remove("number");
            return info.toString();
        }
        return ResponseCode.RECORD_NOT_FOUND.toString();
    }

    /** dthRecharge (dth_number, dth_operator, dth_circle, dth_amount, promocode_id, checkToken): as MOBILE_RECHARGE, service type 4. */
    String dthRecharge(JSONObject fields) throws JSONException, Refused {
        return payFromWallet(session(fields), "4", "DTH", fields.optString("dth_operator"), fields.optString("dth_number"),
                fields.optString("dth_circle"), fields.optString("dth_amount"));
    }

    /** GAS_BILL_PAYMENT (gas_number, gas_operator, gas_amount, promocode_id, checkToken): as MOBILE_RECHARGE, service type 7. */
    String gasBillPayment(JSONObject fields) throws JSONException, Refused {
        return payFromWallet(session(fields), "7", "GAS", fields.optString("gas_operator"), fields.optString("gas_number"),
                "", fields.optString("gas_amount"));
    }

    /** operatorListUrl: the electricity boards, each with the extra field it asks for (validator2) and its choices (data). */
    String electricityOperators(JSONObject fields) throws JSONException, Refused {
        customer(fields);
        JSONArray operators = new JSONArray();
        JSONArray all = state.getJSONArray("operators");
        for (int i = 0; i < all.length(); i++) {
            JSONObject operator = all.getJSONObject(i);
            if (!operator.getString("service").equals("Electricity")) continue;
            operators.put(new JSONObject().put("operator_id", operator.getString("operator_id"))
                    .put("operator_name", operator.getString("operator_name")).put("icon", operator.getString("icon"))
                    .put("validator2", operator.getString("validator2")).put("data", operator.getString("data")));
        }
        return operators.toString();
    }

    /** fetchBillUrl (operator_id, consumer_number, validator, mobile_number): the unpaid bill of the consumer, else status "0" and why. */
    String fetchBill(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONObject bill = electricityBill(fields.optString("operator_id"), fields.optString("consumer_number"));
        if (bill == null || bill.optBoolean("paid")) {
            return new JSONObject().put("status", ResponseCode.FAILURE.toString())
                    .put("message", bill == null ? "No bill found for consumer number " + fields.optString("consumer_number") + "." : "The bill is already paid.").toString();
        }
        return new JSONObject().put("status", ResponseCode.BILL_FETCHED.toString()).put("bill", new JSONObject()
                .put("consumer_number", bill.getString("consumer_number")).put("billing_unit", bill.getString("billing_unit"))
                .put("due_date", bill.getString("due_date")).put("amount", bill.getString("amount"))
                .put("name", bill.getString("name")).put("validator3", "")).toString();
    }

    /**
     * ELECTRICITY_BILL_PAYMENT (electricity_number, electricity_operator, electricity_amount, validator,
     * customer_mobile_number, promocode_id, checkToken, validator3, customer_name): as MOBILE_RECHARGE,
     * service type 6; the fetched bill is then paid.
     */
    String electricityBillPayment(JSONObject fields) throws JSONException, Refused {
        String operatorId = fields.optString("electricity_operator"), number = fields.optString("electricity_number");
        String answer = payFromWallet(session(fields), "6", "Electricity", operatorId, number, "", fields.optString("electricity_amount"));
        JSONObject bill = electricityBill(operatorId, number);
        if (bill != null && answer.equals(ResponseCode.REQUEST_SUBMITTED.toString())) bill.put("paid", true);
        return answer;
    }

    /** The seeded electricity bill of this board and consumer number, or null. */
    JSONObject electricityBill(String operatorId, String number) throws JSONException {
        JSONArray bills = state.getJSONArray("electricity_bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getString("operator_id").equals(operatorId) && bill.getString("consumer_number").equals(number)) return bill;
        }
        return null;
    }

    /**
     * A DTH recharge or bill payment from the wallet, in a session the PIN has unlocked: checks the
     * operator of the service, the number and the amount against the wallet, debits it (less a
     * promocode's cashback) and records the transaction and its pushed result as MOBILE_RECHARGE does.
     */
    String payFromWallet(JSONObject account, String serviceType, String service, String operatorId, String number,
                                 String circle, String amountText) throws JSONException {
        JSONObject operator = item("operators", "operator_id", operatorId);
        if (operator == null || !operator.getString("service").equals(service)) return ResponseCode.OPERATOR_NOT_ACTIVE.toString();
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0 || !number.matches("[0-9A-Za-z]{4,20}")) {
            push(account, "INVALID AMOUNT", operator, number, amount.max(BigDecimal.ZERO));
            return ResponseCode.INVALID_AMOUNT.toString();
        }
        BigDecimal balance = new BigDecimal(account.getString("wallet_balance"));
        BigDecimal debit = RechargePlansEndpoints.debit(this, account, operator.getString("operator_id"), amount);
        if (balance.compareTo(debit) < 0) {
            push(account, "LOW BALANCE", operator, number, amount);
            return ResponseCode.LOW_BALANCE.toString();
        }
        account.put("wallet_balance", balance.subtract(debit).setScale(2).toPlainString());
        record(account, StatusCodes.RECHARGE, debit.negate(), "Recharge of " + number, number);
        JSONArray transactions = state.getJSONArray("transactions");
        transactions.put(new JSONObject()
                .put("recharge_id", String.valueOf(transactions.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("service_type", serviceType)
                .put("number", number)
                .put("operator_id", operator.getString("operator_id"))
                .put("operator_name", operator.getString("operator_name"))
                .put("circle_id", circle)
                .put("amount", amount.setScale(2).toPlainString())
                .put("date", now())
                .put("status", RechargeStatus.SUCCESS.toString()));
        RechargePlansEndpoints.paid(this, debit);
        push(account, "RECHARGE SUCCESS", operator, number, amount);
        return ResponseCode.REQUEST_SUBMITTED.toString();
    }

    // Wallet: adding money through the payment gateway, the wallet ledger and the recharge history.

    /** GET_FUND_REQUEST_LOCK: the least amount a top-up may be. */
    String fundRequestLock(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return new JSONObject().put("fund_request_lock", state.getJSONObject("gateway").getString("fund_request_lock")).toString();
    }

    /** CREATE_PAYMENT_ORDER (amount, txn_type): a gateway order for the amount, kept unpaid until ADD_MONEY_PG. */
    String createPaymentOrder(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields), gateway = state.getJSONObject("gateway");
        BigDecimal amount = amount(fields.optString("amount"));
        if (!"1".equals(state.getJSONObject("payment_options").optString("pgw_status"))) {
            return new JSONObject().put("status", "0").put("message", state.getJSONObject("payment_options").optString("pgw_msg")).toString();
        }
        if (amount.compareTo(new BigDecimal(gateway.getString("fund_request_lock"))) < 0) {
            return new JSONObject().put("status", "0").put("message", "Minimum amount is " + gateway.getString("fund_request_lock")).toString();
        }
        if (!state.has("payment_orders")) state.put("payment_orders", new JSONArray());
        JSONArray orders = state.getJSONArray("payment_orders");
        JSONObject order = new JSONObject()
                .put("payment_id", String.valueOf(orders.length() + 1))
                .put("order_id", "order_" + secret("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789", 14))
                .put("customer_id", account.getString("customer_id"))
                .put("amount", amount.setScale(2).toPlainString())
                .put("status", "created");
        orders.put(order);
        return new JSONObject().put("status", "1").put("r_order_id", order.getString("order_id")).put("payment_id", order.getString("payment_id")).toString();
    }

    /** GET_PAYMENT_MODES: the gateway's methods that are open. */
    String paymentModes(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONObject gateway = state.getJSONObject("gateway"), modes = new JSONObject();
        for (String key : new String[]{"pgw_netbanking", "pgw_card", "pgw_upi", "pgw_wallet"}) modes.put(key, gateway.getString(key));
        return modes.toString();
    }

    /** RAZORPAY_KEY: the gateway's public key. */
    String razorpayKey(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return new JSONObject().put("razor_key", state.getJSONObject("gateway").getString("razor_key")).toString();
    }

    /**
     * ADD_MONEY_PG (amount, razorpay_order_id, razorpay_payment_id, razorpay_signature, payment_id,
     * fund_request_type): the gateway's report of a paid order; the member's unpaid order of that
     * amount is marked paid, the wallet (the DMT wallet for type "2") credited and the credit recorded.
     */
    String addMoneyPg(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields), order = null;
        JSONArray orders = state.optJSONArray("payment_orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject candidate = orders.getJSONObject(i);
            if (candidate.getString("payment_id").equals(fields.optString("payment_id"))
                    && candidate.getString("order_id").equals(fields.optString("razorpay_order_id"))
                    && candidate.getString("customer_id").equals(account.getString("customer_id"))) order = candidate;
        }
        String paymentId = fields.optString("razorpay_payment_id");
        if (order == null || !order.getString("status").equals("created") || paymentId.isEmpty()
                || fields.optString("razorpay_signature").isEmpty() || amount(fields.optString("amount")).compareTo(new BigDecimal(order.getString("amount"))) != 0) {
            return new JSONObject().put("status", "0").put("message", "Payment not verified").toString();
        }
        order.put("status", "paid").put("gateway_payment_id", paymentId);
        String wallet = "2".equals(fields.optString("fund_request_type")) ? "dmt_balance" : "wallet_balance";
        BigDecimal amount = new BigDecimal(order.getString("amount"));
        account.put(wallet, new BigDecimal(account.getString(wallet)).add(amount).setScale(2).toPlainString());
        if (wallet.equals("wallet_balance")) record(account, StatusCodes.ONLINE_PAYMENT, amount, "Added by payment gateway, " + paymentId, null);
        return new JSONObject().put("status", "1").put("message", "Amount added").toString();
    }

    /** WALLET_SUMMARY (from_date, to_date, both optional, yyyy-MM-dd): the member's wallet entries, newest first. */
    String walletSummary(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id");
        String from = fields.optString("from_date"), to = fields.optString("to_date");
        JSONArray entries = new JSONArray(), ledger = state.optJSONArray("ledger");
        for (int i = ledger == null ? -1 : ledger.length() - 1; i >= 0; i--) {
            JSONObject entry = ledger.getJSONObject(i);
            String day = entry.getString("created_at").substring(0, 10);
            if (!entry.getString("customer_id").equals(customerId) || (!from.isEmpty() && day.compareTo(from) < 0)
                    || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            JSONObject shown = new JSONObject(entry.toString());
            shown.remove("customer_id");
            entries.put(shown);
        }
        return entries.toString();
    }

    /** TRANSACTION_HISTORY (id, and recharge_id or number to narrow it): the member's recharges, newest first. */
    String transactionHistory(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id");
        JSONArray history = new JSONArray(), transactions = state.getJSONArray("transactions");
        for (int i = transactions.length() - 1; i >= 0; i--) {
            JSONObject transaction = transactions.getJSONObject(i);
            if (!transaction.getString("customer_id").equals(customerId)
                    || (fields.has("recharge_id") && !transaction.getString("recharge_id").equals(fields.optString("recharge_id")))
                    || (fields.has("number") && !transaction.getString("number").contains(fields.optString("number")))) continue;
            history.put(historyRow(transaction));
        }
        return history.toString();
    }

    /** A row of TRANSACTION_HISTORY and MEMBER_HISTORY: a recharge with its operator's and circle's names and icon. */
    JSONObject historyRow(JSONObject transaction) throws JSONException {
        JSONObject circle = item("circles", "circle_id", transaction.optString("circle_id"));
        JSONObject operator = item("operators", "operator_id", transaction.getString("operator_id"));
        return new JSONObject().put("txn_id", transaction.getString("recharge_id"))
                .put("operator_id", transaction.getString("operator_id")).put("operator_name", transaction.getString("operator_name"))
                .put("number", transaction.getString("number")).put("status", transaction.getString("status"))
                .put("recharge_amount", transaction.getString("amount")).put("recharge_date", transaction.getString("date"))
                .put("operator_reference", transaction.optString("operator_reference"))
                .put("circle_id", transaction.optString("circle_id")).put("circle_name", circle == null ? "" : circle.getString("circle_name"))
                .put("service", operator.getString("service")).put("api_message", transaction.optString("api_message"))
                .put("icon", operator.getString("icon"));
    }

    /** UPI_APPS: the UPI apps a top-up may be paid with, each with the company account it pays (upi_id, bank, holder). */
    String upiApps(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return state.getJSONArray("upi_apps").toString();
    }

    /**
     * TRANSACTION_REPORT (id, and recharge_id, or number, from_date and to_date): the member's wallet
     * entries, newest first, each with the recharge it paid where it paid one.
     */
    String transactionReport(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id");
        String from = fields.optString("from_date"), to = fields.optString("to_date"), number = fields.optString("number");
        JSONArray report = new JSONArray(), ledger = state.optJSONArray("ledger");
        for (int i = ledger == null ? -1 : ledger.length() - 1; i >= 0; i--) {
            JSONObject entry = ledger.getJSONObject(i);
            String day = entry.getString("created_at").substring(0, 10), rechargeId = entry.optString("recharge_id");
            if (!entry.getString("customer_id").equals(customerId)) continue;
            if (fields.has("recharge_id") ? !rechargeId.equals(fields.optString("recharge_id"))
                    : (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)
                    || (!number.isEmpty() && !entry.optString("number").contains(number))) continue;
            JSONObject row = new JSONObject();
            for (String key : new String[]{"fund_request_id", "fund_transfer_id", "recharge_id", "commission", "surcharge", "operator_id",
                    "number", "recharge_amount", "recharge_date", "operator_name", "recharge_status", "api_message", "operator_reference",
                    "request_date", "request_amount", "utr_number", "request_status", "transfer_date", "transfer_amount", "transfer_status",
                    "downline_id", "member_name", "icon"}) {
                row.put(key, "");
            }
            row.put("wallet_id", String.valueOf(i + 1)).put("credit_amount", entry.getString("credit_amount"))
                    .put("debit_amount", entry.getString("debit_amount")).put("wallet_balance", entry.getString("wallet_balance"))
                    .put("transaction_type", entry.getString("transaction_type")).put("created_at", entry.getString("created_at"));
            JSONObject recharge = rechargeId.isEmpty() ? null : item("transactions", "recharge_id", rechargeId);
            if (recharge != null) {
                row.put("recharge_id", rechargeId).put("operator_id", recharge.getString("operator_id")).put("number", recharge.getString("number"))
                        .put("recharge_amount", recharge.getString("amount")).put("recharge_date", recharge.getString("date"))
                        .put("operator_name", recharge.getString("operator_name")).put("recharge_status", recharge.getString("status"))
                        .put("api_message", recharge.optString("api_message")).put("operator_reference", recharge.optString("operator_reference"))
                        .put("commission", recharge.optString("commission", "0.00")).put("surcharge", recharge.optString("surcharge", "0.00"))
                        .put("icon", item("operators", "operator_id", recharge.getString("operator_id")).getString("icon"));
            }
            JSONObject request = entry.has("fund_request_id") ? item("fund_requests", "id", entry.getString("fund_request_id")) : null;
            if (request != null) {
                row.put("fund_request_id", request.getString("id")).put("request_date", request.getString("request_date"))
                        .put("request_amount", request.getString("amount")).put("utr_number", request.getString("utr_number"))
                        .put("request_status", request.getString("status"));
            }
            JSONObject transfer = entry.has("fund_transfer_id") ? item("fund_transfers", "fund_transfer_id", entry.getString("fund_transfer_id")) : null;
            if (transfer != null) {
                JSONObject other = find("customer_id", transfer.getString(transfer.getString("downline_id").equals(customerId) ? "customer_id" : "downline_id"));
                row.put("fund_transfer_id", transfer.getString("fund_transfer_id")).put("transfer_date", transfer.getString("transfer_date"))
                        .put("transfer_amount", transfer.getString("amount")).put("transfer_status", transfer.getString("status"))
                        .put("downline_id", transfer.getString("downline_id")).put("member_name", other.optString("name"));
            }
            report.put(row);
        }
        return report.toString();
    }

    /** Records a wallet entry: a credit for a positive amount, a debit for a negative one, with the balance after it. */
    void record(JSONObject account, Integer type, BigDecimal amount, String remark, String number) throws JSONException {
        if (!state.has("ledger")) state.put("ledger", new JSONArray());
        JSONObject entry = new JSONObject()
                .put("customer_id", account.getString("customer_id"))
                .put("created_at", now())
                .put("credit_amount", amount.signum() > 0 ? amount.setScale(2).toPlainString() : "0.00")
                .put("debit_amount", amount.signum() < 0 ? amount.negate().setScale(2).toPlainString() : "0.00")
                .put("wallet_balance", account.getString("wallet_balance"))
                .put("remark", remark)
                .put("transaction_type", type.toString())
                .put("number", number == null ? JSONObject.NULL : number);
        // A recharge's entry is made just before its transaction is recorded, so it names the id that transaction gets.
        if (type.equals(StatusCodes.RECHARGE)) entry.put("recharge_id", String.valueOf(state.getJSONArray("transactions").length() + 1));
        state.getJSONArray("ledger").put(entry);
    }

    /** The time now, as the state records it ("yyyy-MM-dd HH:mm:ss"). */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** An amount as the app sends it; text that is no number counts as zero. */
    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** LANDLINE_RECHARGE (landline_std_code, landline_number, landline_operator, landline_amount, account_number, promocode_id, checkToken): as MOBILE_RECHARGE, service type 5. */
    String landlineRecharge(JSONObject fields) throws JSONException, Refused {
        return payFromWallet(session(fields), "5", "Landline", fields.optString("landline_operator"), fields.optString("landline_number"),
                "", fields.optString("landline_amount"));
    }

    /** CATEGORIES_URL: the shop's categories. */
    String shopCategories(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return state.getJSONArray("categories").toString();
    }

    /** SUB_CATEGORIES_URL (category_id): that category's sub-categories, each with the category's name. */
    String shopSubCategories(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONArray shown = new JSONArray(), subCategories = state.getJSONArray("sub_categories");
        for (int i = 0; i < subCategories.length(); i++) {
            JSONObject subCategory = subCategories.getJSONObject(i);
            if (!subCategory.getString("category_id").equals(fields.optString("category_id"))) continue;
            shown.put(new JSONObject(subCategory.toString())
                    .put("category_name", item("categories", "category_id", subCategory.getString("category_id")).getString("category_name")));
        }
        return shown.toString();
    }

    /** BRANDS_URL (sub_category_id): the brands that have products in that sub-category. */
    String shopBrands(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONArray shown = new JSONArray(), brands = state.getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            String brandId = brands.getJSONObject(i).getString("brand_id");
            for (JSONObject product : shopProducts(ItemType.SUBCATEGORY.toString(), fields.optString("sub_category_id"))) {
                if (product.getString("brand_id").equals(brandId)) {
                    shown.put(brands.getJSONObject(i));
                    break;
                }
            }
        }
        return shown.toString();
    }

    /** PRODUCT_COUNT (type, id): how many products the category, sub-category or brand has. */
    String productCount(JSONObject fields) throws JSONException, Refused {
        session(fields);
        return new JSONObject().put("count", String.valueOf(shopProducts(fields.optString("type"), fields.optString("id")).size())).toString();
    }

    /**
     * PRODUCTS_URL, GET_PRODUCTS and PRODUCT_DETAILS (type, id, offset): a page of ten products of a
     * category, sub-category or brand, the one product (ItemType) or those of a named list ("top_products", ...), each with its
     * brand's name and, per variant, the quantity in the member's cart.
     */
    String shopProducts(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id");
        List<JSONObject> products = shopProducts(fields.optString("type"), fields.optString("id"));
        int offset = Math.max(0, (int) amount(fields.optString("offset")).longValue());
        JSONArray page = new JSONArray();
        for (int i = offset; i < products.size() && i < offset + 10; i++) {
            JSONObject product = new JSONObject(products.get(i).toString());
            product.put("brand_name", item("brands", "brand_id", product.getString("brand_id")).getString("brand_name"))
                    .put("in_wishlist", "0");
            JSONArray variants = product.getJSONArray("varients");
            for (int j = 0; j < variants.length(); j++) {
                JSONObject line = cartLine(customerId, variants.getJSONObject(j).getString("product_details_id"));
                variants.getJSONObject(j).put("cart_quantity", line == null ? "0" : line.getString("quantity"));
            }
            product.remove("lists");
            page.put(product);
        }
        return new JSONObject().put("products", page).toString();
    }

    /** The products of a category, sub-category or brand, or the product (ItemType), with this id, or of the list named by the type. */
    List<JSONObject> shopProducts(String type, String id) throws JSONException {
        String key = type.equals(ItemType.CATEGORY.toString()) ? "category_id" : type.equals(ItemType.SUBCATEGORY.toString()) ? "sub_category_id"
                : type.equals(ItemType.BRAND.toString()) ? "brand_id" : type.equals(ItemType.PRODUCT.toString()) ? "product_id" : null;
        List<JSONObject> found = new ArrayList<>();
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            boolean listed = false;
            for (int j = 0; key == null && j < product.getJSONArray("lists").length(); j++) listed |= product.getJSONArray("lists").getString(j).equals(type);
            if (key != null ? product.getString(key).equals(id) : listed) found.add(product);
        }
        return found;
    }

    /** The member's cart line of this variant, or null. */
    JSONObject cartLine(String customerId, String productDetailsId) throws JSONException {
        JSONArray carts = state.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject line = carts.getJSONObject(i);
            if (line.getString("customer_id").equals(customerId) && line.getString("product_details_id").equals(productDetailsId)) return line;
        }
        return null;
    }

    /** The product that has the variant with this id, or null. */
    JSONObject productOfVariant(String productDetailsId) throws JSONException {
        JSONArray products = state.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray variants = products.getJSONObject(i).getJSONArray("varients");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).getString("product_details_id").equals(productDetailsId)) return products.getJSONObject(i);
            }
        }
        return null;
    }

    /** CART_URL: the member's cart, a row per variant with the product, its price, discount and GST rates. */
    String cart(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id");
        JSONArray rows = new JSONArray(), carts = state.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject line = carts.getJSONObject(i);
            if (!line.getString("customer_id").equals(customerId)) continue;
            JSONObject product = productOfVariant(line.getString("product_details_id")), variant = null;
            JSONArray variants = product.getJSONArray("varients");
            for (int j = 0; j < variants.length(); j++) {
                if (variants.getJSONObject(j).getString("product_details_id").equals(line.getString("product_details_id"))) variant = variants.getJSONObject(j);
            }
            JSONObject row = new JSONObject(variant.toString()).put("quantity", line.getString("quantity"))
                    .put("product_id", product.getString("product_id")).put("product_name", product.getString("product_name"))
                    .put("image", product.getString("image"));
            for (String rate : new String[]{"igst_rate", "cgst_rate", "sgst_rate"}) row.put(rate, product.getString(rate));
            rows.put(row);
        }
        return rows.toString();
    }

    /**
     * CART_UPDATE (product_id, product_details_id, quantity, action): sets the member's quantity of
     * that variant; a quantity of nought takes it out of the cart. "1" when done, "0" for an unknown
     * variant or a quantity that is no whole number.
     */
    String cartUpdate(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id"), productDetailsId = fields.optString("product_details_id");
        JSONObject product = productOfVariant(productDetailsId);
        if (product == null || !product.getString("product_id").equals(fields.optString("product_id"))
                || !fields.optString("quantity").matches("[0-9]{1,3}")) return ResponseCode.FAILURE.toString();
        int quantity = Integer.parseInt(fields.optString("quantity"));
        JSONObject line = cartLine(customerId, productDetailsId);
        if (line == null && quantity > 0) {
            state.getJSONArray("carts").put(new JSONObject().put("customer_id", customerId).put("product_details_id", productDetailsId)
                    .put("quantity", String.valueOf(quantity)));
        } else if (line != null && quantity > 0) {
            line.put("quantity", String.valueOf(quantity));
        } else if (line != null) {
            removeCartLine(customerId, productDetailsId);
        }
        return ResponseCode.SUCCESS.toString();
    }

    /** CART_REMOVE (product_details_id): takes that variant out of the member's cart; "0" when it wasn't there. */
    String cartRemove(JSONObject fields) throws JSONException, Refused {
        String customerId = session(fields).getString("customer_id");
        return (removeCartLine(customerId, fields.optString("product_details_id")) ? ResponseCode.SUCCESS : ResponseCode.FAILURE).toString();
    }

    boolean removeCartLine(String customerId, String productDetailsId) throws JSONException {
        JSONArray carts = state.getJSONArray("carts");
        for (int i = 0; i < carts.length(); i++) {
            JSONObject line = carts.getJSONObject(i);
            if (line.getString("customer_id").equals(customerId) && line.getString("product_details_id").equals(productDetailsId)) {
                carts.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * MY_COMMISSION (user_id): the commission and surcharge slab that applies to the member on each
     * operator (ReportEndpoints.slab, as its earnings), each with its operator's name, service and icon.
     */
    String myCommission(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        if (!account.getString("customer_id").equals(fields.optString("user_id"))) throw new Refused(ResponseCode.invalidRequestCode);
        JSONArray slabs = new JSONArray(), operators = state.getJSONArray("operators");
        for (int i = 0; i < operators.length(); i++) {
            JSONObject operator = operators.getJSONObject(i), slab = ReportEndpoints.slab(this, account, operator.getString("operator_id"));
            if (slab == null) continue;
            slabs.put(new JSONObject().put("operator_id", slab.getString("operator_id"))
                    .put("operator_name", operator.getString("operator_name")).put("service", operator.getString("service"))
                    .put("icon", operator.getString("icon")).put("type", slab.getString("type"))
                    .put("is_flat_percent", slab.getString("is_flat_percent")).put("commission_surcharge", slab.getString("commission_surcharge")));
        }
        return slabs.toString();
    }

    /** FASTAG_CHECK (operator_id, vehicle_registration_number, customer_mobile_number): the tag of a registration number at a FASTag issuer, else an invalid request. */
    String fastagCheck(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONObject operator = item("operators", "operator_id", fields.optString("operator_id"));
        String vehicle = fields.optString("vehicle_registration_number").toUpperCase();
        if (operator == null || !operator.getString("service").equals("Fastag") || !vehicle.matches("[A-Z]{2}[0-9]{1,2}[A-Z]{0,3}[0-9]{4}")
                || !fields.optString("customer_mobile_number").matches("[6-9][0-9]{9}")) {
            throw new Refused(ResponseCode.invalidRequestCode);
        }
        return new JSONObject().put("status", "1").put("operator_name", operator.getString("operator_name"))
                .put("vehicle_registration_number", vehicle).toString();
    }

    /** FASTAG_PAY (vehicle_registration_number, operator_id, customer_mobile_number, amount, promocode_id, checkToken): as MOBILE_RECHARGE, service type 0, which Fastag lists. */
    String fastagPay(JSONObject fields) throws JSONException, Refused {
        return payFromWallet(session(fields), "0", "Fastag", fields.optString("operator_id"), fields.optString("vehicle_registration_number"),
                "", fields.optString("amount"));
    }

    /** PAYMENT_MODES: the company's accounts a retailer may deposit into, as the "to" list of a fund request. */
    String companyBanks(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONArray banks = new JSONArray();
        JSONArray seeded = state.getJSONArray("company_banks");
        for (int i = 0; i < seeded.length(); i++) {
            banks.put(new JSONObject().put("id", seeded.getJSONObject(i).getString("id")).put("name", seeded.getJSONObject(i).getString("name")));
        }
        return banks.toString();
    }

    /** BANKS: the retailer's own bank accounts, the "from" list of a fund request. */
    String customerBanks(JSONObject fields) throws JSONException, Refused {
        JSONArray banks = session(fields).optJSONArray("banks");
        return (banks == null ? new JSONArray() : banks).toString();
    }

    /**
     * FUND_REQUEST (from_bank, to_bank, amount, payment_mode, utr_number, payment_date, remark, fund_request_type):
     * recorded as pending (DepositStatus.PROCESSING) for the admin; "3" when the reference was sent before, "2" when a bank, the
     * amount (below the lock) or the reference is wrong, else "1".
     */
    String fundRequest(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        String utr = fields.optString("utr_number").trim();
        if (!state.has("fund_requests")) state.put("fund_requests", new JSONArray());
        JSONArray requests = state.getJSONArray("fund_requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("utr_number").equalsIgnoreCase(utr)) return ResponseCode.responseCode26.toString();
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(fields.optString("amount"));
        } catch (NumberFormatException e) {
            return ResponseCode.responseCode25.toString();
        }
        String fromBank = bankName(account.optJSONArray("banks"), "bank_id", fields.optString("from_bank"));
        String toBank = bankName(state.getJSONArray("company_banks"), "id", fields.optString("to_bank"));
        if (fromBank == null || toBank == null || utr.isEmpty() || !fields.optString("payment_date").matches("\\d{4}-\\d{2}-\\d{2}")
                || amount.compareTo(new BigDecimal(state.getJSONObject("gateway").getString("fund_request_lock"))) < 0) {
            return ResponseCode.responseCode25.toString();
        }
        requests.put(new JSONObject()
                .put("id", String.valueOf(requests.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("from_bank", fromBank)
                .put("to_bank", toBank)
                .put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("payment_mode", fields.optString("payment_mode"))
                .put("utr_number", utr)
                .put("payment_date", fields.getString("payment_date"))
                .put("remark", fields.optString("remark"))
                .put("fund_request_type", fields.optString("fund_request_type", "1"))
                .put("status", DepositStatus.PROCESSING.toString())
                .put("request_date", now())
                .put("process_date", JSONObject.NULL));
        return ResponseCode.responseCode24.toString();
    }

    /** FUND_REQUEST_SUMMARY (from_date, to_date, txn_id, each may be empty or absent): the retailer's fund requests, newest first. */
    String fundRequestSummary(JSONObject fields) throws JSONException, Refused {
        String customer = session(fields).getString("customer_id");
        String from = fields.optString("from_date"), to = fields.optString("to_date"), txn = fields.optString("txn_id").trim();
        JSONArray requests = state.optJSONArray("fund_requests"), found = new JSONArray();
        for (int i = requests == null ? -1 : requests.length() - 1; i >= 0; i--) {
            JSONObject request = requests.getJSONObject(i);
            String day = request.getString("request_date").substring(0, 10);
            if (request.getString("customer_id").equals(customer) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0) && (txn.isEmpty() || request.getString("utr_number").equalsIgnoreCase(txn))) {
                found.put(request);
            }
        }
        return found.toString();
    }

    /** The name of the bank with this id in the list, or null. */
    static String bankName(JSONArray banks, String key, String id) throws JSONException {
        for (int i = 0; banks != null && i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString(key).equals(id)) return banks.getJSONObject(i).getString("name");
        }
        return null;
    }

    /**
     * updateProfile (first_name, middle_name, last_name, date_of_birth, address, village, pincode,
     * taluka, district, state, aadhaar_number, pan_number, business_name, gst_number; multipart):
     * keeps the member's new details ("status" 1); the Aadhaar and PAN numbers only while the KYC is
     * not approved, and the document images sent (KycDocuments). A missing name, address or pincode
     * is answered in "error".
     */
    String updateProfile(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        JSONArray error = new JSONArray();
        for (String key : new String[]{"first_name", "last_name", "address", "pincode"}) {
            if (fields.optString(key).trim().isEmpty()) error.put(new JSONObject().put(key, "is required"));
        }
        if (error.length() > 0) return new JSONObject().put("status", ResponseCode.FAILURE.toString()).put("error", error).toString();
        account.put("name", (fields.getString("first_name") + " " + fields.optString("middle_name") + " " + fields.getString("last_name")).replaceAll("\\s+", " ").trim());
        List<String> keys = new ArrayList<>(Arrays.asList("date_of_birth", "address", "village", "pincode", "taluka", "district", "state", "business_name", "gst_number"));
        if (!account.optString("kyc_status").equals(ModeConstants.APPROVED.toString())) keys.addAll(Arrays.asList("aadhaar_number", "pan_number"));
        for (String key : keys) {
            if (fields.has(key)) account.put(key, fields.getString(key).trim());
        }
        if (!account.optString("kyc_status").equals(ModeConstants.APPROVED.toString())) KycDocuments.keep(fields, account);
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("error", error).toString();
    }

    /**
     * RECHARGE (number, service_type, operator_id, circle_id, amount, optional1, promocode_id, checkToken):
     * an insurance premium (service type 8, optional1 the holder's birth date) as MOBILE_RECHARGE;
     * no other service is paid here from the wallet.
     */
    String recharge(JSONObject fields) throws JSONException, Refused {
        JSONObject account = session(fields);
        if (!fields.optString("service_type").equals("8")) return ResponseCode.SERVICE_NOT_ACTIVE.toString();
        if (!fields.optString("optional1").matches("[0-9]{2}-[0-9]{2}-[0-9]{4}")) return ResponseCode.INCORRECT_DETAILS.toString();
        return payFromWallet(account, "8", "Insurance", fields.optString("operator_id"), fields.optString("number"),
                fields.optString("circle_id"), fields.optString("amount"));
    }

    /** pincodeLookup (pincode): the taluka, district and state of a known pincode; INVALID_PINCODE for an unknown one. */
    String pincodeLookup(JSONObject fields) throws JSONException, Refused {
        session(fields);
        JSONObject place = item("pincodes", "pincode", fields.optString("pincode"));
        return place == null ? ResponseCode.INVALID_PINCODE.toString() : place.toString();
    }

    String signedIn(JSONObject account) throws JSONException {
        return new JSONObject()
                .put("status", ResponseCode.responseCode1.toString())
                .put("customer_id", account.getString("customer_id"))
                .put("token", account.getString("token"))
                .put("password", account.getString("password"))
                .toString();
    }

    boolean known(JSONObject account, String device) {
        JSONArray devices = account.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            if (devices.optString(i).equals(device)) return true;
        }
        return false;
    }

    JSONObject find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        JSONArray accounts = state.optJSONArray("accounts");
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.optJSONObject(i);
            if (account != null && value.equalsIgnoreCase(account.optString(key))) return account;
        }
        return null;
    }

    void sendMessage(JSONObject account, String text) throws JSONException {
        JSONObject message = new JSONObject().put("to", account.getString("mobile")).put("text", text);
        messages.add(message);
        System.out.println("SMS to " + account.getString("mobile") + ": " + text);
    }

    String secret(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return out.toString();
    }

    // The envelope, as AppUtils.encrypt/decrypt and HashUtils make it.

    /** Base64 of the IV (16 hex characters of 8 random bytes) followed by the AES/CBC/PKCS5 text. */
    String encrypt(String plain) {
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
    String decrypt(String data) {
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
    static String hash(String json) {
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

    static String read(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString(charset);
    }

    /** The parts of a multipart/form-data body, as ApiRequest2 sends them: each text part's value, each file part's file name (and its bytes, KycDocuments.CONTENT). */
    private static Map<String, String> multipart(String body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split), value = part.substring(split + 4);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            boolean isFile = file.find();
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            if (isFile) fields.put(name.group(1) + KycDocuments.CONTENT, value);
            fields.put(name.group(1), isFile ? file.group(1) : value);
        }
        return fields;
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

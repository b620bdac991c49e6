package server;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.ResponseCode;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (AppServer): the support area. Answers SUPPORT_INFO (the
 * core answers CUSTOMER_SUPPORT); the disputes (VIEW_DISPUTE, VALIDATE_DISPUTE, SUBMIT_DISPUTE); the member's own
 * bank accounts (LOAD_BANK_ACCOUNTS, ITEM_LIST the banks to choose from, saveBankUrl) and the
 * company's (bankDetailsUrl); the rewards (REWARDS); the UTI (PAN card) services: the PSA
 * registration (utiPsaDetails, UTI_REGISTRATION) and the coupons (couponCountUrl, couponListUrl,
 * COUPON_CHARGES, PURCHASE_COUPON, a paid service the wallet is debited for). Each answers from the
 * request and the state as AppServer's own endpoints do.
 */
final class SupportEndpoints {
    /** dispute_type as the app sends it for a money transfer; a recharge's dispute sends none. */
    private static final String DMT_DISPUTE = "2", RECHARGE_DISPUTE = "1";

    private SupportEndpoints() {
    }

    static void routes(AppServer server) {
        route(server, ApiEndpoints.SUPPORT_INFO, SupportEndpoints::supportInfo);
        route(server, ApiEndpoints.VIEW_DISPUTE, SupportEndpoints::viewDispute);
        route(server, ApiEndpoints.VALIDATE_DISPUTE, SupportEndpoints::validateDispute);
        route(server, ApiEndpoints.SUBMIT_DISPUTE, SupportEndpoints::submitDispute);
        route(server, ApiEndpoints.LOAD_BANK_ACCOUNTS, SupportEndpoints::loadBankAccounts);
        route(server, ApiUrls.ITEM_LIST, SupportEndpoints::bankList);
        route(server, ApiUrls.saveBankUrl, SupportEndpoints::saveBank);
        route(server, ApiUrls.bankDetailsUrl, SupportEndpoints::bankDetails);
        route(server, ApiEndpoints.REWARDS, SupportEndpoints::rewards);
        route(server, ApiEndpoints.utiPsaDetails, SupportEndpoints::utiPsaDetails);
        route(server, ApiEndpoints.UTI_REGISTRATION, SupportEndpoints::utiRegistration);
        route(server, ApiUrls.couponCountUrl, SupportEndpoints::couponCount);
        route(server, ApiUrls.couponListUrl, SupportEndpoints::couponList);
        route(server, ApiEndpoints.COUPON_CHARGES, SupportEndpoints::couponCharges);
        route(server, ApiEndpoints.PURCHASE_COUPON, SupportEndpoints::purchaseCoupon);
    }

    interface Handler {
        String answer(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused;
    }

    private static void route(AppServer server, String url, Handler handler) {
        server.route(url, fields -> handler.answer(server, fields));
    }

    /**
     * SUPPORT_INFO: the support and sales numbers (each list comma-separated), WhatsApp number,
     * e-mails and office address; open to anyone, as the login screen asks it before a sign-in.
     */
    static String supportInfo(AppServer server, JSONObject fields) throws JSONException {
        JSONObject support = server.state().getJSONObject("support"), office = server.state().getJSONObject("office");
        return new JSONObject(support.toString()).put("sales_support", office.getString("sales_support"))
                .put("sales_email", office.getString("sales_email")).put("address", office.getString("address")).toString();
    }

    /** VIEW_DISPUTE (dispute_type "2" for money transfers, else none): the member's disputes of that kind, newest first. */
    static String viewDispute(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id"), type = disputeType(fields);
        JSONArray shown = new JSONArray(), disputes = server.state().getJSONArray("disputes");
        for (int i = disputes.length() - 1; i >= 0; i--) {
            JSONObject dispute = disputes.getJSONObject(i);
            if (!dispute.getString("customer_id").equals(customerId) || !dispute.getString("dispute_type").equals(type)) continue;
            JSONObject row = new JSONObject(dispute.toString());
            row.remove("customer_id");
            shown.put(row);
        }
        return shown.toString();
    }

    /** VALIDATE_DISPUTE (txn_id, dispute_type): whether the member has that transaction, of that kind. */
    static String validateDispute(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        return (transaction(server, account, fields) != null ? ResponseCode.transactionAvailable : ResponseCode.transactionNotAvailable).toString();
    }

    /**
     * SUBMIT_DISPUTE (txn_id, msg, dispute_type): records a pending dispute of the member's transaction;
     * disputeAlreadyRaised when one is open on it, disputeFailed for a transaction the member hasn't
     * or an empty message.
     */
    static String submitDispute(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String txnId = fields.optString("txn_id").trim(), message = fields.optString("msg").trim(), type = disputeType(fields);
        if (transaction(server, account, fields) == null || message.isEmpty()) return ResponseCode.disputeFailed.toString();
        JSONArray disputes = server.state().getJSONArray("disputes");
        for (int i = 0; i < disputes.length(); i++) {
            JSONObject dispute = disputes.getJSONObject(i);
            if (dispute.getString("txn_id").equals(txnId) && dispute.getString("dispute_type").equals(type)) {
                return ResponseCode.disputeAlreadyRaised.toString();
            }
        }
        disputes.put(new JSONObject()
                .put("dispute_id", String.valueOf(disputes.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("txn_id", txnId)
                .put("dispute_type", type)
                .put("dispute_message", message)
                // 1 pending, 2 processing, 3 processed, as DisputeSummary shows them.
                .put("status", "1")
                .put("admin_remark", "")
                .put("dispute_date", AppServer.now()));
        return ResponseCode.disputeRaised.toString();
    }

    static String disputeType(JSONObject fields) {
        return DMT_DISPUTE.equals(fields.optString("dispute_type")) ? DMT_DISPUTE : RECHARGE_DISPUTE;
    }

    /** The member's recharge (transactions, by recharge_id) or money transfer (dmt's transfers, by txn_id) that the request names, or null. */
    static JSONObject transaction(AppServer server, JSONObject account, JSONObject fields) throws JSONException {
        boolean dmt = disputeType(fields).equals(DMT_DISPUTE);
        JSONArray transactions = dmt ? server.state().getJSONObject("dmt").optJSONArray("transfers") : server.state().optJSONArray("transactions");
        String txnId = fields.optString("txn_id").trim();
        for (int i = 0; transactions != null && i < transactions.length(); i++) {
            JSONObject transaction = transactions.getJSONObject(i);
            if (transaction.optString(dmt ? "txn_id" : "recharge_id").equals(txnId)
                    && transaction.optString("customer_id").equals(account.getString("customer_id"))) return transaction;
        }
        return null;
    }

    /** ITEM_LIST (what ItemListFetcher asks for the bank list of AddBank): the banks a member's account may be with. */
    static String bankList(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return server.state().getJSONArray("bank_list").toString();
    }

    /** LOAD_BANK_ACCOUNTS: the member's bank accounts, each with its bank's name. */
    static String loadBankAccounts(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONArray accounts = server.session(fields).optJSONArray("bank_accounts"), shown = new JSONArray();
        for (int i = 0; accounts != null && i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            shown.put(new JSONObject(account.toString()).put("name", server.item("bank_list", "id", account.getString("bank_id")).getString("name")));
        }
        return shown.toString();
    }

    /**
     * saveBankUrl (bank_id, ac_holder_name, account_number, ac_type, ifsc, branch, mobile_number, and
     * id to edit one): keeps the member's account, also as a "from" bank of its fund requests
     * (responseCode27); responseCode35 for an unknown bank or account, a number of another account of
     * the member, an account number that is not 9 to 18 digits, an IFSC that is not four letters, 0
     * and six letters or digits, an account type other than saving (1) or current (2) or a mobile
     * number that is not one.
     */
    static String saveBank(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject member = server.session(fields);
        if (!member.has("bank_accounts")) member.put("bank_accounts", new JSONArray());
        if (!member.has("banks")) member.put("banks", new JSONArray());
        JSONArray accounts = member.getJSONArray("bank_accounts");
        String id = fields.optString("id"), number = fields.optString("account_number").trim();
        JSONObject bank = server.item("bank_list", "id", fields.optString("bank_id")), edited = null;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("id").equals(id)) edited = account;
            else if (account.getString("account_number").equals(number)) return ResponseCode.responseCode35.toString();
        }
        if (bank == null || (fields.has("id") && edited == null) || !number.matches("[0-9]{9,18}")
                || !fields.optString("ifsc").trim().matches("[A-Z]{4}0[A-Z0-9]{6}") || !fields.optString("ac_type").matches("[12]")
                || !fields.optString("mobile_number").trim().matches("[6-9][0-9]{9}") || fields.optString("ac_holder_name").trim().isEmpty()
                || fields.optString("branch").trim().isEmpty()) {
            return ResponseCode.responseCode35.toString();
        }
        if (edited == null) {
            int lastId = 0;
            for (int i = 0; i < accounts.length(); i++) lastId = Math.max(lastId, Integer.parseInt(accounts.getJSONObject(i).getString("id")));
            edited = new JSONObject().put("id", String.valueOf(lastId + 1));
            accounts.put(edited);
        }
        for (String key : new String[]{"bank_id", "ac_holder_name", "account_number", "ac_type", "ifsc", "branch", "mobile_number"}) {
            edited.put(key, fields.optString(key).trim());
        }
        // The fund request's list of the member's banks names each account by its bank and number.
        JSONArray banks = member.getJSONArray("banks");
        JSONObject from = null;
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("bank_id").equals(edited.getString("id"))) from = banks.getJSONObject(i);
        }
        if (from == null) banks.put(from = new JSONObject().put("bank_id", edited.getString("id")));
        from.put("name", bank.getString("name") + " - " + number);
        return ResponseCode.responseCode27.toString();
    }

    /** bankDetailsUrl: the company's accounts members deposit into, with holder, number, type (1 saving, 2 current), branch and IFSC. */
    static String bankDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray shown = new JSONArray(), banks = server.state().getJSONArray("company_bank_details");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = new JSONObject(banks.getJSONObject(i).toString());
            bank.remove("id");
            shown.put(bank);
        }
        return shown.toString();
    }

    /** REWARDS: the cashbacks credited to the member, newest first, and their total. */
    static String rewards(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray shown = new JSONArray(), cashbacks = server.state().getJSONArray("cashbacks");
        BigDecimal total = BigDecimal.ZERO;
        for (int i = cashbacks.length() - 1; i >= 0; i--) {
            JSONObject cashback = cashbacks.getJSONObject(i);
            if (!cashback.getString("customer_id").equals(customerId)) continue;
            shown.put(new JSONObject().put("cashback", cashback.getString("cashback")).put("date", cashback.getString("date")));
            total = total.add(AppServer.amount(cashback.getString("cashback")));
        }
        return new JSONObject().put("cashbacks", shown)
                .put("total", new JSONObject().put("total_cashback", total.setScale(2, RoundingMode.HALF_UP).toPlainString())).toString();
    }

    /**
     * utiPsaDetails: the member's PSA registration, "status" 0 not applied, 1 in process, 2 done, 3
     * rejected; when done, "data" holds the PSA id, the coupons whose physical forms are still to be
     * sent and those sent.
     */
    static String utiPsaDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), psa = account.optJSONObject("uti_psa");
        String status = psa == null ? "0" : psa.getString("status");
        JSONObject answer = new JSONObject().put("status", status);
        if (status.equals("2")) {
            int bought = 0, submitted = Integer.parseInt(psa.optString("submitted_physical_forms", "0"));
            for (JSONObject coupon : coupons(server, account)) bought += Integer.parseInt(coupon.getString("quantity"));
            answer.put("data", new JSONObject().put("psa", psa.getString("psa_id")).put("physical_forms", String.valueOf(bought - submitted))
                    .put("submitted_phyisical_forms", String.valueOf(submitted)));
        }
        return answer.toString();
    }

    /**
     * UTI_REGISTRATION: applies for the member's PSA id from the profile's KYC details (name, business
     * name, mobile, e-mail, address, 6-digit pincode, Aadhaar and PAN), which must all be there; the
     * request is then in process (responseCode27). Refused (responseCode35, with why) when a detail is
     * missing or one is in process or done.
     */
    static String utiRegistration(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), psa = account.optJSONObject("uti_psa");
        String status = psa == null ? "0" : psa.getString("status");
        String refused = !status.equals("0") && !status.equals("3") ? "UTI registration request is already submitted" : null;
        for (String key : new String[]{"name", "business_name", "mobile", "email", "address", "aadhaar_number"}) {
            if (refused == null && account.optString(key).trim().isEmpty()) refused = "Please update " + key.replace('_', ' ') + " in your profile";
        }
        if (refused == null && !account.optString("pincode").matches("[0-9]{6}")) refused = "Please update pincode in your profile";
        if (refused == null && !account.optString("pan_number").matches("[A-Z]{5}[0-9]{4}[A-Z]")) refused = "Please update PAN number in your profile";
        if (refused != null) return new JSONObject().put("status", ResponseCode.responseCode35.toString()).put("message", refused).toString();
        account.put("uti_psa", new JSONObject().put("status", "1").put("request_date", AppServer.now()));
        return new JSONObject().put("status", ResponseCode.responseCode27.toString()).put("message", "UTI registration request submitted").toString();
    }

    /** couponCountUrl: how many coupon purchases the member made. */
    static String couponCount(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        return new JSONObject().put("count", String.valueOf(coupons(server, server.session(fields)).size())).toString();
    }

    /** couponListUrl (offset): a page of ten of the member's coupon purchases, newest first. */
    static String couponList(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        List<JSONObject> coupons = coupons(server, server.session(fields));
        int offset = Math.max(0, AppServer.amount(fields.optString("offset")).intValue());
        JSONArray page = new JSONArray();
        for (int i = coupons.size() - 1 - offset; i >= 0 && i > coupons.size() - 11 - offset; i--) {
            JSONObject coupon = coupons.get(i);
            page.put(new JSONObject().put("quantity", coupon.getString("quantity")).put("charges", coupon.getString("charges"))
                    .put("remark", coupon.getString("remark")).put("created_at", coupon.getString("created_at")));
        }
        return page.toString();
    }

    /** COUPON_CHARGES: the charge of one coupon and the quantities sold. */
    static String couponCharges(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject uti = server.state().getJSONObject("uti");
        return new JSONObject().put("charges", uti.getString("coupon_charge")).put("quantity", uti.getJSONArray("coupon_quantities")).toString();
    }

    /**
     * PURCHASE_COUPON (quantity, charges): for a member whose PSA id is done, a quantity the server
     * sells at its charge (quantity times the coupon's charge, as the screen computed it) is debited
     * from the wallet, the debit recorded in the ledger and the purchase kept (responseCode27); else
     * responseCode35 with why.
     */
    static String purchaseCoupon(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), psa = account.optJSONObject("uti_psa"), uti = server.state().getJSONObject("uti");
        String quantity = fields.optString("quantity").trim(), refused = null;
        boolean sold = false;
        for (int i = 0; i < uti.getJSONArray("coupon_quantities").length(); i++) sold |= uti.getJSONArray("coupon_quantities").getString(i).equals(quantity);
        BigDecimal charges = sold ? new BigDecimal(uti.getString("coupon_charge")).multiply(new BigDecimal(quantity)) : BigDecimal.ZERO;
        BigDecimal balance = new BigDecimal(account.getString("wallet_balance"));
        if (psa == null || !psa.getString("status").equals("2")) refused = "UTI registration is not complete";
        else if (!sold) refused = "Invalid coupon quantity";
        else if (AppServer.amount(fields.optString("charges")).compareTo(charges) != 0) refused = "Invalid charges";
        else if (balance.compareTo(charges) < 0) refused = "Insufficient wallet balance";
        if (refused != null) return new JSONObject().put("status", ResponseCode.responseCode35.toString()).put("message", refused).toString();
        account.put("wallet_balance", balance.subtract(charges).setScale(2, RoundingMode.HALF_UP).toPlainString());
        String remark = quantity + " UTI coupons for PSA " + psa.getString("psa_id");
        server.record(account, StatusCodes.PAN_APPLICATION, charges.negate(), remark, null);
        if (!server.state().has("uti_coupons")) server.state().put("uti_coupons", new JSONArray());
        server.state().getJSONArray("uti_coupons").put(new JSONObject().put("customer_id", account.getString("customer_id"))
                .put("quantity", quantity).put("charges", charges.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("remark", remark)
                .put("created_at", AppServer.now()));
        return new JSONObject().put("status", ResponseCode.responseCode27.toString()).put("message", quantity + " coupons purchased").toString();
    }

    /** The member's coupon purchases, oldest first. */
    static List<JSONObject> coupons(AppServer server, JSONObject account) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray coupons = server.state().optJSONArray("uti_coupons");
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("customer_id").equals(account.getString("customer_id"))) found.add(coupons.getJSONObject(i));
        }
        return found;
    }
}

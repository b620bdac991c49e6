package server;

import app.common.ApiEndpoints;
import app.common.ModeConstants;
import app.common.OrderStatusCodes;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (see AppServer): adding money by UPI QR / intent and by
 * UPI collect request, the member's own QR, the transfer to another retailer and between the
 * member's own wallets. Answers ICICI_SETTINGS_URL, QR_CODE_REQUEST, COLLECT_PAY_REQUEST,
 * CUSTOMER_SUPPORT, RETAILER_DETAILS, RETAILER_TRANSFER, TRANSFER_CHARGES and INTERNAL_TRANSFER,
 * from the state's "gateway" (the least top-up), "icici_upi" (the collecting account),
 * "upi_handles", "transfer_charges", "support" and the accounts; it keeps "upi_qr_requests",
 * "collect_requests", "retailer_transfers" and "internal_transfers". A UPI payment is only asked
 * for here: it stays pending, as no bank answers.
 */
final class WalletMoreEndpoints {
    private WalletMoreEndpoints() {
    }

    static void routes(AppServer server) {
        server.route(ApiEndpoints.ICICI_SETTINGS_URL, fields -> fundRequestLock(server, fields));
        server.route(ApiEndpoints.QR_CODE_REQUEST, fields -> qrCode(server, fields));
        server.route(ApiEndpoints.COLLECT_PAY_REQUEST, fields -> collectRequest(server, fields));
        server.route(ApiEndpoints.CUSTOMER_SUPPORT, server::supportDetails);
        server.route(ApiEndpoints.RETAILER_DETAILS, fields -> retailerDetails(server, fields));
        server.route(ApiEndpoints.RETAILER_TRANSFER, fields -> retailerTransfer(server, fields));
        server.route(ApiEndpoints.TRANSFER_CHARGES, fields -> transferCharges(server, fields));
        server.route(ApiEndpoints.INTERNAL_TRANSFER, fields -> internalTransfer(server, fields));
    }

    /** ICICI_SETTINGS_URL: the least amount a UPI top-up may be. */
    static String fundRequestLock(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return new JSONObject().put("fund_request_lock", lock(server).toPlainString()).toString();
    }

    /**
     * QR_CODE_REQUEST (amount, type, fund_request_type): type "1" a top-up of the amount (not below
     * the least one) to be paid to the member's collecting UPI id, kept pending under its reference;
     * type "2" the member's own QR for receiving payments, only for a KYC-verified member. Answers the
     * upi:// text of the QR in "qr_string".
     */
    static String qrCode(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), state = server.state();
        String type = fields.optString("type");
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        String payee = "upi://pay?pa=" + vpa(server, account) + "&pn=" + encode(account.optString("business_name", account.getString("name")));
        if (type.equals("2")) {
            if (!account.optString("kyc_status").equals(ModeConstants.kycVerified.toString())) return failed("KYC is not verified");
            return new JSONObject().put("status", "1").put("message", "QR code generated").put("qr_string", payee + "&cu=INR").toString();
        }
        if (!type.equals("1")) return failed("Unknown QR type");
        if (amount.compareTo(lock(server)) < 0) return failed("Minimum amount is " + lock(server).toPlainString());
        if (!state.has("upi_qr_requests")) state.put("upi_qr_requests", new JSONArray());
        JSONArray requests = state.getJSONArray("upi_qr_requests");
        String reference = "PRQ" + account.getString("customer_id") + String.format("%06d", requests.length() + 1);
        requests.put(new JSONObject()
                .put("id", String.valueOf(requests.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("amount", amount.setScale(2).toPlainString())
                .put("txn_ref", reference)
                .put("fund_request_type", fields.optString("fund_request_type", "1"))
                .put("status", "pending")
                .put("created_at", AppServer.now()));
        String qr = payee + "&tr=" + reference + "&am=" + amount.setScale(2).toPlainString() + "&cu=INR&tn=" + encode("Wallet top-up");
        return new JSONObject().put("status", "1").put("message", "QR code generated").put("qr_string", qr).toString();
    }

    /**
     * COLLECT_PAY_REQUEST (upi, amount, fund_request_type): a collect request of the amount (not below
     * the least top-up) sent to a UPI id of a known app, kept pending; answers the app that will ask
     * the payer ("app", "img"), else status "0".
     */
    static String collectRequest(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), state = server.state();
        String upi = fields.optString("upi").trim();
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        JSONObject app = upi.matches("[A-Za-z0-9.\\-_]{2,}@[A-Za-z]{2,}") ? server.item("upi_handles", "handle", upi.substring(upi.indexOf('@') + 1).toLowerCase()) : null;
        if (app == null) return failed("Invalid UPI ID");
        if (amount.compareTo(lock(server)) < 0) return failed("Minimum amount is " + lock(server).toPlainString());
        if (!state.has("collect_requests")) state.put("collect_requests", new JSONArray());
        JSONArray requests = state.getJSONArray("collect_requests");
        requests.put(new JSONObject()
                .put("id", String.valueOf(requests.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("upi", upi)
                .put("amount", amount.setScale(2).toPlainString())
                .put("fund_request_type", fields.optString("fund_request_type", "1"))
                .put("status", "pending")
                .put("created_at", AppServer.now()));
        return new JSONObject().put("status", "1").put("message", "Collect request sent to " + upi)
                .put("app", new JSONObject().put("app", app.getString("app")).put("img", app.getString("img"))).toString();
    }

    /** RETAILER_DETAILS (retailer_mobile_number): the active retailer with that mobile number, else status "0" and why. */
    static String retailerDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String mobile = fields.optString("retailer_mobile_number").trim();
        JSONObject retailer = server.find("mobile", mobile);
        if (retailer == null || !retailer.optBoolean("active") || !"Retailer".equals(retailer.optString("customer_type"))) {
            return failed("No active retailer is registered with " + mobile + ".");
        }
        return new JSONObject().put("status", "1").put("message", "Retailer found").put("data", new JSONObject()
                .put("customer_id", retailer.getString("customer_id"))
                .put("first_name", AppServer.namePart(retailer, 0))
                .put("last_name", AppServer.namePart(retailer, 2))
                .put("customer_display_id", AppServer.displayId(retailer))
                .put("business_name", retailer.optString("business_name"))
                .put("photo_file", retailer.optString("photo_file"))).toString();
    }

    /**
     * RETAILER_TRANSFER (retailer_id, amount, remark): moves the amount from this member's wallet to
     * the other active retailer's, recording both ledger entries; too low a balance, an unknown
     * retailer, the member itself or no remark is answered status "0".
     */
    static String retailerTransfer(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), state = server.state();
        JSONObject retailer = server.find("customer_id", fields.optString("retailer_id"));
        BigDecimal amount = AppServer.amount(fields.optString("amount")), balance = new BigDecimal(account.getString("wallet_balance"));
        String remark = fields.optString("remark").trim();
        if (retailer == null || retailer == account || !retailer.optBoolean("active") || !"Retailer".equals(retailer.optString("customer_type"))) {
            return failed("Retailer not found");
        }
        if (amount.signum() <= 0 || remark.isEmpty()) return failed("Enter the amount and a remark");
        if (balance.compareTo(amount) < 0) return failed("Insufficient wallet balance");
        account.put("wallet_balance", balance.subtract(amount).setScale(2).toPlainString());
        retailer.put("wallet_balance", new BigDecimal(retailer.getString("wallet_balance")).add(amount).setScale(2).toPlainString());
        server.record(account, StatusCodes.FUND_TRANSFER, amount.negate(), "Transferred to " + AppServer.displayId(retailer) + ": " + remark, null);
        server.record(retailer, StatusCodes.FUND_TRANSFER, amount, "Received from " + AppServer.displayId(account) + ": " + remark, null);
        if (!state.has("retailer_transfers")) state.put("retailer_transfers", new JSONArray());
        JSONArray transfers = state.getJSONArray("retailer_transfers");
        transfers.put(new JSONObject()
                .put("id", String.valueOf(transfers.length() + 1))
                .put("from_customer_id", account.getString("customer_id"))
                .put("to_customer_id", retailer.getString("customer_id"))
                .put("amount", amount.setScale(2).toPlainString())
                .put("remark", remark)
                .put("created_at", AppServer.now()));
        return new JSONObject().put("status", "1").put("message", "₹ " + amount.setScale(2).toPlainString() + " transferred to "
                + retailer.optString("business_name", retailer.getString("name"))).toString();
    }

    /** TRANSFER_CHARGES: the charge taken from a transfer between the member's own wallets. */
    static String transferCharges(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return new JSONObject().put("internal_transfer", charges(server).toPlainString()).toString();
    }

    /**
     * INTERNAL_TRANSFER (amount, from_wallet, to_wallet: 1 recharge, 2 DMT, 3 AePS): debits the
     * amount from one of the member's wallets and credits it, less the charge, to another; the
     * recharge wallet's side is recorded in the ledger. Too low a balance, an amount not above the
     * charge or the same wallet twice is answered status "0".
     */
    static String internalTransfer(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), state = server.state();
        String from = wallet(fields.optString("from_wallet")), to = wallet(fields.optString("to_wallet"));
        BigDecimal amount = AppServer.amount(fields.optString("amount")), charges = charges(server);
        if (from == null || to == null || from.equals(to)) return failed("Choose two different wallets");
        if (amount.compareTo(charges) <= 0) return failed("The amount must be more than the charges of ₹ " + charges.toPlainString());
        BigDecimal balance = new BigDecimal(account.getString(from));
        if (balance.compareTo(amount) < 0) return failed("Insufficient balance");
        BigDecimal credited = amount.subtract(charges);
        account.put(from, balance.subtract(amount).setScale(2).toPlainString());
        account.put(to, new BigDecimal(account.getString(to)).add(credited).setScale(2).toPlainString());
        if (from.equals("wallet_balance")) {
            server.record(account, StatusCodes.INTERNAL_PAYMENT_TRANSFER, amount.negate(), "Transfer to own " + name(to) + " wallet", null);
        } else if (to.equals("wallet_balance")) {
            server.record(account, StatusCodes.INTERNAL_PAYMENT_TRANSFER, credited, "Transfer from own " + name(from) + " wallet, charges " + charges.toPlainString(), null);
        }
        if (!state.has("internal_transfers")) state.put("internal_transfers", new JSONArray());
        JSONArray transfers = state.getJSONArray("internal_transfers");
        transfers.put(new JSONObject()
                .put("id", String.valueOf(transfers.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("from_wallet", name(from))
                .put("to_wallet", name(to))
                .put("amount", amount.setScale(2).toPlainString())
                .put("charges", charges.setScale(2).toPlainString())
                .put("created_at", AppServer.now()));
        return new JSONObject().put("status", "1").put("message", "₹ " + credited.setScale(2).toPlainString() + " transferred to the "
                + name(to) + " wallet").toString();
    }

    /** The account key of a wallet number (OrderStatusCodes), or null. */
    static String wallet(String number) {
        if (number.equals(OrderStatusCodes.RECHARGE_WALLET.toString())) return "wallet_balance";
        if (number.equals(OrderStatusCodes.DMT_WALLET.toString())) return "dmt_balance";
        if (number.equals(OrderStatusCodes.AEPS_WALLET.toString())) return "aeps_balance";
        return null;
    }

    static String name(String wallet) {
        return wallet.equals("wallet_balance") ? "recharge" : wallet.equals("dmt_balance") ? "DMT" : "AePS";
    }

    /** The member's collecting UPI id at the bank: the prefix, the customer id and the bank's handle. */
    static String vpa(AppServer server, JSONObject account) throws JSONException {
        JSONObject bank = server.state().getJSONObject("icici_upi");
        return bank.getString("vpa_prefix") + "." + account.getString("customer_id") + "@" + bank.getString("handle");
    }

    static BigDecimal lock(AppServer server) throws JSONException {
        return new BigDecimal(server.state().getJSONObject("gateway").getString("fund_request_lock"));
    }

    static BigDecimal charges(AppServer server) throws JSONException {
        return new BigDecimal(server.state().getJSONObject("transfer_charges").getString("internal_transfer"));
    }

    static String failed(String message) throws JSONException {
        return new JSONObject().put("status", "0").put("message", message).toString();
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

}

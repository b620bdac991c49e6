package server;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.DepositStatus;
import app.common.ResponseCode;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (AppServer): adding money by a UPI app and the deposit
 * history. Answers payee_details (the company's UPI account, seeded "upi_payee"), generate_remark
 * (a remark for the payment's note, kept per member in "upi_remarks"), submit_fund_request (the
 * UPI app's answer, recorded among the "fund_requests" and credited when it says the payment
 * succeeded), deposit_count and deposit_list (the member's fund requests).
 */
final class AddMoneyEndpoints {
    /** The fund request's payment mode of a payment made in a UPI app (DepositHistory's "UPI app payment"). */
    static final String UPI_APP_PAYMENT = "8";

    private AddMoneyEndpoints() {
    }

    static void routes(AppServer server) {
        server.route(ApiUrls.PAYEE_DETAILS, fields -> payeeDetails(server, fields));
        server.route(ApiUrls.GENERATE_REMARK, fields -> generateRemark(server, fields));
        server.route(ApiUrls.SUBMIT_FUND_REQUEST, fields -> submitFundRequest(server, fields));
        server.route(ApiEndpoints.DEPOSIT_COUNT, fields -> depositCount(server, fields));
        server.route(ApiEndpoints.DEPOSIT_LIST, fields -> depositList(server, fields));
    }

    /** payee_details: the company account a UPI payment goes to (id, name, ac_holder_name, upi_id). */
    static String payeeDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return server.state().getJSONObject("upi_payee").toString();
    }

    /** generate_remark: a new remark for the member's next UPI payment, the bare text; kept until a payment names it. */
    static String generateRemark(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String remark = server.secret("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 10);
        if (!server.state().has("upi_remarks")) server.state().put("upi_remarks", new JSONArray());
        server.state().getJSONArray("upi_remarks").put(new JSONObject().put("customer_id", account.getString("customer_id")).put("remark", remark));
        return remark;
    }

    /**
     * submit_fund_request (to_bank, utr_number, amount, upi_txn_id, upi_ref_id, remark, txn_status,
     * upi_app_name, fund_request_type): the UPI app's answer to a payment with a remark this member
     * was given. Recorded as a fund request of payment mode "UPI app payment" with the status the
     * answer gives (1 success: approved, and the wallet, the DMT wallet for type "2", credited; 2
     * pending; 3 failed), each remark once; "1" when recorded, "2" when the remark, the bank, the
     * reference or the amount (below the lock) is wrong.
     */
    static String submitFundRequest(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), state = server.state();
        String remark = fields.optString("remark"), utr = fields.optString("utr_number").trim(), status = fields.optString("txn_status");
        JSONObject given = null;
        JSONArray remarks = state.optJSONArray("upi_remarks");
        for (int i = 0; remarks != null && i < remarks.length(); i++) {
            JSONObject candidate = remarks.getJSONObject(i);
            if (candidate.getString("customer_id").equals(account.getString("customer_id")) && !candidate.optBoolean("used")
                    && remark.equals(AppServer.displayId(account) + "." + candidate.getString("remark"))) given = candidate;
        }
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        String toBank = AppServer.bankName(state.getJSONArray("company_banks"), "id", fields.optString("to_bank"));
        if (!state.has("fund_requests")) state.put("fund_requests", new JSONArray());
        JSONArray requests = state.getJSONArray("fund_requests");
        boolean sentBefore = false;
        for (int i = 0; i < requests.length(); i++) sentBefore |= requests.getJSONObject(i).getString("utr_number").equalsIgnoreCase(utr);
        if (given == null || toBank == null || utr.isEmpty() || sentBefore || !status.matches("[123]")
                || amount.compareTo(new BigDecimal(state.getJSONObject("gateway").getString("fund_request_lock"))) < 0) {
            return ResponseCode.responseCode25.toString();
        }
        given.put("used", true);
        String now = AppServer.now();
        String recorded = status.equals("1") ? DepositStatus.APPROVED.toString() : status.equals("2") ? DepositStatus.PROCESSING.toString() : DepositStatus.FAILED.toString();
        requests.put(new JSONObject()
                .put("id", String.valueOf(requests.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("from_bank", fields.optString("upi_app_name"))
                .put("to_bank", toBank)
                .put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("payment_mode", UPI_APP_PAYMENT)
                .put("utr_number", utr)
                .put("payment_date", now.substring(0, 10))
                .put("remark", remark)
                .put("upi_txn_id", fields.optString("upi_txn_id"))
                .put("upi_ref_id", fields.optString("upi_ref_id"))
                .put("fund_request_type", fields.optString("fund_request_type", "1"))
                .put("status", recorded)
                .put("request_date", now)
                .put("process_date", status.equals("2") ? JSONObject.NULL : now));
        if (status.equals("1")) {
            String wallet = "2".equals(fields.optString("fund_request_type")) ? "dmt_balance" : "wallet_balance";
            account.put(wallet, new BigDecimal(account.getString(wallet)).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
            if (wallet.equals("wallet_balance")) server.record(account, StatusCodes.FUND_REQUEST, amount, "Added by UPI app, UTR " + utr, null);
        }
        return ResponseCode.responseCode24.toString();
    }

    /** deposit_count: how many fund requests the member has made. */
    static String depositCount(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customer = server.session(fields).getString("customer_id");
        int count = 0;
        JSONArray requests = server.state().optJSONArray("fund_requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("customer_id").equals(customer)) count++;
        }
        return new JSONObject().put("count", String.valueOf(count)).toString();
    }

    /** deposit_list (offset): a page of ten of the member's fund requests, newest first (utr_number, amount, status, request_date, payment_mode). */
    static String depositList(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customer = server.session(fields).getString("customer_id");
        int offset = Math.max(0, AppServer.amount(fields.optString("offset")).intValue()), seen = 0;
        JSONArray requests = server.state().optJSONArray("fund_requests"), page = new JSONArray();
        for (int i = requests == null ? -1 : requests.length() - 1; i >= 0 && page.length() < 10; i--) {
            JSONObject request = requests.getJSONObject(i);
            if (!request.getString("customer_id").equals(customer) || seen++ < offset) continue;
            page.put(new JSONObject().put("utr_number", request.getString("utr_number")).put("amount", request.getString("amount"))
                    .put("status", request.getString("status")).put("request_date", request.getString("request_date"))
                    .put("payment_mode", request.getString("payment_mode")));
        }
        return page.toString();
    }
}

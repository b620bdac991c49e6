// Part of the stand-in of the app's server (see AppServer): the AePS endpoints. It answers
// AEPS_BANK_LIST, AEPS_TRANSACTION (balance enquiry, mini statement and cash withdrawal with the PID
// block of the RD-service device), aepsBeneficiaries, addAepsBeneficiary,
// updateAepsBeneficiary, deleteAepsBeneficiary, aepsFundTransfer, AEPS_SETTLEMENT_TRANSFER,
// AEPS_TRANSACTION_HISTORY, AEPS_CHECK_STATUS and AEPS_WALLET_SUMMARY, from the state's "aeps_banks",
// "aeps_bank_accounts" (the customers' accounts the banks hold, by Aadhaar number), "aeps_beneficiaries",
// "aeps_transactions" and "aeps_ledger" (the AePS wallet's entries) and the account's "aeps_balance".
package server;

import app.common.ApiEndpoints;
import app.common.RechargeStatus;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AepsEndpoints {
    /** The largest cash withdrawal NPCI allows in one AePS transaction, and the smallest RTGS transfer. */
    private static final BigDecimal WITHDRAWAL_LIMIT = new BigDecimal("10000"), RTGS_MINIMUM = new BigDecimal("200000");
    /** How many of the latest entries a mini statement holds. */
    private static final int STATEMENT_ROWS = 5;
    private static final String SERVICE_BALANCE = "1", SERVICE_STATEMENT = "2", SERVICE_WITHDRAWAL = "3";

    private final AppServer server;

    private AepsEndpoints(AppServer server) {
        this.server = server;
    }

    static void routes(AppServer server) {
        AepsEndpoints aeps = new AepsEndpoints(server);
        server.route(ApiEndpoints.AEPS_BANK_LIST, aeps::bankList);
        server.route(ApiEndpoints.AEPS_TRANSACTION, aeps::transaction);
        server.route(ApiEndpoints.aepsBeneficiaries, aeps::beneficiaries);
        server.route(ApiEndpoints.addAepsBeneficiary, fields -> aeps.saveBeneficiary(fields, false));
        server.route(ApiEndpoints.updateAepsBeneficiary, fields -> aeps.saveBeneficiary(fields, true));
        server.route(ApiEndpoints.deleteAepsBeneficiary, aeps::deleteBeneficiary);
        server.route(ApiEndpoints.aepsFundTransfer, aeps::fundTransfer);
        server.route(ApiEndpoints.AEPS_SETTLEMENT_TRANSFER, aeps::settlement);
        server.route(ApiEndpoints.AEPS_TRANSACTION_HISTORY, aeps::history);
        server.route(ApiEndpoints.AEPS_CHECK_STATUS, aeps::checkStatus);
        server.route(ApiEndpoints.AEPS_WALLET_SUMMARY, aeps::walletSummary);
    }

    /** AEPS_BANK_LIST: the banks that take AePS, each with its IIN. */
    String bankList(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray banks = new JSONArray(), list = server.state().getJSONArray("aeps_banks");
        for (int i = 0; i < list.length(); i++) {
            banks.put(new JSONObject().put("bank_name", list.getJSONObject(i).getString("bank_name"))
                    .put("bank_iin", list.getJSONObject(i).getString("bank_iin")));
        }
        return new JSONObject().put("status", "1").put("data", banks).toString();
    }

    /**
     * AEPS_TRANSACTION (service, aadhaar_uid, bankiin, mobile, amount, latitude, longitude and the PID
     * block's fields): checks the member's AePS service, the PID block, the customer's details and that
     * the bank holds an account for the Aadhaar number, then answers the service: the account's balance,
     * its latest entries, or a withdrawal that debits the account and credits the AePS wallet. Each is
     * recorded in the AePS history.
     */
    String transaction(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        if (!"1".equals(account.optString("aeps_status"))) return answer("2", "AePS is not active for this member");
        String invalid = pidError(fields);
        if (invalid != null) return answer("2", "Biometric data rejected: " + invalid);
        String aadhaar = fields.optString("aadhaar_uid"), service = fields.optString("service");
        JSONObject bank = server.item("aeps_banks", "bank_iin", fields.optString("bankiin"));
        // Only the form of the Aadhaar number is checked: twelve digits, the first from 2 to 9. A
        // real Aadhaar number also ends in a Verhoeff check digit, which this stub never tests, so
        // a number with a wrong check digit still gets through here.
        if (!aadhaar.matches("[2-9][0-9]{11}")) return answer("2", "Invalid Aadhaar number");
        if (!fields.optString("mobile").matches("[6-9][0-9]{9}")) return answer("2", "Invalid customer mobile number");
        if (bank == null) return answer("2", "Bank not supported for AePS");
        if (AppServer.amount(fields.optString("latitude")).signum() == 0 && AppServer.amount(fields.optString("longitude")).signum() == 0) {
            return answer("2", "Location of the transaction is required");
        }
        JSONObject customer = null;
        JSONArray accounts = server.state().getJSONArray("aeps_bank_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject held = accounts.getJSONObject(i);
            if (held.getString("aadhaar").equals(aadhaar) && held.getString("bank_iin").equals(bank.getString("bank_iin"))) customer = held;
        }
        if (customer == null) return answer("2", "Aadhaar number is not linked to an account at " + bank.getString("bank_name"));
        BigDecimal balance = AppServer.amount(customer.getString("balance"));
        JSONObject data = new JSONObject().put("account_no", customer.getString("account_no")).put("balance", balance.setScale(2).toPlainString());
        String rrn = server.secret("0123456789", 12);

        if (service.equals(SERVICE_BALANCE)) {
            record(account, "Balance Enquiry", BigDecimal.ZERO, bank, "Balance enquiry", RechargeStatus.SUCCESS, rrn).put("aadhaar_uid", aadhaar);
            return new JSONObject().put("status", "1").put("message", "Balance enquiry successful").put("data", data).toString();
        }
        if (service.equals(SERVICE_STATEMENT)) {
            JSONArray statement = customer.getJSONArray("statement"), rows = new JSONArray();
            for (int i = Math.max(0, statement.length() - STATEMENT_ROWS); i < statement.length(); i++) rows.put(statement.getJSONObject(i));
            record(account, "Mini Statement", BigDecimal.ZERO, bank, "Mini statement", RechargeStatus.SUCCESS, rrn).put("aadhaar_uid", aadhaar);
            return new JSONObject().put("status", "1").put("message", "Mini statement fetched").put("data", data.put("mini_statement", rows)).toString();
        }
        if (!service.equals(SERVICE_WITHDRAWAL)) return answer("2", "Unknown AePS service");

        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        if (amount.signum() <= 0 || amount.compareTo(WITHDRAWAL_LIMIT) > 0) return answer("2", "Withdrawal amount must be between Rs 1 and Rs 10000");
        if (amount.compareTo(balance) > 0) {
            record(account, "Cash Withdrawal", amount, bank, "Insufficient funds in the customer's account", RechargeStatus.FAILED, rrn).put("aadhaar_uid", aadhaar);
            return answer("2", "Insufficient funds in the customer's account");
        }
        balance = balance.subtract(amount);
        customer.put("balance", balance.setScale(2).toPlainString());
        customer.getJSONArray("statement").put(new JSONObject().put("date", new SimpleDateFormat("dd/MM").format(new Date()))
                .put("txnType", "DR").put("amount", amount.setScale(2).toPlainString()).put("narration", "AEPS CASH WDL " + rrn));
        JSONObject recorded = record(account, "Cash Withdrawal", amount, bank, "Cash withdrawal of Rs " + amount.setScale(2).toPlainString(),
                RechargeStatus.SUCCESS, rrn).put("aadhaar_uid", aadhaar);
        credit(account, amount, StatusCodes.CASH_WITHDRAWAL, "Cash withdrawal, Tx. ID " + recorded.getString("txn_id"));
        return new JSONObject().put("status", "1").put("message", "Cash withdrawal successful")
                .put("data", new JSONObject().put("amount", amount.setScale(2).toPlainString()).put("opr_id", rrn)
                        .put("txn_id", recorded.getString("txn_id")).put("balance", balance.setScale(2).toPlainString()))
                .toString();
    }

    /**
     * What is wrong with the PID block the device gave, or null when it is well formed: captured
     * without error, at least one finger, the device's identity, the session key encrypted with a
     * 2048-bit key under a certificate (ci, its expiry date) still valid, the Hmac (a SHA-256 digest
     * with its GCM tag) and the data (the capture time followed by the encrypted block). The block
     * itself can't be opened here: only UIDAI holds the key.
     */
    static String pidError(JSONObject fields) {
        if (!"0".equals(fields.optString("errCode"))) return "capture error " + fields.optString("errCode");
        if (AppServer.amount(fields.optString("fCount")).signum() <= 0) return "no finger captured";
        for (String key : new String[]{"dpId", "rdsId", "rdsVer", "dc", "mi", "mc"}) {
            if (fields.optString(key).isEmpty()) return "no device " + key;
        }
        if (!fields.optString("pidDataType").matches("[XP]")) return "unknown data type";
        String ci = fields.optString("ci");
        if (!ci.matches("[0-9]{8}") || ci.compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) < 0) return "certificate expired";
        byte[] skey = base64(fields.optString("sessionKey")), hmac = base64(fields.optString("hmac")), data = base64(fields.optString("pidData"));
        if (skey == null || skey.length != 256) return "bad session key";
        if (hmac == null || hmac.length != 48) return "bad Hmac";
        if (data == null || data.length <= 19 + 16) return "bad data";
        try {
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(new String(data, 0, 19, StandardCharsets.US_ASCII));
        } catch (ParseException e) {
            return "no capture time";
        }
        return null;
    }

    static byte[] base64(String text) {
        try {
            return text.isEmpty() ? null : Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** aepsBeneficiaries (mobile_number): the member's payout beneficiaries. */
    String beneficiaries(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray list = new JSONArray(), all = server.state().getJSONArray("aeps_beneficiaries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject beneficiary = all.getJSONObject(i);
            if (!beneficiary.getString("customer_id").equals(customerId)) continue;
            JSONObject shown = new JSONObject(beneficiary.toString());
            shown.remove("customer_id");
            list.put(shown);
        }
        return new JSONObject().put("status", "1").put("data", new JSONObject().put("fund_transfer_list", list)).toString();
    }

    /**
     * addAepsBeneficiary and updateAepsBeneficiary (id) with bank_name, account_number, ifsc,
     * bene_name: checks the bank, IFSC and account number and that the member has no other beneficiary
     * of that account; "1" when saved, else the reason.
     */
    String saveBeneficiary(JSONObject fields, boolean update) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        String name = fields.optString("bene_name").trim(), account = fields.optString("account_number").trim(), ifsc = fields.optString("ifsc").trim();
        JSONObject bank = server.item("bank_list", "name", fields.optString("bank_name").trim());
        JSONObject saved = update ? beneficiary(customerId, fields.optString("id")) : null;
        if (update && saved == null) return "2";
        if (name.isEmpty() || bank == null) return answer("2", "Enter the beneficiary's name and bank");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) return answer("2", "Invalid IFSC code");
        if (!account.matches("[0-9]{9,18}")) return answer("2", "Invalid account number");
        JSONArray all = server.state().getJSONArray("aeps_beneficiaries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (other != saved && other.getString("customer_id").equals(customerId) && other.getString("account").equals(account)) {
                return answer("2", "This account is already a beneficiary");
            }
        }
        if (saved == null) {
            int next = 1;
            for (int i = 0; i < all.length(); i++) next = Math.max(next, Integer.parseInt(all.getJSONObject(i).getString("recipient_id")) + 1);
            saved = new JSONObject().put("recipient_id", String.valueOf(next)).put("customer_id", customerId);
            all.put(saved);
        }
        saved.put("name", name).put("bank_name", bank.getString("name")).put("account", account).put("ifsc", ifsc);
        return "1";
    }

    /** deleteAepsBeneficiary (id): "1" when the member's beneficiary is removed, "2" when there is none. */
    String deleteBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject beneficiary = beneficiary(server.session(fields).getString("customer_id"), fields.optString("id"));
        JSONArray all = server.state().getJSONArray("aeps_beneficiaries");
        for (int i = 0; beneficiary != null && i < all.length(); i++) {
            if (all.getJSONObject(i) == beneficiary) {
                all.remove(i);
                return "1";
            }
        }
        return "2";
    }

    JSONObject beneficiary(String customerId, String id) throws JSONException {
        JSONObject beneficiary = server.item("aeps_beneficiaries", "recipient_id", id);
        return beneficiary != null && beneficiary.getString("customer_id").equals(customerId) ? beneficiary : null;
    }

    /**
     * aepsFundTransfer (beneficiary_code, mode, amount and the beneficiary's details), in a session the
     * PIN has unlocked: pays the member's beneficiary from the AePS wallet. IMPS is paid at once; NEFT
     * and RTGS are accepted and stay pending until their batch is settled (AEPS_CHECK_STATUS).
     */
    String fundTransfer(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject beneficiary = beneficiary(account.getString("customer_id"), fields.optString("beneficiary_code"));
        String mode = fields.optString("mode").trim().toUpperCase();
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        if (beneficiary == null) return answer("2", "Beneficiary not found");
        if (!mode.matches("IMPS|NEFT|RTGS")) return answer("2", "Choose IMPS, NEFT or RTGS");
        if (amount.signum() <= 0) return answer("2", "Enter the amount");
        if (mode.equals("RTGS") && amount.compareTo(RTGS_MINIMUM) < 0) return answer("2", "RTGS takes Rs 200000 or more");
        if (amount.compareTo(AppServer.amount(account.getString("aeps_balance"))) > 0) return answer("2", "Insufficient AePS wallet balance");
        boolean now = mode.equals("IMPS");
        JSONObject bank = new JSONObject().put("bank_name", beneficiary.getString("bank_name"));
        JSONObject recorded = record(account, "AePS Payout (" + mode + ")", amount, bank, "Payout by " + mode + " to " + beneficiary.getString("name"),
                now ? RechargeStatus.SUCCESS : RechargeStatus.PENDING, now ? server.secret("0123456789", 12) : "")
                .put("account_number", beneficiary.getString("account")).put("ifsc", beneficiary.getString("ifsc")).put("bene_name", beneficiary.getString("name"));
        debit(account, amount, StatusCodes.SETTLEMENT, "Payout by " + mode + " to " + beneficiary.getString("account") + ", Tx. ID " + recorded.getString("txn_id"));
        String paid = "Rs " + amount.setScale(2).toPlainString() + " to " + beneficiary.getString("name");
        return now ? answer("1", "Transferred " + paid + ", UTR " + recorded.getString("rrn"))
                : answer("3", "Transfer of " + paid + " accepted; it is paid with the next " + mode + " batch");
    }

    /**
     * AEPS_SETTLEMENT_TRANSFER (amount, transfer_type: 1 the recharge wallet, 2 the DMT wallet, "bank"
     * the member's bank account with mode), in a session the PIN has unlocked: moves the amount out of
     * the AePS wallet.
     */
    String settlement(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        String type = fields.optString("transfer_type");
        if (amount.signum() <= 0) return answer("2", "Enter the amount");
        if (amount.compareTo(AppServer.amount(account.getString("aeps_balance"))) > 0) return answer("2", "Insufficient AePS wallet balance");
        String moved = "Rs " + amount.setScale(2).toPlainString();
        if (type.equals("1")) {
            account.put("wallet_balance", AppServer.amount(account.getString("wallet_balance")).add(amount).setScale(2).toPlainString());
            server.record(account, StatusCodes.AEPS_CREDIT, amount, "AePS settlement", null);
            debit(account, amount, StatusCodes.SETTLEMENT, "Settlement to the recharge wallet");
            return answer("1", moved + " moved to your recharge wallet");
        }
        if (type.equals("2")) {
            account.put("dmt_balance", AppServer.amount(account.getString("dmt_balance")).add(amount).setScale(2).toPlainString());
            debit(account, amount, StatusCodes.SETTLEMENT, "Settlement to the DMT wallet");
            return answer("1", moved + " moved to your DMT wallet");
        }
        JSONArray banks = account.optJSONArray("banks");
        String mode = fields.optString("mode");
        if (!type.equals("bank") || !mode.matches("IMPS|NEFT")) return answer("2", "Choose where to settle");
        if (banks == null || banks.length() == 0) return answer("2", "Add your bank account first");
        String bankAccount = banks.getJSONObject(0).getString("name");
        JSONObject recorded = record(account, "AePS Settlement (" + mode + ")", amount, null, "Settlement by " + mode + " to " + bankAccount,
                RechargeStatus.SUCCESS, server.secret("0123456789", 12)).put("bank_name", bankAccount);
        debit(account, amount, StatusCodes.SETTLEMENT, "Settlement to " + bankAccount + ", Tx. ID " + recorded.getString("txn_id"));
        return answer("1", moved + " settled to " + bankAccount + ", UTR " + recorded.getString("rrn"));
    }

    /** AEPS_TRANSACTION_HISTORY (from_date, to_date, transaction_id): the member's AePS transactions, newest first. */
    String history(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        String from = fields.optString("from_date"), to = fields.optString("to_date"), id = fields.optString("transaction_id").trim();
        JSONArray rows = new JSONArray(), all = server.state().getJSONArray("aeps_transactions");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject row = all.getJSONObject(i);
            String day = row.getString("txn_date").substring(0, 10);
            if (!row.getString("customer_id").equals(customerId) || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)
                    || (!id.isEmpty() && !id.equals(row.getString("txn_id")) && !id.equals(row.getString("rrn")))) continue;
            JSONObject shown = new JSONObject(row.toString());
            shown.remove("customer_id");
            rows.put(shown);
        }
        return rows.toString();
    }

    /** AEPS_CHECK_STATUS (id): a pending transfer is settled with its batch and gets its UTR; a final one answers as it stands. */
    String checkStatus(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONObject row = server.item("aeps_transactions", "id", fields.optString("id"));
        if (row == null || !row.getString("customer_id").equals(customerId)) return answer("2", "Transaction not found");
        // A NEFT or RTGS transfer is not held back until a batch time. The first status check of a
        // pending row marks it SUCCESS at once with a fresh 12-digit UTR, whatever the hour. No
        // pending transfer ever ends as failed in this stub, whereas NEFT and RTGS are settled by
        // the RBI's payment systems on their own schedule.
        if (row.getString("status").equals(RechargeStatus.PENDING.toString())) {
            row.put("status", RechargeStatus.SUCCESS.toString()).put("rrn", server.secret("0123456789", 12));
            row.put("operator_id", row.getString("rrn"));
        }
        boolean success = row.getString("status").equals(RechargeStatus.SUCCESS.toString());
        return answer(row.getString("status"), "Transaction " + row.getString("txn_id") + (success ? " is successful, UTR " + row.getString("rrn") : " has failed"));
    }

    /** AEPS_WALLET_SUMMARY (from_date, to_date): the AePS wallet's entries, newest first. */
    String walletSummary(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        String from = fields.optString("from_date"), to = fields.optString("to_date");
        JSONArray entries = new JSONArray(), ledger = server.state().getJSONArray("aeps_ledger");
        for (int i = ledger.length() - 1; i >= 0; i--) {
            JSONObject entry = ledger.getJSONObject(i);
            String day = entry.getString("created_at").substring(0, 10);
            if (!entry.getString("customer_id").equals(customerId) || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            JSONObject shown = new JSONObject(entry.toString());
            shown.remove("customer_id");
            entries.put(shown);
        }
        return entries.toString();
    }

    /** Records an AePS transaction of the account and answers it, to be completed by the caller. */
    JSONObject record(JSONObject account, String service, BigDecimal amount, JSONObject bank, String description, Integer status, String rrn) throws JSONException {
        JSONArray all = server.state().getJSONArray("aeps_transactions");
        int id = all.length() + 1;
        JSONObject row = new JSONObject()
                .put("id", String.valueOf(id))
                .put("customer_id", account.getString("customer_id"))
                .put("rrn", rrn)
                .put("txn_id", "AEPS" + (1000000 + id))
                .put("operator_id", rrn)
                .put("amount", amount.setScale(2).toPlainString())
                .put("bank_name", bank == null ? "" : bank.getString("bank_name"))
                .put("txn_date", AppServer.now())
                .put("status", status.toString())
                .put("surcharge", "0.00")
                .put("commission", "0.00")
                .put("description", description)
                .put("operator_name", service)
                .put("api_txn_id", "IPAY" + (1000000 + id));
        all.put(row);
        return row;
    }

    void credit(JSONObject account, BigDecimal amount, Integer type, String remark) throws JSONException {
        entry(account, amount, type, remark);
    }

    void debit(JSONObject account, BigDecimal amount, Integer type, String remark) throws JSONException {
        entry(account, amount.negate(), type, remark);
    }

    /** Changes the AePS wallet by the amount and enters it in its ledger. */
    private void entry(JSONObject account, BigDecimal change, Integer type, String remark) throws JSONException {
        BigDecimal balance = AppServer.amount(account.getString("aeps_balance")).add(change).setScale(2);
        account.put("aeps_balance", balance.toPlainString());
        server.state().getJSONArray("aeps_ledger").put(new JSONObject()
                .put("customer_id", account.getString("customer_id"))
                .put("created_at", AppServer.now())
                .put("credit_amount", change.signum() > 0 ? change.setScale(2).toPlainString() : "0.00")
                .put("debit_amount", change.signum() < 0 ? change.negate().setScale(2).toPlainString() : "0.00")
                .put("balance", balance.toPlainString())
                .put("remark", remark)
                .put("transaction_type", type.toString()));
    }

    static String answer(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).toString();
    }
}

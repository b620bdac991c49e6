package server;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (AppServer): money transfer (DMT). It answers the hub's
 * start of money transfer (moneyTransferUrl) and the activation request sent after the KYC profile
 * (TRANSFER_REQUEST); a distributor's
 * fund transfer to its downline, recharge or DMT wallet (DMT_MEMBER_LIST; ReportEndpoints lists the MEMBER_LIST,
 * FUND_TRANSFER, DMT_FUND_TRANSFER); the generic provider's senders, OTPs, beneficiaries, banks, modes, charges and transfers (VERIFY_DMT_MOBILE,
 * DMT_SENDER_REGISTRATION, DMT_VERIFY_OTP, DMT_RESEND_OTP, BENEFICIARY_LIST, DELETE_BENEFICIARY,
 * BANK_LIST, VERIFY_BENEFICIARY, ADD_BENEFICIARY, DMT_MODES, DMT_CHARGES, DMT_TRANSFER); and the DMT
 * wallet's summary, transfer history and earning (DMT_WALLET_SUMMARY, DMT_TRANSACTION_HISTORY,
 * MY_EARNING for "DMT"); Eko's customers, recipients, charges and transfers (CHECK_MOBILE,
 * REGISTER_CUSTOMER, EKO_VERIFY_OTP, EKO_RESEND_OTP, EKO_RECIPIENT_LIST, Eko's VERIFY_BENEFICIARY and
 * ADD_BENEFICIARY, GET_OPERATORS, CALCULATE_CHARGES, TRANSFER); Go Processing's senders, beneficiaries
 * and transfers, each confirmed by an OTP (VERIFY_MOBILE, stateList, gpSenderRegistration, VERIFY_OTP,
 * RESEND_OTP, GP_GET_BENEFICIARIES, GP_UPDATE_BENEFICIARY, VERIFY_BENEFICIARY_OTP, GP_VERIFY_BENEFICIARY,
 * gpTransferModes, gpTransferCharges, gpMoneyTransfer, VERIFY_TRANSFER_OTP); InstantPay's remitters,
 * beneficiaries and transfers (MOBILE_VERIFY, REMITTER_REGISTRATION_URL, REMITTER_VERIFICATION_URL,
 * INSTPAY_BANK_LIST, INSTPAY_VERIFY_ACCOUNT, INSTPAY_ADD_BENEFICIARY, its DELETE_BENEFICIARY and
 * DELETE_BENEFICIARY_VERIFICATION_URL, OTP_AUTH_SETTING, INST_PAY_SEND_OTP, INST_PAY_CHARGES,
 * INST_PAY_TRANSFER). Its state is seed.json's "dmt": the monthly limit of a sender, the modes
 * with their charges, the banks, the accounts banks know (for verification), the states, the
 * senders of each provider with their beneficiaries, the OTPs waiting, the transfers and the DMT
 * wallet's ledger; a distributor's downline are the accounts that name it as "upline_id". A sender's OTP is
 * sent by SMS (AppServer.messages); a transfer checks the sender's monthly limit and the DMT
 * balance, and debits the amount and its charges (CCF).
 */
final class DmtEndpoints {
    private final AppServer server;

    private DmtEndpoints(AppServer server) {
        this.server = server;
    }

    static void routes(AppServer server) {
        DmtEndpoints dmt = new DmtEndpoints(server);
        server.route(ApiUrls.moneyTransferUrl, dmt::moneyTransfer);
        server.route(ApiEndpoints.TRANSFER_REQUEST, dmt::transferRequest);
        server.route(ApiEndpoints.DMT_MEMBER_LIST, fields -> dmt.members(fields, true));
        server.route(ApiEndpoints.FUND_TRANSFER, fields -> dmt.fundTransfer(fields, false));
        server.route(ApiEndpoints.DMT_FUND_TRANSFER, fields -> dmt.fundTransfer(fields, true));
        server.route(ApiEndpoints.VERIFY_DMT_MOBILE, dmt::verifyMobile);
        server.route(ApiUrls.DMT_SENDER_REGISTRATION, dmt::senderRegistration);
        server.route(ApiEndpoints.DMT_VERIFY_OTP, dmt::verifyOtp);
        server.route(ApiEndpoints.DMT_RESEND_OTP, dmt::resendOtp);
        server.route(ApiEndpoints.BENEFICIARY_LIST, dmt::beneficiaryList);
        server.route(ApiEndpoints.DELETE_BENEFICIARY, dmt::deleteBeneficiary);
        server.route(ApiEndpoints.BANK_LIST, dmt::bankList);
        server.route(ApiEndpoints.VERIFY_BENEFICIARY, dmt::verifyBeneficiary);
        server.route(ApiEndpoints.ADD_BENEFICIARY, dmt::addBeneficiary);
        server.route(ApiEndpoints.DMT_MODES, dmt::modes);
        server.route(ApiEndpoints.DMT_CHARGES, dmt::charges);
        server.route(ApiEndpoints.DMT_TRANSFER, dmt::transfer);
        server.route(ApiEndpoints.DMT_WALLET_SUMMARY, dmt::walletSummary);
        server.route(ApiUrls.DMT_TRANSACTION_HISTORY, dmt::transactionHistory);
        server.route(ApiEndpoints.MY_EARNING, fields -> "DMT".equals(fields.optString("service")) ? dmt.myEarning(fields) : ReportEndpoints.myEarning(server, fields));
        server.route(ApiUrls.CHECK_MOBILE, dmt::ekoCheckMobile);
        server.route(ApiUrls.REGISTER_CUSTOMER, dmt::ekoRegister);
        server.route(ApiUrls.EKO_VERIFY_OTP, dmt::ekoVerifyOtp);
        server.route(ApiUrls.EKO_RESEND_OTP, dmt::ekoResendOtp);
        server.route(ApiUrls.EKO_RECIPIENT_LIST, dmt::ekoRecipients);
        server.route(ApiUrls.VERIFY_BENEFICIARY, dmt::ekoVerifyRecipient);
        server.route(ApiUrls.ADD_BENEFICIARY, dmt::ekoAddRecipient);
        server.route(ApiEndpoints.GET_OPERATORS, dmt::modes);
        server.route(ApiEndpoints.CALCULATE_CHARGES, dmt::ekoCharges);
        server.route(ApiEndpoints.TRANSFER, dmt::ekoTransfer);
        server.route(ApiUrls.VERIFY_MOBILE, dmt::gpVerifyMobile);
        server.route(ApiEndpoints.stateList, dmt::states);
        server.route(ApiEndpoints.gpSenderRegistration, dmt::gpRegister);
        server.route(ApiUrls.VERIFY_OTP, dmt::gpVerifyOtp);
        server.route(ApiUrls.RESEND_OTP, dmt::gpResendOtp);
        server.route(ApiUrls.GP_GET_BENEFICIARIES, dmt::gpBeneficiaries);
        server.route(ApiUrls.GP_UPDATE_BENEFICIARY, dmt::gpUpdateBeneficiary);
        server.route(ApiUrls.VERIFY_BENEFICIARY_OTP, dmt::gpVerifyBeneficiaryOtp);
        server.route(ApiUrls.GP_VERIFY_BENEFICIARY, dmt::gpVerifyBeneficiary);
        server.route(ApiEndpoints.gpTransferModes, dmt::gpModes);
        server.route(ApiEndpoints.gpTransferCharges, dmt::gpCharges);
        server.route(ApiEndpoints.gpMoneyTransfer, dmt::gpTransfer);
        server.route(ApiUrls.VERIFY_TRANSFER_OTP, dmt::gpVerifyTransferOtp);
        server.route(ApiUrls.MOBILE_VERIFY, dmt::ipRemitter);
        server.route(ApiUrls.REMITTER_REGISTRATION_URL, dmt::ipRegister);
        server.route(ApiUrls.REMITTER_VERIFICATION_URL, dmt::ipVerifyRemitter);
        server.route(ApiEndpoints.INSTPAY_BANK_LIST, dmt::ipBanks);
        server.route(ApiEndpoints.INSTPAY_VERIFY_ACCOUNT, dmt::ipVerifyAccount);
        server.route(ApiEndpoints.INSTPAY_ADD_BENEFICIARY, dmt::ipAddBeneficiary);
        server.route(ApiUrls.DELETE_BENEFICIARY, dmt::ipDeleteBeneficiary);
        server.route(ApiUrls.DELETE_BENEFICIARY_VERIFICATION_URL, dmt::ipVerifyDelete);
        server.route(ApiUrls.OTP_AUTH_SETTING, dmt::ipOtpSetting);
        server.route(ApiUrls.INST_PAY_SEND_OTP, dmt::ipSendOtp);
        server.route(ApiUrls.INST_PAY_CHARGES, dmt::ipCharges);
        server.route(ApiUrls.INST_PAY_TRANSFER, dmt::ipTransfer);
    }

    // The hub.

    /** moneyTransferUrl: whether money transfer is active for the member, with its activation requests still waiting as SERVICE_CHECK lists them. */
    String moneyTransfer(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        return new JSONObject(server.serviceCheck(fields)).put("money_transfer_status", account.optString("money_transfer_status", "0")).toString();
    }

    /**
     * TRANSFER_REQUEST (request_type: "1" DMT, "2" AePS, "3" both): keeps the activation request in
     * the member's "service_requests", where SERVICE_CHECK finds it waiting. Answers a bare code:
     * submitted, already waiting (a request for one of these services is), or failed (no such type).
     */
    String transferRequest(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String type = fields.optString("request_type");
        if (!type.matches("[1-3]")) return ResponseCode.responseCode35.toString();
        if (!account.has("service_requests")) account.put("service_requests", new JSONArray());
        JSONArray requests = account.getJSONArray("service_requests");
        for (int i = 0; i < requests.length(); i++) {
            if ((Integer.parseInt(requests.getJSONObject(i).getString("request_type")) & Integer.parseInt(type)) != 0) return ResponseCode.TRANSFER_REQUEST.toString();
        }
        requests.put(new JSONObject().put("request_type", type).put("created_at", AppServer.now()));
        return ResponseCode.responseCode27.toString();
    }

    // Fund transfer to a downline member.

    /** MEMBER_LIST and DMT_MEMBER_LIST: the member's downline (accounts whose upline it is), with the recharge or the DMT wallet's balance. */
    String members(JSONObject fields, boolean dmtWallet) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray shown = new JSONArray(), accounts = server.state().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject member = accounts.getJSONObject(i);
            if (!customerId.equals(member.optString("upline_id"))) continue;
            shown.put(new JSONObject().put("customer_id", member.getString("customer_id")).put("first_name", AppServer.namePart(member, 0))
                    .put("last_name", AppServer.namePart(member, 2)).put("customer_display_id", AppServer.displayId(member))
                    .put("business_name", member.optString("business_name"))
                    .put(dmtWallet ? "money_transfer_wallet_balance" : "wallet_balance", member.getString(dmtWallet ? "dmt_balance" : "wallet_balance")));
        }
        return shown.toString();
    }

    /**
     * FUND_TRANSFER and DMT_FUND_TRANSFER (amount, remark, is_advance, status: "1" credit, "0" debit,
     * downline_id, transferer_id): moves the amount from the member's recharge or DMT wallet to its
     * downline member's, or back; the transfer recorded in "fund_transfers" (as the member credit/debit
     * report and the transaction report read it) and each side's entry naming it. Answers a bare code:
     * done, "insufficient balance" (of the side that pays), or failed.
     */
    String fundTransfer(JSONObject fields, boolean dmtWallet) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields), member = server.find("customer_id", fields.optString("downline_id"));
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        String wallet = dmtWallet ? "dmt_balance" : "wallet_balance";
        if (member == null || !account.getString("customer_id").equals(member.optString("upline_id")) || amount.signum() <= 0
                || !account.getString("customer_id").equals(fields.optString("transferer_id"))) {
            return ResponseCode.responseCode44.toString();
        }
        boolean credit = fields.optString("status").equals("1");
        JSONObject payer = credit ? account : member, payee = credit ? member : account;
        if (amount.compareTo(new BigDecimal(payer.getString(wallet))) > 0) return ResponseCode.responseCode43.toString();
        String remark = fields.optString("remark").trim(), now = AppServer.now();
        JSONArray transfers = server.state().getJSONArray("fund_transfers"), ledger = dmtWallet ? dmt().getJSONArray("ledger") : server.state().getJSONArray("ledger");
        String transferId = String.valueOf(transfers.length() + 1);
        transfers.put(new JSONObject().put("fund_transfer_id", transferId).put("customer_id", account.getString("customer_id"))
                .put("downline_id", member.getString("customer_id")).put("amount", money(amount)).put("status", credit ? "1" : "0")
                .put("narration", remark).put("transfer_date", now));
        for (JSONObject side : new JSONObject[]{payer, payee}) {
            BigDecimal change = side == payer ? amount.negate() : amount;
            side.put(wallet, money(new BigDecimal(side.getString(wallet)).add(change)));
            String text = (side == payer ? "Fund transfer to " + AppServer.displayId(payee) : "Fund transfer from " + AppServer.displayId(payer))
                    + (remark.isEmpty() ? "" : ", " + remark);
            if (dmtWallet) {
                ledger.put(new JSONObject().put("customer_id", side.getString("customer_id")).put("created_at", now)
                        .put("credit_amount", change.signum() > 0 ? money(change) : "0.00").put("debit_amount", change.signum() < 0 ? money(amount) : "0.00")
                        .put("wallet_balance", side.getString(wallet)).put("txn_id", JSONObject.NULL)
                        .put("transaction_type", StatusCodes.FUND_TRANSFER.toString()).put("remark", text));
            } else {
                server.record(side, StatusCodes.FUND_TRANSFER, change, text, null);
            }
            ledger.getJSONObject(ledger.length() - 1).put("fund_transfer_id", transferId);
        }
        return ResponseCode.responseCode42.toString();
    }

    // Senders.

    /** VERIFY_DMT_MOBILE (mobile_number): a registered sender answers with its name, else the sender is to register. */
    String verifyMobile(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("dmt", fields.optString("mobile_number"));
        if (sender == null || !sender.optBoolean("verified")) {
            return status(ResponseCode.responseCode55, "Sender is not registered").toString();
        }
        return status(ResponseCode.responseCode54, "Sender found").put("name", sender.getString("name")).toString();
    }

    /** DMT_SENDER_REGISTRATION (mobile_number, name): keeps the sender unverified and sends its OTP by SMS; answers the reference. */
    String senderRegistration(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String mobile = fields.optString("mobile_number").trim(), name = fields.optString("name").trim();
        JSONObject sender = sender("dmt", mobile);
        if (!mobile.matches("[6-9][0-9]{9}") || name.isEmpty()) return status(ResponseCode.responseCode59, "Invalid mobile number or name").toString();
        if (sender != null && sender.optBoolean("verified")) return status(ResponseCode.responseCode58, "Sender already registered").toString();
        if (sender == null) {
            sender = new JSONObject().put("provider", "dmt").put("mobile", mobile).put("beneficiaries", new JSONArray());
            dmt().getJSONArray("senders").put(sender);
        }
        sender.put("name", name).put("verified", false).put("ref_no", server.secret("0123456789", 10));
        sendOtp(sender);
        return status(ResponseCode.responseCode57, "OTP sent to " + mobile).put("ref_no", sender.getString("ref_no")).toString();
    }

    /** DMT_VERIFY_OTP (reference_number, otp): the OTP last sent for that reference registers the sender. */
    String verifyOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = senderByRef(fields.optString("reference_number"));
        if (sender == null || !sender.optString("otp").equals(fields.optString("otp"))) {
            return status(ResponseCode.responseCode61, "Invalid OTP").toString();
        }
        sender.put("verified", true).remove("otp");
        return status(ResponseCode.responseCode60, "Sender registered").toString();
    }

    /** DMT_RESEND_OTP (ref_id): a new OTP for a registration still waiting. */
    String resendOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = senderByRef(fields.optString("ref_id"));
        if (sender == null || sender.optBoolean("verified")) return status(ResponseCode.responseCode74, "No registration is waiting").toString();
        sendOtp(sender);
        return status(ResponseCode.responseCode73, "OTP sent again").toString();
    }

    // Beneficiaries and banks.

    /** BENEFICIARY_LIST (mobile_number): the sender's limit left this month of its monthly limit, and its beneficiaries. */
    String beneficiaryList(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = verifiedSender("dmt", fields.optString("mobile_number"));
        JSONArray shown = new JSONArray(), beneficiaries = sender.getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            JSONObject beneficiary = beneficiaries.getJSONObject(i);
            shown.put(new JSONObject().put("BeneficiaryCode", beneficiary.getString("code")).put("BeneficiaryName", beneficiary.getString("name"))
                    .put("AccountNumber", beneficiary.getString("account_number")).put("AccountType", beneficiary.optString("account_type"))
                    .put("IFSC", beneficiary.getString("ifsc")).put("Bankname", beneficiary.getString("bank")));
        }
        return new JSONObject()
                .put("sender", new JSONObject().put("name", sender.getString("name")).put("mobile", sender.getString("mobile"))
                        .put("balance", money(limitLeft(sender))).put("max_limit", money(monthlyLimit())))
                .put("beneficiary", new JSONObject().put("Beneficiary", shown))
                .toString();
    }

    /** DELETE_BENEFICIARY (mobile_number, code). */
    String deleteBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray beneficiaries = verifiedSender("dmt", fields.optString("mobile_number")).getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            if (beneficiaries.getJSONObject(i).getString("code").equals(fields.optString("code"))) {
                beneficiaries.remove(i);
                return status(ResponseCode.responseCode67, "Beneficiary deleted").toString();
            }
        }
        return status(ResponseCode.responseCode68, "No such beneficiary").toString();
    }

    /** BANK_LIST: the banks, under the keys of the generic provider's list, of Eko's (BankListFetcher) and of Go Processing's (GoBankListParser). */
    String bankList(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray shown = new JSONArray(), banks = dmt().getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            shown.put(new JSONObject(bank.toString()).put("BankID", bank.getString("bank_id")).put("BANK_NAME", bank.getString("bank_name"))
                    .put("ShortCode", bank.getString("ifsc")).put("IMPS_Status", "1").put("NEFT_Status", "1")
                    .put("IsVerficationAvailable", bank.getString("verification_available"))
                    .put("bank_code", bank.getString("code")).put("bank_type", "")
                    .put("bank_website", "").put("ifsc_code_count", "1").put("is_sponsored_bank", "0").put("sponsored_bank_code", "")
                    .put("sponsored_bank_name", "").put("is_imps", "1").put("is_neft", "1").put("is_rtgs", "0")
                    .put("is_verification", bank.getString("verification_available")).put("is_without_ifsc", "0").put("is_aeps", "0")
                    .put("is_nach", "0").put("is_net_banking", "0"));
        }
        return shown.toString();
    }

    /** VERIFY_BENEFICIARY (mobile_number, account_number, bank_code: the IFSC): the account holder's name, as the bank knows it. */
    String verifyBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject account = bankAccount(fields.optString("account_number"), fields.optString("bank_code"));
        if (account == null) return status(ResponseCode.responseCode64, "Invalid account number or IFSC").toString();
        return status(ResponseCode.responseCode63, "Account verified").put("name", account.getString("name")).toString();
    }

    /** ADD_BENEFICIARY (mobile_number, bank_id, bene_name, account_number, ifsc, bene_mobile). */
    String addBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = verifiedSender("dmt", fields.optString("mobile_number"));
        JSONObject bank = listItem(dmt().getJSONArray("banks"), "bank_id", fields.optString("bank_id"));
        String account = fields.optString("account_number").trim(), ifsc = fields.optString("ifsc").trim().toUpperCase();
        if (bank == null || !validIfsc(ifsc) || !account.matches("[0-9]{9,18}")) return status(ResponseCode.responseCode66, "Invalid bank, IFSC or account number").toString();
        JSONArray beneficiaries = sender.getJSONArray("beneficiaries");
        if (listItem(beneficiaries, "account_number", account) != null) return status(ResponseCode.responseCode66, "Beneficiary already added").toString();
        int code = 0;
        for (int i = 0; i < beneficiaries.length(); i++) code = Math.max(code, Integer.parseInt(beneficiaries.getJSONObject(i).getString("code")));
        beneficiaries.put(new JSONObject().put("code", String.valueOf(code + 1)).put("name", fields.optString("bene_name").trim())
                .put("account_number", account).put("ifsc", ifsc).put("bank", bank.getString("bank_name")).put("account_type", "Savings")
                .put("mobile", fields.optString("bene_mobile")));
        return status(ResponseCode.responseCode65, "Beneficiary added").toString();
    }

    // Modes, charges and the transfer.

    /** DMT_MODES (bank_code): the transfer modes. */
    String modes(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray shown = new JSONArray(), modes = dmt().getJSONArray("modes");
        for (int i = 0; i < modes.length(); i++) {
            shown.put(new JSONObject().put("operator_id", modes.getJSONObject(i).getString("operator_id"))
                    .put("operator_name", modes.getJSONObject(i).getString("operator_name")));
        }
        return shown.toString();
    }

    /**
     * DMT_CHARGES (amount, and operator_id for one mode): with a mode, the charges of that transfer
     * as the transfer screen reads them ({"status", "message": {...}}); without, those of each mode
     * as the charges screen lists them. A positive amount only.
     */
    String charges(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        JSONArray modes = dmt().getJSONArray("modes");
        if (!fields.has("operator_id")) {
            JSONArray table = new JSONArray();
            for (int i = 0; i < modes.length() && amount.signum() > 0; i++) table.put(charges(modes.getJSONObject(i), amount));
            return table.toString();
        }
        JSONObject mode = listItem(modes, "operator_id", fields.optString("operator_id"));
        if (mode == null || amount.signum() <= 0) return status(ResponseCode.DMT_CHARGES_FAILED, "Invalid mode or amount").toString();
        return status(ResponseCode.DMT_CHARGES_SUCCESS, "").put("message", charges(mode, amount)).toString();
    }

    /**
     * The charges of a transfer: the CCF the customer pays (a share of the amount, at least the
     * minimum), 18% GST within it, the member's commission on the amount with its GST, and 5% TDS.
     */
    JSONObject charges(JSONObject mode, BigDecimal amount) throws JSONException {
        BigDecimal ccf = amount.multiply(new BigDecimal(mode.getString("ccf_percent"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP)
                .max(new BigDecimal(mode.getString("ccf_min"))).setScale(2);
        BigDecimal gst = ccf.multiply(new BigDecimal("18")).divide(new BigDecimal("118"), 2, RoundingMode.HALF_UP);
        BigDecimal commission = amount.multiply(new BigDecimal(mode.getString("commission_percent"))).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal commissionGst = commission.multiply(new BigDecimal("0.18")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal tds = commission.multiply(new BigDecimal("0.05")).setScale(2, RoundingMode.HALF_UP);
        return new JSONObject().put("mode", mode.getString("operator_name")).put("amount", money(amount)).put("ccf", money(ccf))
                .put("gst", money(gst)).put("ezypay_charges", money(ccf.subtract(gst))).put("charges_gst", money(gst))
                .put("commission_without_gst", money(commission)).put("commission_gst", money(commissionGst))
                .put("commission_with_gst", money(commission.add(commissionGst))).put("tds", money(tds));
    }

    /**
     * DMT_TRANSFER (mobile_number, bene_code, account_number, ifsc, operator_id, amount), after the
     * PIN: refused above the sender's limit left this month or the DMT balance (amount and CCF);
     * else the DMT wallet is debited, the transfer and its ledger entry recorded.
     */
    String transfer(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject sender = verifiedSender("dmt", fields.optString("mobile_number"));
        JSONObject beneficiary = listItem(sender.getJSONArray("beneficiaries"), "code", fields.optString("bene_code"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("operator_id"));
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        if (beneficiary == null || mode == null || amount.signum() <= 0) return status(ResponseCode.DMT_TRANSFER_FAILED, "Invalid beneficiary, mode or amount").toString();
        String refused = refusal(account, sender, amount, charges(mode, amount));
        if (refused != null) return status(ResponseCode.DMT_TRANSFER_FAILED, refused).toString();
        JSONObject transfer = pay(account, "dmt", sender, beneficiary, mode.getString("operator_name"), amount, charges(mode, amount));
        return status(ResponseCode.DMT_TRANSFER_SUCCESS, "Transferred")
                .put("details", new JSONObject().put("ref_no", transfer.getString("ref_no")).put("txn_id", transfer.getString("txn_id")))
                .put("success", transfer.getString("amount")).put("failed", "0.00").put("errors", new JSONArray())
                .toString();
    }

    /** Why a transfer can't be made: above the sender's limit left this month, or above the DMT balance with its CCF; null when it can. */
    String refusal(JSONObject account, JSONObject sender, BigDecimal amount, JSONObject charges) throws JSONException {
        if (amount.compareTo(limitLeft(sender)) > 0) return "Amount is above the sender's limit left this month (" + money(limitLeft(sender)) + ")";
        if (amount.add(new BigDecimal(charges.getString("ccf"))).compareTo(new BigDecimal(account.getString("dmt_balance"))) > 0) {
            return "Insufficient DMT wallet balance";
        }
        return null;
    }

    /** Debits the DMT wallet by the amount and its CCF and records the transfer (successful) and the ledger entry. */
    JSONObject pay(JSONObject account, String provider, JSONObject sender, JSONObject beneficiary, String mode, BigDecimal amount,
                   JSONObject charges) throws JSONException {
        JSONArray transfers = dmt().getJSONArray("transfers");
        BigDecimal debit = amount.add(new BigDecimal(charges.getString("ccf")));
        account.put("dmt_balance", money(new BigDecimal(account.getString("dmt_balance")).subtract(debit)));
        String now = AppServer.now();
        JSONObject transfer = new JSONObject(charges.toString())
                .put("provider", provider).put("customer_id", account.getString("customer_id"))
                .put("txn_id", "DMT" + (1001 + transfers.length())).put("ref_no", server.secret("0123456789", 12))
                .put("sender", sender.getString("mobile")).put("sender_name", sender.getString("name"))
                .put("banking_name", beneficiary.getString("name")).put("account_number", beneficiary.getString("account_number"))
                .put("ifsc", beneficiary.optString("ifsc")).put("name", beneficiary.optString("bank"))
                .put("operator_name", mode).put("amount", money(amount)).put("status", RechargeStatus.SUCCESS.toString())
                .put("description", "Transfer to " + beneficiary.getString("name")).put("created_at", now);
        transfers.put(transfer);
        dmt().getJSONArray("ledger").put(new JSONObject().put("customer_id", account.getString("customer_id")).put("created_at", now)
                .put("credit_amount", "0.00").put("debit_amount", money(debit)).put("wallet_balance", account.getString("dmt_balance"))
                .put("txn_id", transfer.getString("txn_id")).put("transaction_type", StatusCodes.DMT.toString())
                .put("remark", "Transfer to " + beneficiary.getString("name") + ", " + mode));
        return transfer;
    }

    // The DMT wallet.

    /** DMT_WALLET_SUMMARY (from_date, to_date, yyyy-MM-dd, either may be empty): the DMT wallet's entries, newest first. */
    String walletSummary(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray shown = new JSONArray();
        for (JSONObject entry : newestFirst(dmt().getJSONArray("ledger"), customerId, fields)) {
            JSONObject row = new JSONObject(entry.toString());
            row.remove("customer_id");
            shown.put(row);
        }
        return shown.toString();
    }

    /**
     * DMT_TRANSACTION_HISTORY (from_date, to_date, transaction_id, each may be empty): the member's
     * transfers, newest first; "banking_name" is the receiver's name as the bank has it, "name" the bank.
     */
    String transactionHistory(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id"), txn = fields.optString("transaction_id").trim();
        JSONArray shown = new JSONArray();
        for (JSONObject transfer : newestFirst(dmt().getJSONArray("transfers"), customerId, fields)) {
            if (txn.isEmpty() || transfer.getString("txn_id").equalsIgnoreCase(txn) || transfer.getString("ref_no").equals(txn)) shown.put(transfer);
        }
        return shown.toString();
    }

    /** MY_EARNING (service "DMT", from_date, to_date): the commission the member earned on each transfer, net of TDS, newest first. */
    String myEarning(JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        JSONArray shown = new JSONArray();
        if (!fields.optString("service").equals("DMT")) return shown.toString();
        for (JSONObject transfer : newestFirst(dmt().getJSONArray("transfers"), customerId, fields)) {
            BigDecimal earned = new BigDecimal(transfer.getString("commission_without_gst")).subtract(new BigDecimal(transfer.getString("tds")));
            shown.put(new JSONObject().put("number", transfer.getString("account_number")).put("name", transfer.getString("banking_name"))
                    .put("txn_id", transfer.getString("txn_id")).put("recharge_amount", transfer.getString("amount"))
                    .put("credit_amount", money(earned)).put("recharge_date", transfer.getString("created_at")));
        }
        return shown.toString();
    }

    // Eko: its customers (senders) and recipients, answered with Eko's codes ("2" found or done, "1" or "3" otherwise).

    /**
     * CHECK_MOBILE (mobile_number): a verified customer with its limits ("2"); one not registered
     * ("1"); one registered but not verified gets a new OTP ("3", otp_ref_id).
     */
    String ekoCheckMobile(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("eko", fields.optString("mobile_number"));
        if (sender == null) return status(1, "Customer is not registered").toString();
        if (!sender.optBoolean("verified")) {
            sender.put("ref_no", server.secret("0123456789", 10));
            sendOtp(sender);
            return status(3, "OTP sent to " + sender.getString("mobile")).put("data", new JSONObject().put("otp_ref_id", sender.getString("ref_no"))).toString();
        }
        BigDecimal left = limitLeft(sender);
        return status(2, "Customer found").put("data", new JSONObject().put("mobile", sender.getString("mobile")).put("name", sender.getString("name"))
                .put("used_limit", money(monthlyLimit().subtract(left))).put("total_limit", money(monthlyLimit())).put("available_limit", money(left))).toString();
    }

    /** REGISTER_CUSTOMER (mobile_number, name, address, dob yyyy-MM-dd): keeps the customer unverified and sends its OTP ("1", otp_ref_id). */
    String ekoRegister(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String mobile = fields.optString("mobile_number").trim(), name = fields.optString("name").trim(), dob = fields.optString("dob");
        if (!mobile.matches("[6-9][0-9]{9}") || name.isEmpty() || fields.optString("address").trim().isEmpty()
                || !dob.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}") || dob.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0) {
            return status(2, "Invalid mobile number, name, birth date or address").toString();
        }
        JSONObject sender = sender("eko", mobile);
        if (sender != null && sender.optBoolean("verified")) return status(2, "Customer already registered").toString();
        if (sender == null) {
            sender = new JSONObject().put("provider", "eko").put("mobile", mobile).put("beneficiaries", new JSONArray());
            dmt().getJSONArray("senders").put(sender);
        }
        sender.put("name", name).put("dob", dob).put("address", fields.optString("address").trim()).put("verified", false)
                .put("ref_no", server.secret("0123456789", 10));
        sendOtp(sender);
        return status(1, "OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", sender.getString("ref_no"))).toString();
    }

    /** EKO_VERIFY_OTP (mobile_number, otp, ref_no): the OTP last sent verifies the customer ("2"). */
    String ekoVerifyOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("eko", fields.optString("mobile_number"));
        if (sender == null || !sender.optString("ref_no").equals(fields.optString("ref_no")) || !sender.optString("otp").equals(fields.optString("otp"))) {
            return status(1, "Invalid OTP").toString();
        }
        sender.put("verified", true).remove("otp");
        return status(2, "Customer verified").toString();
    }

    /** EKO_RESEND_OTP (mobile_number): a new OTP and reference ("2"); "1" when the customer is verified already. */
    String ekoResendOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("eko", fields.optString("mobile_number"));
        if (sender == null) return status(3, "Customer is not registered").toString();
        if (sender.optBoolean("verified")) return status(1, "Customer is verified already").toString();
        sender.put("ref_no", server.secret("0123456789", 10));
        sendOtp(sender);
        return status(2, "OTP sent again").put("data", new JSONObject().put("otp_ref_id", sender.getString("ref_no"))).toString();
    }

    /** EKO_RECIPIENT_LIST (mobile_number): the customer's recipients ("2"). */
    String ekoRecipients(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("eko", fields.optString("mobile_number"));
        if (sender == null || !sender.optBoolean("verified")) return status(3, "Customer is not registered").toString();
        JSONArray shown = new JSONArray(), beneficiaries = sender.getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            JSONObject beneficiary = beneficiaries.getJSONObject(i);
            shown.put(new JSONObject().put("recipient_id", beneficiary.getString("code")).put("bank", beneficiary.getString("bank"))
                    .put("recipient_mobile", beneficiary.optString("mobile")).put("recipient_name", beneficiary.getString("name"))
                    .put("ifsc", beneficiary.getString("ifsc")).put("account", beneficiary.getString("account_number")));
        }
        return status(2, "").put("data", new JSONObject().put("recipient_list", shown)).toString();
    }

    /** Eko's VERIFY_BENEFICIARY (ifsc_code, account_number): the account holder's name ("1"). */
    String ekoVerifyRecipient(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject account = bankAccount(fields.optString("account_number"), fields.optString("ifsc_code"));
        if (account == null) return status(2, "Invalid account number or IFSC").toString();
        return status(1, "Account verified").put("name", account.getString("name")).toString();
    }

    /** Eko's ADD_BENEFICIARY (mobile_number, bank, bene_name, bene_mobile, ifsc, account_number): "2" when added. */
    String ekoAddRecipient(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("eko", fields.optString("mobile_number"));
        JSONObject bank = listItem(dmt().getJSONArray("banks"), "bank_id", fields.optString("bank"));
        String account = fields.optString("account_number").trim(), ifsc = fields.optString("ifsc").trim().toUpperCase();
        if (sender == null || !sender.optBoolean("verified")) return status(3, "Customer is not registered").toString();
        if (bank == null || !validIfsc(ifsc) || !account.matches("[0-9]{9,18}")) return status(1, "Invalid bank, IFSC or account number").toString();
        if (listItem(sender.getJSONArray("beneficiaries"), "account_number", account) != null) return status(1, "Recipient already added").toString();
        sender.getJSONArray("beneficiaries").put(new JSONObject().put("code", String.valueOf(5001 + sender.getJSONArray("beneficiaries").length()))
                .put("name", fields.optString("bene_name").trim()).put("account_number", account).put("ifsc", ifsc)
                .put("bank", bank.getString("bank_name")).put("mobile", fields.optString("bene_mobile")));
        return status(2, "Recipient added").toString();
    }

    /** CALCULATE_CHARGES (operator_id, amount): Eko's charges of a transfer ("2", as DMT_CHARGES reads them), "3" for a wrong mode or amount. */
    String ekoCharges(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("operator_id"));
        if (mode == null || amount.signum() <= 0) return status(ResponseCode.responseCode70, "Invalid mode or amount").toString();
        return status(ResponseCode.responseCode69, "").put("message", charges(mode, amount)).toString();
    }

    /**
     * TRANSFER (mobile_number, recipient_id, account_number, ifsc, banking_name, operator_id, amount,
     * location), after the PIN: as DMT_TRANSFER for an Eko customer; "1" with "res" when done.
     */
    String ekoTransfer(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject sender = sender("eko", fields.optString("mobile_number"));
        JSONObject beneficiary = sender == null ? null : listItem(sender.getJSONArray("beneficiaries"), "code", fields.optString("recipient_id"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("operator_id"));
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        if (beneficiary == null || mode == null || amount.signum() <= 0 || fields.optString("location").trim().isEmpty()) {
            return status(ResponseCode.FAILURE, "Invalid recipient, mode, amount or location").toString();
        }
        String refused = refusal(account, sender, amount, charges(mode, amount));
        if (refused != null) return status(ResponseCode.FAILURE, refused).toString();
        JSONObject transfer = pay(account, "eko", sender, beneficiary, mode.getString("operator_name"), amount, charges(mode, amount));
        transfer.put("location", fields.optString("location"));
        return status(ResponseCode.responseCode27, "Transferred")
                .put("res", new JSONObject().put("ref_no", transfer.getString("ref_no")).put("txn_id", transfer.getString("txn_id"))).toString();
    }

    // Go Processing: senders, their beneficiaries and transfers, each confirmed with an OTP sent to the sender.

    /**
     * VERIFY_MOBILE (mobile_number): a sender not registered ("1"); a registered one ("3"), with an
     * OTP sent ("otp" 1, trans_id) until it is verified.
     */
    String gpVerifyMobile(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("gp", fields.optString("mobile_number"));
        if (sender == null) return status(ResponseCode.responseCode55, "Sender is not registered").toString();
        JSONObject answer = status(ResponseCode.responseCode54, "Sender found").put("otp", sender.optBoolean("verified") ? "0" : "1");
        if (!sender.optBoolean("verified")) answer.put("trans_id", otpFor(sender, "register", new JSONObject()).getString("trans_id"));
        return answer.toString();
    }

    /** stateList: the states a sender's address may name. */
    String states(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return dmt().getJSONArray("states").toString();
    }

    /** gpSenderRegistration (mobile_number, name, address, city, state, pincode): keeps the sender, to be verified by OTP ("3"). */
    String gpRegister(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String mobile = fields.optString("mobile_number").trim();
        if (!mobile.matches("[6-9][0-9]{9}") || fields.optString("name").trim().isEmpty() || fields.optString("city").trim().isEmpty()
                || listItem(dmt().getJSONArray("states"), "state_code", fields.optString("state")) == null || !fields.optString("pincode").matches("[0-9]{6}")) {
            return status(ResponseCode.responseCode58, "Invalid sender details").toString();
        }
        if (sender("gp", mobile) != null) return status(ResponseCode.responseCode58, "Sender already registered").toString();
        JSONObject sender = new JSONObject().put("provider", "gp").put("mobile", mobile).put("verified", false).put("beneficiaries", new JSONArray());
        for (String key : new String[]{"name", "address", "city", "state", "pincode"}) sender.put(key, fields.optString(key).trim());
        dmt().getJSONArray("senders").put(sender);
        return status(ResponseCode.responseCode57, "Sender registered, verify the mobile number").toString();
    }

    /** VERIFY_OTP (trans_id, otp, mobile_number): verifies the sender ("1", with its limits and beneficiaries); "2" for a wrong OTP. */
    String gpVerifyOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject otp = checkOtp(fields, "register");
        if (otp == null) return status(ResponseCode.responseCode61, "Invalid OTP").toString();
        JSONObject sender = sender("gp", otp.getString("mobile"));
        sender.put("verified", true);
        return gpSender(status(ResponseCode.responseCode60, "Mobile number verified"), sender).toString();
    }

    /** RESEND_OTP (mobile_number, trans_id): the OTP of that request again, under a new trans_id ("5"). */
    String gpResendOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject otp = listItem(dmt().getJSONArray("otps"), "trans_id", fields.optString("trans_id"));
        JSONObject sender = otp == null ? null : sender("gp", otp.getString("mobile"));
        if (sender == null) return status(ResponseCode.responseCode74, "No OTP is waiting").toString();
        otp.put("trans_id", server.secret("0123456789", 12)).put("otp", server.secret("0123456789", 6));
        server.sendMessage(sender, "Your OTP for money transfer is " + otp.getString("otp") + ".");
        return status(ResponseCode.responseCode73, "").put("trans_id", otp.getString("trans_id")).put("remarks", "OTP sent again").toString();
    }

    /** GP_GET_BENEFICIARIES (mobile_number): the sender's limits and beneficiaries ("1"). */
    String gpBeneficiaries(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("gp", fields.optString("mobile_number"));
        if (sender == null || !sender.optBoolean("verified")) return status(2, "Sender is not verified").toString();
        return gpSender(status(1, "Beneficiaries").put("otp_status", "0"), sender).toString();
    }

    /**
     * GP_UPDATE_BENEFICIARY (mobile_number, type, and for "add" beneficiary_name, beneficiary_account_no,
     * beneficiary_ifsc_code, bank_id, bank_code; else beneficiary_id): adding or deleting waits for the
     * sender's OTP ("1", otp_status 1, trans_id); enabling or disabling is done at once.
     */
    String gpUpdateBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = verifiedSender("gp", fields.optString("mobile_number"));
        String type = fields.optString("type");
        JSONObject beneficiary;
        if (type.equals("add")) {
            JSONObject bank = listItem(dmt().getJSONArray("banks"), "bank_id", fields.optString("bank_id"));
            String account = fields.optString("beneficiary_account_no").trim(), ifsc = fields.optString("beneficiary_ifsc_code").trim();
            if (bank == null || !validIfsc(ifsc) || !account.matches("[0-9]{9,18}") || fields.optString("beneficiary_name").trim().isEmpty()) {
                return status(ResponseCode.FAILURE, "Invalid bank, IFSC or account number").toString();
            }
            beneficiary = new JSONObject().put("code", "GP" + (101 + sender.getJSONArray("beneficiaries").length()))
                    .put("name", fields.optString("beneficiary_name").trim()).put("account_number", account).put("ifsc", ifsc)
                    .put("bank", bank.getString("bank_name")).put("bank_code", fields.optString("bank_code")).put("active", "1").put("verified", "0");
        } else {
            beneficiary = listItem(sender.getJSONArray("beneficiaries"), "code", fields.optString("beneficiary_id"));
            if (beneficiary == null) return status(ResponseCode.FAILURE, "No such beneficiary").toString();
            if (type.equals("enable") || type.equals("disable")) {
                beneficiary.put("active", type.equals("enable") ? "1" : "0");
                return status(ResponseCode.SUCCESS, "Beneficiary " + type + "d").put("otp_status", "0").put("remarks", "Beneficiary " + type + "d").toString();
            }
            if (!type.equals("delete")) return status(ResponseCode.FAILURE, "Unknown request").toString();
        }
        JSONObject otp = otpFor(sender, type, beneficiary);
        return status(ResponseCode.SUCCESS, "OTP sent").put("otp_status", "1").put("trans_id", otp.getString("trans_id"))
                .put("remarks", "OTP sent to " + sender.getString("mobile")).toString();
    }

    /** VERIFY_BENEFICIARY_OTP (trans_id, otp, mobile_number): adds or deletes the beneficiary that waited for it ("1"). */
    String gpVerifyBeneficiaryOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject otp = checkOtp(fields, "add");
        if (otp == null) otp = checkOtp(fields, "delete");
        if (otp == null) return status(ResponseCode.responseCode61, "Invalid OTP").toString();
        JSONArray beneficiaries = sender("gp", otp.getString("mobile")).getJSONArray("beneficiaries");
        JSONObject beneficiary = otp.getJSONObject("data");
        if (otp.getString("purpose").equals("add")) {
            beneficiaries.put(beneficiary);
        } else {
            for (int i = 0; i < beneficiaries.length(); i++) {
                if (beneficiaries.getJSONObject(i).getString("code").equals(beneficiary.getString("code"))) beneficiaries.remove(i);
            }
        }
        return status(ResponseCode.responseCode60, otp.getString("purpose").equals("add") ? "Beneficiary added" : "Beneficiary deleted").toString();
    }

    /** GP_VERIFY_BENEFICIARY (mobile_number, beneficiary_id): the bank's name of the account ("1", response), and the beneficiary marked verified. */
    String gpVerifyBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = verifiedSender("gp", fields.optString("mobile_number"));
        JSONObject beneficiary = listItem(sender.getJSONArray("beneficiaries"), "code", fields.optString("beneficiary_id"));
        JSONObject account = beneficiary == null ? null : bankAccount(beneficiary.getString("account_number"), beneficiary.getString("ifsc"));
        if (account == null) return status(2, "Invalid account number or IFSC").toString();
        beneficiary.put("verified", "1").put("verified_on", AppServer.now());
        return status(1, "Account verified").put("response", new JSONObject().put("otp_status", "0").put("beneficiary_name", account.getString("name"))
                .put("beneficiary_account_no", beneficiary.getString("account_number")).put("beneficiary_bank_name", beneficiary.getString("bank"))
                .put("beneficiary_ifsc_code", beneficiary.getString("ifsc")).put("beneficiary_bank_code", beneficiary.optString("bank_code"))).toString();
    }

    /** gpTransferModes: the modes, each id with its name. */
    String gpModes(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject modes = new JSONObject();
        JSONArray list = dmt().getJSONArray("modes");
        for (int i = 0; i < list.length(); i++) modes.put(list.getJSONObject(i).getString("operator_id"), list.getJSONObject(i).getString("operator_name"));
        return modes.toString();
    }

    /** gpTransferCharges (operator_id, amount): the customer's fee with its charges and GST, and the member's commission ("2"). */
    String gpCharges(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("operator_id"));
        if (mode == null || amount.signum() <= 0) return status(ResponseCode.responseCode70, "Invalid mode or amount").toString();
        JSONObject charges = charges(mode, amount);
        return status(ResponseCode.responseCode69, "").put("message", new JSONObject().put("amount", charges.getString("amount"))
                .put("customer_fee", charges.getString("ccf")).put("charges", charges.getString("ezypay_charges")).put("gst", charges.getString("gst"))
                .put("service_charge", charges.getString("ccf")).put("commission", charges.getString("commission_without_gst"))).toString();
    }

    /**
     * gpMoneyTransfer (mobile_number, beneficiary_id, operator_id, amount, ...), after the PIN: checked
     * against the limit and the balance, then waits for the sender's OTP ("3", response with
     * otp_status 1, trans_id and the request); "4" when refused.
     */
    String gpTransfer(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject sender = verifiedSender("gp", fields.optString("mobile_number"));
        JSONObject beneficiary = listItem(sender.getJSONArray("beneficiaries"), "code", fields.optString("beneficiary_id"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("operator_id"));
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        if (beneficiary == null || !beneficiary.optString("active").equals("1") || mode == null || amount.signum() <= 0) {
            return status(ResponseCode.responseCode72, "Invalid beneficiary, mode or amount").toString();
        }
        String refused = refusal(account, sender, amount, charges(mode, amount));
        if (refused != null) return status(ResponseCode.responseCode72, refused).toString();
        JSONObject request = new JSONObject().put("beneficiary_id", beneficiary.getString("code")).put("operator_id", mode.getString("operator_id"))
                .put("amount", money(amount));
        JSONObject otp = otpFor(sender, "transfer", request);
        return status(ResponseCode.responseCode71, "OTP sent").put("response", new JSONObject().put("otp_status", "1")
                .put("remarks", "OTP sent to " + sender.getString("mobile")).put("trans_id", otp.getString("trans_id")).put("request", request)).toString();
    }

    /** VERIFY_TRANSFER_OTP (trans_id, otp, mobile_number, request): makes the transfer that waited for it ("1", the receipt's details). */
    String gpVerifyTransferOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject otp = checkOtp(fields, "transfer");
        if (otp == null) return status(ResponseCode.responseCode61, "Invalid OTP").toString();
        JSONObject sender = sender("gp", otp.getString("mobile")), request = otp.getJSONObject("data");
        JSONObject beneficiary = listItem(sender.getJSONArray("beneficiaries"), "code", request.getString("beneficiary_id"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", request.getString("operator_id"));
        BigDecimal amount = new BigDecimal(request.getString("amount"));
        String refused = refusal(account, sender, amount, charges(mode, amount));
        if (refused != null) return status(ResponseCode.responseCode61, refused).toString();
        JSONObject transfer = pay(account, "gp", sender, beneficiary, mode.getString("operator_name"), amount, charges(mode, amount));
        return status(ResponseCode.responseCode60, "Transferred").put("beneficiary_id", beneficiary.getString("code"))
                .put("beneficiary_name", beneficiary.getString("name")).put("beneficiary_account_no", beneficiary.getString("account_number"))
                .put("beneficiary_bank_name", beneficiary.getString("bank")).put("beneficiary_ifsc_code", beneficiary.getString("ifsc"))
                .put("transfer_type", mode.getString("operator_name")).put("amount", transfer.getString("amount"))
                .put("bank_trans_id", transfer.getString("ref_no")).put("client_trans_id", transfer.getString("txn_id"))
                .put("datetime", transfer.getString("created_at")).put("customer_fee", transfer.getString("ccf")).toString();
    }

    /** The sender's name, limits and beneficiaries, as Go Processing's screens read them. */
    JSONObject gpSender(JSONObject answer, JSONObject sender) throws JSONException {
        BigDecimal left = limitLeft(sender);
        JSONArray shown = new JSONArray(), beneficiaries = sender.getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            JSONObject beneficiary = beneficiaries.getJSONObject(i);
            shown.put(new JSONObject().put("beneficiary_id", beneficiary.getString("code")).put("beneficiary_name", beneficiary.getString("name"))
                    .put("beneficiary_account_no", beneficiary.getString("account_number")).put("beneficiary_type", "Savings")
                    .put("beneficiary_ifsc_code", beneficiary.getString("ifsc")).put("beneficiary_bank_name", beneficiary.getString("bank"))
                    .put("beneficiary_bank_code", beneficiary.optString("bank_code")).put("is_active", beneficiary.optString("active", "1"))
                    .put("is_verified", beneficiary.optString("verified", "0")).put("verified_on", beneficiary.optString("verified_on"))
                    .put("verification_available", "1").put("delete_available", "1")
                    .put("disabled_available", beneficiary.optString("active", "1").equals("1") ? "1" : "0")
                    .put("enable_available", beneficiary.optString("active", "1").equals("1") ? "0" : "1"));
        }
        return answer.put("user_name", sender.getString("name")).put("remaining_limit", money(left)).put("total_limit", money(monthlyLimit()))
                .put("consume_limit", money(monthlyLimit().subtract(left))).put("beneficiary", shown);
    }

    /** Makes an OTP for a request of the sender (its purpose and data), sends it to the sender and keeps it under a new trans_id. */
    JSONObject otpFor(JSONObject sender, String purpose, JSONObject data) throws JSONException {
        JSONObject otp = new JSONObject().put("trans_id", server.secret("0123456789", 12)).put("otp", server.secret("0123456789", 6))
                .put("provider", sender.getString("provider")).put("mobile", sender.getString("mobile")).put("purpose", purpose).put("data", data);
        dmt().getJSONArray("otps").put(otp);
        server.sendMessage(sender, "Your OTP for money transfer is " + otp.getString("otp") + ".");
        return otp;
    }

    /** The waiting OTP of this purpose that the request's trans_id and otp name (used up), or null. */
    JSONObject checkOtp(JSONObject fields, String purpose) throws JSONException {
        JSONArray otps = dmt().getJSONArray("otps");
        for (int i = 0; i < otps.length(); i++) {
            JSONObject otp = otps.getJSONObject(i);
            if (otp.getString("trans_id").equals(fields.optString("trans_id")) && otp.getString("purpose").equals(purpose)
                    && otp.getString("otp").equals(fields.optString("otp"))) {
                otps.remove(i);
                return otp;
            }
        }
        return null;
    }

    // InstantPay: remitters (senders) and their beneficiaries; a transfer asks the member's own OTP when the setting says so.

    /**
     * MOBILE_VERIFY (mobile_number): a verified remitter with its beneficiaries, limits and modes
     * ("86"); one not registered ("88"); one not verified gets an OTP ("89", its id).
     */
    String ipRemitter(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = sender("instpay", fields.optString("mobile_number"));
        if (sender == null) return status(ResponseCode.responseCode88, "Remitter is not registered").toString();
        if (!sender.optBoolean("verified")) {
            sendOtp(sender);
            return status(ResponseCode.responseCode89, "OTP sent to " + sender.getString("mobile"))
                    .put("data", new JSONObject().put("remitter", new JSONObject().put("id", sender.getString("id")))).toString();
        }
        BigDecimal left = limitLeft(sender);
        JSONArray shown = new JSONArray(), beneficiaries = sender.getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            JSONObject beneficiary = beneficiaries.getJSONObject(i);
            shown.put(new JSONObject().put("id", beneficiary.getString("code")).put("name", beneficiary.getString("name"))
                    .put("mobile", beneficiary.optString("mobile")).put("account", beneficiary.getString("account_number"))
                    .put("bank", beneficiary.getString("bank")).put("status", "1").put("ifsc", beneficiary.getString("ifsc")));
        }
        JSONObject limit = new JSONObject().put("mode", new JSONObject().put("imps", "1").put("neft", "1"))
                .put("limit", new JSONObject().put("total", money(monthlyLimit())).put("consumed", money(monthlyLimit().subtract(left))).put("remaining", money(left)));
        return status(ResponseCode.responseCode86, "Remitter found").put("data", new JSONObject()
                .put("remitter", new JSONObject().put("id", sender.getString("id")).put("is_verified", "1").put("name", sender.getString("name"))
                        .put("mobile", sender.getString("mobile")))
                .put("beneficiary", shown).put("remitter_limit", new JSONArray().put(limit))).toString();
    }

    /** REMITTER_REGISTRATION_URL (mobile_number, name, surname, pincode): keeps the remitter unverified and sends its OTP ("1", its id). */
    String ipRegister(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String mobile = fields.optString("mobile_number").trim();
        if (!mobile.matches("[6-9][0-9]{9}") || fields.optString("name").trim().isEmpty() || fields.optString("surname").trim().isEmpty()
                || !fields.optString("pincode").matches("[0-9]{6}")) {
            return status(2, "Invalid remitter details").toString();
        }
        if (sender("instpay", mobile) != null) return status(2, "Remitter already registered").toString();
        JSONObject sender = new JSONObject().put("provider", "instpay").put("mobile", mobile).put("id", "R" + (1 + dmt().getJSONArray("senders").length()))
                .put("name", fields.optString("name").trim() + " " + fields.optString("surname").trim()).put("pincode", fields.optString("pincode"))
                .put("verified", false).put("beneficiaries", new JSONArray());
        dmt().getJSONArray("senders").put(sender);
        sendOtp(sender);
        return status(1, "OTP sent to " + mobile).put("data", new JSONObject().put("remitter", new JSONObject().put("id", sender.getString("id"))
                .put("is_verified", "0"))).toString();
    }

    /** REMITTER_VERIFICATION_URL (remitterid, otp, mobile_number): the OTP sent verifies the remitter ("1"). */
    String ipVerifyRemitter(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = listItem(dmt().getJSONArray("senders"), "id", fields.optString("remitterid"));
        if (sender == null || !sender.optString("otp").equals(fields.optString("otp"))) return status(2, "Invalid OTP").toString();
        sender.put("verified", true).remove("otp");
        return status(1, "Remitter verified").put("data", new JSONObject().put("remitter", new JSONObject().put("id", sender.getString("id"))
                .put("is_verified", "1"))).toString();
    }

    /** INSTPAY_BANK_LIST: the banks with a branch IFSC each ("1"). */
    String ipBanks(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray shown = new JSONArray(), banks = dmt().getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            shown.put(new JSONObject().put("bank_name", banks.getJSONObject(i).getString("bank_name")).put("branch_ifsc", banks.getJSONObject(i).getString("ifsc")));
        }
        return status(1, "").put("data", shown).toString();
    }

    /** INSTPAY_VERIFY_ACCOUNT (mobile_number, account_number, ifsc_code, bene_name, latitude, longitude, ip): the holder's name ("1"). */
    String ipVerifyAccount(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject account = bankAccount(fields.optString("account_number"), fields.optString("ifsc_code"));
        if (account == null || fields.optString("latitude").isEmpty()) return status(2, "Invalid account number or IFSC").toString();
        return status(1, "Account verified").put("name", account.getString("name")).toString();
    }

    /** INSTPAY_ADD_BENEFICIARY (remitterid, name, mobile, ifsc, account): "1" with the beneficiary's status "1" when added. */
    String ipAddBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = listItem(dmt().getJSONArray("senders"), "id", fields.optString("remitterid"));
        String account = fields.optString("account").trim(), ifsc = fields.optString("ifsc").trim();
        JSONObject bank = null;
        JSONArray banks = dmt().getJSONArray("banks");
        for (int i = 0; i < banks.length() && validIfsc(ifsc); i++) {
            if (banks.getJSONObject(i).getString("code").equals(ifsc.substring(0, 4))) bank = banks.getJSONObject(i);
        }
        if (sender == null || !sender.optBoolean("verified")) return status(2, "Remitter is not verified").toString();
        if (bank == null || !account.matches("[0-9]{9,18}") || fields.optString("name").trim().isEmpty()) return status(2, "Invalid IFSC or account number").toString();
        sender.getJSONArray("beneficiaries").put(new JSONObject().put("code", "B" + (1 + sender.getJSONArray("beneficiaries").length()))
                .put("name", fields.optString("name").trim()).put("account_number", account).put("ifsc", ifsc).put("bank", bank.getString("bank_name"))
                .put("mobile", fields.optString("mobile")));
        return status(1, "Beneficiary added").put("data", new JSONObject().put("remitter", new JSONObject().put("id", sender.getString("id")))
                .put("beneficiary", new JSONObject().put("status", "1"))).toString();
    }

    /** InstantPay's DELETE_BENEFICIARY (beneficiaryid, remitterid): an OTP is sent to the remitter first ("1", otp 1). */
    String ipDeleteBeneficiary(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = listItem(dmt().getJSONArray("senders"), "id", fields.optString("remitterid"));
        if (sender == null || listItem(sender.getJSONArray("beneficiaries"), "code", fields.optString("beneficiaryid")) == null) {
            return status(2, "No such beneficiary").toString();
        }
        sendOtp(sender);
        return status(1, "OTP sent to " + sender.getString("mobile")).put("data", new JSONObject().put("otp", "1")).toString();
    }

    /** DELETE_BENEFICIARY_VERIFICATION_URL (remitterid, beneficiaryid, otp): deletes the beneficiary ("1"). */
    String ipVerifyDelete(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONObject sender = listItem(dmt().getJSONArray("senders"), "id", fields.optString("remitterid"));
        if (sender == null || !sender.optString("otp").equals(fields.optString("otp"))) return status(2, "Invalid OTP").toString();
        JSONArray beneficiaries = sender.getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            if (beneficiaries.getJSONObject(i).getString("code").equals(fields.optString("beneficiaryid"))) {
                beneficiaries.remove(i);
                sender.remove("otp");
                return status(1, "Beneficiary deleted").toString();
            }
        }
        return status(2, "No such beneficiary").toString();
    }

    /** OTP_AUTH_SETTING: whether an InstantPay transfer asks the member's OTP. */
    String ipOtpSetting(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        return new JSONObject().put("aeps_otp_auth", dmt().getString("instpay_otp_auth")).toString();
    }

    /** INST_PAY_SEND_OTP (txn_mode, credit_amount): the transfer's OTP, sent to the member's own mobile ("1"). */
    String ipSendOtp(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        if (AppServer.amount(fields.optString("credit_amount")).signum() <= 0) return status(2, "Invalid amount").toString();
        account.put("dmt_otp", server.secret("0123456789", 6));
        server.sendMessage(account, "Your OTP for the money transfer of Rs " + fields.optString("credit_amount") + " is " + account.getString("dmt_otp") + ".");
        return status(1, "OTP sent to your mobile").toString();
    }

    /** INST_PAY_CHARGES (mode: TransferMode, amount): the charges of the transfer ("1"). */
    String ipCharges(JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("mode"));
        if (mode == null || amount.signum() <= 0) return status(2, "Invalid mode or amount").toString();
        return status(1, "").put("message", new JSONObject().put("amount", money(amount)).put("charges", charges(mode, amount).getString("ccf"))).toString();
    }

    /**
     * INST_PAY_TRANSFER (mobile_number, mode, amount, credit_account, ifsc_code, bene_name, latitude,
     * longitude, ip, remark, otp), after the PIN: the member's OTP when the setting asks it, then as
     * DMT_TRANSFER ("90" with rrn and txn_id when done).
     */
    String ipTransfer(JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject sender = verifiedSender("instpay", fields.optString("mobile_number"));
        JSONObject beneficiary = null;
        JSONArray beneficiaries = sender.getJSONArray("beneficiaries");
        for (int i = 0; i < beneficiaries.length(); i++) {
            JSONObject candidate = beneficiaries.getJSONObject(i);
            if (candidate.getString("account_number").equals(fields.optString("credit_account")) && candidate.getString("ifsc").equals(fields.optString("ifsc_code"))) {
                beneficiary = candidate;
            }
        }
        JSONObject mode = listItem(dmt().getJSONArray("modes"), "operator_id", fields.optString("mode"));
        BigDecimal amount = AppServer.amount(fields.optString("amount"));
        if (dmt().getString("instpay_otp_auth").equals("1") && (!account.has("dmt_otp") || !account.getString("dmt_otp").equals(fields.optString("otp")))) {
            return status(2, "Invalid OTP").toString();
        }
        if (beneficiary == null || mode == null || amount.signum() <= 0 || fields.optString("latitude").isEmpty()) {
            return status(2, "Invalid beneficiary, mode, amount or location").toString();
        }
        String refused = refusal(account, sender, amount, charges(mode, amount));
        if (refused != null) return status(2, refused).toString();
        account.remove("dmt_otp");
        JSONObject transfer = pay(account, "instpay", sender, beneficiary, mode.getString("operator_name"), amount, charges(mode, amount));
        transfer.put("location", fields.optString("latitude") + " " + fields.optString("longitude")).put("remark", fields.optString("remark"));
        return status(ResponseCode.responseCode90, "Transferred").put("rrn", transfer.getString("ref_no")).put("txn_id", transfer.getString("txn_id")).toString();
    }

    // State.

    JSONObject dmt() throws JSONException {
        return server.state().getJSONObject("dmt");
    }

    JSONObject sender(String provider, String mobile) throws JSONException {
        JSONArray senders = dmt().getJSONArray("senders");
        for (int i = 0; i < senders.length(); i++) {
            JSONObject sender = senders.getJSONObject(i);
            if (sender.getString("provider").equals(provider) && sender.getString("mobile").equals(mobile.trim())) return sender;
        }
        return null;
    }

    /** A registered sender of the provider; any other request is refused as invalid. */
    JSONObject verifiedSender(String provider, String mobile) throws JSONException, AppServer.Refused {
        JSONObject sender = sender(provider, mobile);
        if (sender == null || !sender.optBoolean("verified")) throw new AppServer.Refused(ResponseCode.invalidRequestCode);
        return sender;
    }

    JSONObject senderByRef(String ref) throws JSONException {
        JSONArray senders = dmt().getJSONArray("senders");
        return ref.isEmpty() ? null : listItem(senders, "ref_no", ref);
    }

    /** Makes the sender's OTP and sends it to the sender's mobile. */
    void sendOtp(JSONObject sender) throws JSONException {
        sender.put("otp", server.secret("0123456789", 6));
        server.sendMessage(sender, "Your OTP for money transfer is " + sender.getString("otp") + ". Ref " + sender.optString("ref_no") + ".");
    }

    BigDecimal monthlyLimit() throws JSONException {
        return new BigDecimal(dmt().getString("monthly_limit"));
    }

    /** The monthly limit less what the sender's successful transfers of this month with its provider came to. */
    BigDecimal limitLeft(JSONObject sender) throws JSONException {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        BigDecimal used = BigDecimal.ZERO;
        JSONArray transfers = dmt().getJSONArray("transfers");
        for (int i = 0; i < transfers.length(); i++) {
            JSONObject transfer = transfers.getJSONObject(i);
            if (transfer.getString("provider").equals(sender.getString("provider")) && transfer.getString("sender").equals(sender.getString("mobile"))
                    && transfer.getString("created_at").startsWith(month) && transfer.getString("status").equals(RechargeStatus.SUCCESS.toString())) {
                used = used.add(new BigDecimal(transfer.getString("amount")));
            }
        }
        return monthlyLimit().subtract(used).max(BigDecimal.ZERO);
    }

    JSONObject bankAccount(String number, String ifsc) throws JSONException {
        JSONObject account = listItem(dmt().getJSONArray("bank_accounts"), "account_number", number.trim());
        return account != null && account.getString("ifsc").equalsIgnoreCase(ifsc.trim()) ? account : null;
    }

    static boolean validIfsc(String ifsc) {
        return ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}");
    }

    /** The member's entries of a list, in the dates asked (from_date, to_date, yyyy-MM-dd), newest first. */
    static java.util.List<JSONObject> newestFirst(JSONArray list, String customerId, JSONObject fields) throws JSONException {
        String from = fields.optString("from_date"), to = fields.optString("to_date");
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject entry = list.getJSONObject(i);
            String day = entry.getString("created_at").substring(0, 10);
            if (entry.getString("customer_id").equals(customerId) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) found.add(entry);
        }
        return found;
    }

    static JSONObject listItem(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("status", String.valueOf(code)).put("message", message);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

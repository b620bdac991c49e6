package server;

import app.common.ApiEndpoints;
import app.common.ApiUrls;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's server (see AppServer): the reports of the reports tab, computed
 * from the state's transactions, wallet ledger, members, fund transfers and QR collections. Answers
 * RECHARGE_REPORT, TODAYS_SALES_REPORT, MY_EARNING (routed by DmtEndpoints, which answers its DMT kind), COMMISSION_REPORT, QR_COLLECTION_COUNT,
 * QR_COLLECTION_CHART, QR_COLLECTION_REPORT, MEMBER_LIST, MEMBER_HISTORY, MEMBER_PROFIT_REPORT,
 * MEMBER_CREDIT_DEBIT and SERVICE_FLAGS. The recharges are those recorded in this run ("transactions")
 * and those the seed's members made before it ("downline_transactions").
 */
final class ReportEndpoints {
    /** The rows of one page of QR collections. */
    private static final int QR_PAGE = 10;

    private ReportEndpoints() {
    }

    static void routes(AppServer server) {
        route(server, ApiUrls.RECHARGE_REPORT, ReportEndpoints::rechargeReport);
        route(server, ApiEndpoints.TODAYS_SALES_REPORT, ReportEndpoints::todaysSalesReport);
        route(server, ApiEndpoints.COMMISSION_REPORT, ReportEndpoints::commissionReport);
        route(server, ApiUrls.QR_COLLECTION_COUNT, ReportEndpoints::qrCollectionCount);
        route(server, ApiUrls.QR_COLLECTION_CHART, ReportEndpoints::qrCollectionChart);
        route(server, ApiUrls.QR_COLLECTION_REPORT, ReportEndpoints::qrCollectionReport);
        route(server, ApiUrls.MEMBER_LIST, ReportEndpoints::memberList);
        route(server, ApiUrls.MEMBER_HISTORY, ReportEndpoints::memberHistory);
        route(server, ApiUrls.MEMBER_PROFIT_REPORT, ReportEndpoints::memberProfitReport);
        route(server, ApiEndpoints.MEMBER_CREDIT_DEBIT, ReportEndpoints::memberCreditDebit);
        route(server, ApiUrls.SERVICE_FLAGS, ReportEndpoints::serviceFlags);
    }

    interface Report {
        String answer(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused;
    }

    private static void route(AppServer server, String url, Report report) {
        server.route(url, fields -> report.answer(server, fields));
    }

    /** RECHARGE_REPORT: the count and sum of today's, yesterday's, this month's and last month's successful recharges, and this month's commission. */
    static String rechargeReport(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        Calendar day = Calendar.getInstance();
        String today = format(day.getTime(), "yyyy-MM-dd"), month = today.substring(0, 7);
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = format(day.getTime(), "yyyy-MM-dd");
        day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        String lastMonth = format(day.getTime(), "yyyy-MM");
        BigDecimal commission = BigDecimal.ZERO;
        for (JSONObject recharge : recharges(server, account.getString("customer_id"), month + "-01", month + "-31", "")) {
            commission = commission.add(earning(server, account, recharge, "1"));
        }
        return new JSONObject()
                .put("todays_recharge", total(server, account, today, today))
                .put("yesterdays_recharge", total(server, account, yesterday, yesterday))
                .put("current_month_recharge", total(server, account, month + "-01", month + "-31"))
                .put("last_month_recharge", total(server, account, lastMonth + "-01", lastMonth + "-31"))
                .put("commission", commission.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .toString();
    }

    /**
     * TODAYS_SALES_REPORT (from_date, to_date): the wallet's balance before and after the days, the
     * recharges, the money added, transferred and refunded, and the commission and surcharge of the
     * recharges; "1" when the from-date is after the to-date.
     */
    static String todaysSalesReport(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String id = account.getString("customer_id"), from = fields.optString("from_date"), to = fields.optString("to_date");
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) return ResponseCode.responseCode1.toString();
        BigDecimal opening = BigDecimal.ZERO, closing = null, added = BigDecimal.ZERO, transferred = BigDecimal.ZERO, refunded = BigDecimal.ZERO;
        for (JSONObject entry : ledger(server, id)) {
            String day = entry.getString("created_at").substring(0, 10), type = entry.getString("transaction_type");
            if (!from.isEmpty() && day.compareTo(from) < 0) {
                opening = new BigDecimal(entry.getString("wallet_balance"));
                continue;
            }
            if (!to.isEmpty() && day.compareTo(to) > 0) continue;
            closing = new BigDecimal(entry.getString("wallet_balance"));
            BigDecimal credit = new BigDecimal(entry.getString("credit_amount")), debit = new BigDecimal(entry.getString("debit_amount"));
            if (type.equals(StatusCodes.FUND_REQUEST.toString()) || type.equals(StatusCodes.ONLINE_PAYMENT.toString())) added = added.add(credit);
            if (type.equals(StatusCodes.FUND_TRANSFER.toString())) transferred = transferred.add(debit);
            if (type.equals(StatusCodes.REFUND.toString())) refunded = refunded.add(credit);
        }
        BigDecimal recharged = BigDecimal.ZERO, commission = BigDecimal.ZERO, surcharge = BigDecimal.ZERO;
        for (JSONObject recharge : recharges(server, id, from, to, "")) {
            recharged = recharged.add(new BigDecimal(recharge.getString("amount")));
            commission = commission.add(earning(server, account, recharge, "1"));
            surcharge = surcharge.add(earning(server, account, recharge, "2"));
        }
        return new JSONObject()
                .put("opening_balance", money(opening)).put("closing_balance", money(closing == null ? opening : closing))
                .put("total_recharge", money(recharged)).put("add_balance", money(added)).put("transfer_amt", money(transferred))
                .put("refund_amt", money(refunded)).put("commission", money(commission)).put("surcharge", money(surcharge))
                .toString();
    }

    /** MY_EARNING (id, number, from_date, to_date): the commission of each of the member's successful recharges, newest first. */
    static String myEarning(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONArray rows = new JSONArray();
        for (JSONObject recharge : recharges(server, account.getString("customer_id"), fields.optString("from_date"), fields.optString("to_date"),
                fields.optString("number").trim())) {
            rows.put(earningRow(server, recharge, earning(server, account, recharge, "1"), account));
        }
        return rows.toString();
    }

    /**
     * COMMISSION_REPORT (from_date, to_date): for the member and each member under it that has a
     * recharge or a wallet entry in the days: the recharges, the commission and the wallet's credits
     * and debits.
     */
    static String commissionReport(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String from = fields.optString("from_date"), to = fields.optString("to_date");
        List<JSONObject> members = downline(server, account.getString("customer_id"));
        members.add(0, account);
        JSONArray rows = new JSONArray();
        for (JSONObject member : members) {
            String id = member.getString("customer_id");
            List<JSONObject> recharges = recharges(server, id, from, to, "");
            BigDecimal commission = BigDecimal.ZERO, credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
            int entries = 0;
            for (JSONObject recharge : recharges) commission = commission.add(earning(server, member, recharge, "1"));
            for (JSONObject entry : ledger(server, id)) {
                if (!inDays(entry.getString("created_at"), from, to)) continue;
                entries++;
                credit = credit.add(new BigDecimal(entry.getString("credit_amount")));
                debit = debit.add(new BigDecimal(entry.getString("debit_amount")));
            }
            if (recharges.isEmpty() && entries == 0) continue;
            rows.put(new JSONObject().put("name", member.optString("name") + " (" + AppServer.displayId(member) + ")")
                    .put("recharge_count", String.valueOf(recharges.size())).put("commission", money(commission))
                    .put("total_credit", money(credit)).put("total_debit", money(debit)));
        }
        return rows.toString();
    }

    /** QR_COLLECTION_COUNT: how many payments the member's QR code has collected. */
    static String qrCollectionCount(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        return new JSONObject().put("count", String.valueOf(collections(server, server.session(fields)).size())).toString();
    }

    /** QR_COLLECTION_CHART: the sum collected on each day with a collection, by day (yyyy-MM-dd). */
    static String qrCollectionChart(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        Map<String, BigDecimal> days = new TreeMap<>();
        for (JSONObject collection : collections(server, server.session(fields))) {
            days.merge(collection.getString("date").substring(0, 10), new BigDecimal(collection.getString("amount")), BigDecimal::add);
        }
        JSONObject chart = new JSONObject();
        for (Map.Entry<String, BigDecimal> day : days.entrySet()) chart.put(day.getKey(), money(day.getValue()));
        return chart.toString();
    }

    /** QR_COLLECTION_REPORT (offset): a page of the member's QR collections, newest first, from the offset. */
    static String qrCollectionReport(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        List<JSONObject> collections = collections(server, account);
        int offset = Math.max(0, (int) AppServer.amount(fields.optString("offset")).longValue());
        JSONArray page = new JSONArray();
        for (int i = collections.size() - 1 - offset; i >= 0 && page.length() < QR_PAGE; i--) {
            JSONObject collection = collections.get(i);
            page.put(new JSONObject().put("customer_name", collection.getString("customer_name")).put("date", collection.getString("date"))
                    .put("txn_id", collection.getString("txn_id")).put("upi_reference", collection.getString("upi_reference"))
                    .put("business_name", account.optString("business_name")).put("display_id", AppServer.displayId(account))
                    .put("amount", collection.getString("amount")));
        }
        return new JSONObject().put("collections", page).toString();
    }

    /** MEMBER_LIST: the members under the signed-in distributor, with their wallet balances. */
    static String memberList(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONArray members = new JSONArray();
        for (JSONObject member : downline(server, server.session(fields).getString("customer_id"))) {
            members.put(new JSONObject().put("customer_id", member.getString("customer_id"))
                    .put("first_name", AppServer.namePart(member, 0)).put("last_name", AppServer.namePart(member, 2))
                    .put("mobile", member.getString("mobile")).put("wallet_balance", member.getString("wallet_balance"))
                    .put("customer_display_id", AppServer.displayId(member)));
        }
        return members.toString();
    }

    /** MEMBER_HISTORY (id, from_date, to_date): the recharges of a member under the distributor, newest first. */
    static String memberHistory(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject member = member(server, fields);
        JSONArray rows = new JSONArray();
        for (JSONObject recharge : recharges(server, member.getString("customer_id"), fields.optString("from_date"), fields.optString("to_date"), null)) {
            rows.put(server.historyRow(recharge));
        }
        return rows.toString();
    }

    /**
     * MEMBER_PROFIT_REPORT (id, from_date, to_date): what the distributor earns on each successful
     * recharge of a member under it: its own commission less the one its package gives the member.
     */
    static String memberProfitReport(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields), member = member(server, fields);
        JSONArray rows = new JSONArray();
        for (JSONObject recharge : recharges(server, member.getString("customer_id"), fields.optString("from_date"), fields.optString("to_date"), "")) {
            BigDecimal profit = earning(server, distributor, recharge, "1").subtract(earning(server, member, recharge, "1")).max(BigDecimal.ZERO);
            rows.put(earningRow(server, recharge, profit, member));
        }
        return rows.toString();
    }

    /** MEMBER_CREDIT_DEBIT (from_date, to_date): the distributor's credits ("1") to and debits ("0") from its members, newest first. */
    static String memberCreditDebit(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String id = server.session(fields).getString("customer_id"), from = fields.optString("from_date"), to = fields.optString("to_date");
        JSONArray transfers = server.state().optJSONArray("fund_transfers"), rows = new JSONArray();
        for (int i = transfers == null ? -1 : transfers.length() - 1; i >= 0; i--) {
            JSONObject transfer = transfers.getJSONObject(i);
            if (!transfer.getString("customer_id").equals(id) || !inDays(transfer.getString("transfer_date"), from, to)) continue;
            JSONObject member = server.find("customer_id", transfer.getString("downline_id"));
            rows.put(new JSONObject().put("transfer_date", transfer.getString("transfer_date")).put("amount", transfer.getString("amount"))
                    .put("status", transfer.getString("status")).put("narration", transfer.getString("narration"))
                    .put("downline_customer", member.optString("name")).put("customer_display_id", AppServer.displayId(member)));
        }
        return rows.toString();
    }

    /** SERVICE_FLAGS: what the admin lets a distributor do: credit or debit its members, create or edit packages, and the OTP options. */
    static String serviceFlags(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject flags = server.session(fields).optJSONObject("service_flags"), answer = new JSONObject();
        for (String key : new String[]{"is_credit", "is_debit", "is_create_package", "is_edit_package", "is_sp_spp_otp_enable", "is_int_pymt_otp_enable"}) {
            answer.put(key, flags == null ? "0" : flags.optString(key, "0"));
        }
        return answer.toString();
    }

    // The state, as the reports read it.

    /** The successful recharges of a member in the days (either bound may be empty), newest first; a number narrows them, a null one also keeps the failed. */
    static List<JSONObject> recharges(AppServer server, String customerId, String from, String to, String number) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String list : new String[]{"transactions", "downline_transactions"}) {
            JSONArray recharges = server.state().optJSONArray(list);
            for (int i = 0; recharges != null && i < recharges.length(); i++) {
                JSONObject recharge = recharges.getJSONObject(i);
                if (recharge.getString("customer_id").equals(customerId) && inDays(recharge.getString("date"), from, to)
                        && (number == null || (RechargeStatus.SUCCESS.toString().equals(recharge.getString("status"))
                        && recharge.getString("number").contains(number)))) {
                    found.add(recharge);
                }
            }
        }
        found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return found;
    }

    /** The wallet entries of a member, oldest first. */
    static List<JSONObject> ledger(AppServer server, String customerId) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        JSONArray ledger = server.state().optJSONArray("ledger");
        for (int i = 0; ledger != null && i < ledger.length(); i++) {
            if (ledger.getJSONObject(i).getString("customer_id").equals(customerId)) entries.add(ledger.getJSONObject(i));
        }
        return entries;
    }

    /** The members whose upline is this account, in the order they were opened. */
    static List<JSONObject> downline(AppServer server, String customerId) throws JSONException {
        List<JSONObject> members = new ArrayList<>();
        JSONArray accounts = server.state().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (customerId.equals(accounts.getJSONObject(i).optString("upline_id"))) members.add(accounts.getJSONObject(i));
        }
        return members;
    }

    /** The member of the request's "id", which must be under the signed-in distributor. */
    static JSONObject member(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields), member = server.find("customer_id", fields.optString("id"));
        if (member == null || !distributor.getString("customer_id").equals(member.optString("upline_id"))) {
            throw new AppServer.Refused(ResponseCode.invalidRequestCode);
        }
        return member;
    }

    /** The QR collections of a member, oldest first. */
    static List<JSONObject> collections(AppServer server, JSONObject account) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray collections = server.state().optJSONArray("qr_collections");
        for (int i = 0; collections != null && i < collections.length(); i++) {
            if (collections.getJSONObject(i).getString("customer_id").equals(account.getString("customer_id"))) found.add(collections.getJSONObject(i));
        }
        return found;
    }

    /**
     * The commission (type "1") or surcharge (type "2") a member gets on a recharge: by the slab of
     * the operator in the member's package, else in its own slabs, else in those of its kind of member.
     * The commission noted on the member's own recharge when it was paid stands, whatever the slab is now.
     */
    static BigDecimal earning(AppServer server, JSONObject account, JSONObject recharge, String type) throws JSONException {
        if (type.equals("1") && recharge.has("commission") && recharge.getString("customer_id").equals(account.getString("customer_id"))) {
            return new BigDecimal(recharge.getString("commission")).setScale(2, RoundingMode.HALF_UP);
        }
        JSONObject slab = slab(server, account, recharge.getString("operator_id"));
        if (slab == null || !slab.getString("type").equals(type)) return BigDecimal.ZERO;
        BigDecimal value = new BigDecimal(slab.getString("commission_surcharge"));
        if (slab.getString("is_flat_percent").equals("2")) value = value.multiply(new BigDecimal(recharge.getString("amount"))).divide(new BigDecimal(100));
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The slab of an operator that applies to a member: in the member's package, else in its own
     * slabs, else in those of its kind of member; none when its package turns the operator off.
     */
    static JSONObject slab(AppServer server, JSONObject account, String operator) throws JSONException {
        JSONObject slab = null;
        JSONObject pack = account.has("package_id") ? server.item("packages", "package_id", account.getString("package_id")) : null;
        if (pack != null) {
            slab = slab(pack.getJSONArray("details"), operator, null);
            if (slab != null && !slab.optString("status", "1").equals("1")) return null;
        }
        if (slab == null && account.has("commission_slabs")) slab = slab(account.getJSONArray("commission_slabs"), operator, null);
        if (slab == null) slab = slab(server.state().getJSONArray("commission_slabs"), operator, account.optString("customer_type"));
        return slab;
    }

    private static JSONObject slab(JSONArray slabs, String operator, String customerType) throws JSONException {
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            if (slab.getString("operator_id").equals(operator) && (customerType == null || customerType.equals(slab.optString("customer_type")))) return slab;
        }
        return null;
    }

    /** A row of MY_EARNING and MEMBER_PROFIT_REPORT: the recharge and what was earned on it, under the name of whose recharge it was. */
    private static JSONObject earningRow(AppServer server, JSONObject recharge, BigDecimal earned, JSONObject of) throws JSONException {
        JSONObject operator = server.item("operators", "operator_id", recharge.getString("operator_id"));
        return new JSONObject().put("number", recharge.getString("number")).put("recharge_amount", recharge.getString("amount"))
                .put("operator_id", recharge.getString("operator_id")).put("operator_name", recharge.getString("operator_name"))
                .put("service", operator.getString("service")).put("credit_amount", money(earned)).put("debit_amount", "0.00")
                .put("wallet_balance", of.getString("wallet_balance")).put("transaction_type", StatusCodes.COMMISSION.toString())
                .put("txn_id", recharge.getString("recharge_id")).put("remark", "Commission on recharge of " + recharge.getString("number"))
                .put("recharge_date", recharge.getString("date")).put("name", of.optString("name")).put("icon", operator.getString("icon"));
    }

    /** The count and sum of a member's successful recharges in the days. */
    private static JSONObject total(AppServer server, JSONObject account, String from, String to) throws JSONException {
        BigDecimal sum = BigDecimal.ZERO;
        List<JSONObject> recharges = recharges(server, account.getString("customer_id"), from, to, "");
        for (JSONObject recharge : recharges) sum = sum.add(new BigDecimal(recharge.getString("amount")));
        return new JSONObject().put("amount", money(sum)).put("r_count", String.valueOf(recharges.size()));
    }

    /** Whether a time (yyyy-MM-dd HH:mm:ss) falls on the days from and to (yyyy-MM-dd), each bound kept when empty. */
    static boolean inDays(String time, String from, String to) {
        String day = time.length() >= 10 ? time.substring(0, 10) : time;
        return (from == null || from.isEmpty() || day.compareTo(from) >= 0) && (to == null || to.isEmpty() || day.compareTo(to) <= 0);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}

package server;

import app.common.ApiEndpoints;
import app.common.CommissionCategory;
import app.common.ResponseCode;
import app.common.ResponseCodes;
import app.common.StatusCodes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (AppServer): the mobile recharge's plans, commission,
 * promocodes and postpaid side. Answers mobile_plans, view_plans, cashback, promocodes,
 * check_promocode, get_postpaid_mobile_operators and view_postpaid_bill_details from the seeded
 * "mobile_plans", "promocodes" and "postpaid_bills"; debit gives what a payment with a promocode
 * takes from the wallet, and paid marks the promocode used and a postpaid bill paid and credits the
 * payment's commission as a cashback.
 */
final class RechargePlansEndpoints {
    private RechargePlansEndpoints() {
    }

    static void routes(AppServer server) {
        server.route(ApiEndpoints.MOBILE_PLANS_URL, fields -> mobilePlans(server, fields));
        server.route(ApiEndpoints.VIEW_PLANS_URL, fields -> viewPlans(server, fields));
        server.route(ApiEndpoints.CASHBACK_URL, fields -> cashback(server, fields));
        server.route(ApiEndpoints.PROMOCODES, fields -> promocodes(server, fields));
        server.route(ApiEndpoints.CHECK_PROMOCODE, fields -> checkPromocode(server, fields));
        server.route(ApiEndpoints.GET_POSTPAID_MOBILE_OPERATORS_URL, fields -> postpaidOperators(server, fields));
        server.route(ApiEndpoints.VIEW_POSTPAID_BILL_DETAILS_URL, fields -> postpaidBill(server, fields));
    }

    /** mobile_plans (number, operator): the operator's plans in the circle of the number's series (every circle when the series is unknown), as {"records": [{rs, desc}]}. */
    static String mobilePlans(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.customer(fields);
        String circle = null, number = fields.optString("number");
        JSONArray series = server.state().getJSONArray("number_series");
        for (int i = 0; i < series.length(); i++) {
            if (number.startsWith(series.getJSONObject(i).getString("prefix"))) circle = series.getJSONObject(i).getString("circle_id");
        }
        JSONArray records = new JSONArray();
        for (JSONObject plan : plans(server, fields.optString("operator"), circle)) {
            records.put(new JSONObject().put("rs", plan.getString("rs")).put("desc", plan.getString("desc")));
        }
        return new JSONObject().put("records", records).toString();
    }

    /** view_plans (operator, circle): the plans of the operator and circle by category, each {rs, desc, validity, last_update}; status "0" when there are none. */
    static String viewPlans(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.customer(fields);
        JSONObject records = new JSONObject();
        for (JSONObject plan : plans(server, fields.optString("operator"), fields.optString("circle"))) {
            if (!records.has(plan.getString("category"))) records.put(plan.getString("category"), new JSONArray());
            records.getJSONArray(plan.getString("category")).put(new JSONObject().put("rs", plan.getString("rs")).put("desc", plan.getString("desc"))
                    .put("validity", plan.getString("validity")).put("last_update", plan.getString("last_update")));
        }
        return new JSONObject().put("status", records.length() > 0 ? "1" : "0").put("records", records).toString();
    }

    /** The seeded plans of an operator in a circle (any circle for null), in seed order. */
    static List<JSONObject> plans(AppServer server, String operatorId, String circleId) throws JSONException {
        List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray plans = server.state().getJSONArray("mobile_plans");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("operator_id").equals(operatorId) && (circleId == null || plan.getString("circle_id").equals(circleId))) found.add(plan);
        }
        return found;
    }

    /**
     * cashback (service_type, number, operator_id, amount; the DTH screen's COMMISSION_URL too): the
     * commission the member's slab pays on this amount with this operator, as its earnings count it,
     * status "1" and the amount in "message"; status "0" and why when the slab pays none.
     */
    static String cashback(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject recharge = new JSONObject().put("operator_id", fields.optString("operator_id"))
                .put("amount", AppServer.amount(fields.optString("amount")).toPlainString());
        BigDecimal commission = ReportEndpoints.earning(server, account, recharge, CommissionCategory.COMMISSION.toString());
        if (commission.signum() <= 0) return new JSONObject().put("status", "0").put("message", "No commission on this operator.").toString();
        return new JSONObject().put("status", "1").put("message", commission.toPlainString()).toString();
    }

    /** promocodes: the promocodes on offer, each with its operators (id, name, icon). */
    static String promocodes(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray shown = new JSONArray(), seeded = server.state().getJSONArray("promocodes");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject promocode = new JSONObject(seeded.getJSONObject(i).toString());
            JSONArray ids = promocode.getJSONArray("operators"), named = new JSONArray();
            for (int j = 0; j < ids.length(); j++) {
                JSONObject operator = server.item("operators", "operator_id", ids.getString(j));
                named.put(new JSONObject().put("operator_id", ids.getString(j)).put("operator_name", operator.getString("operator_name")).put("icon", operator.getString("icon")));
            }
            shown.put(promocode.put("operators", named));
        }
        return shown.toString();
    }

    /** check_promocode (promocode_id, amount, operator_id): PROMOCODE_VALID when its rule holds for this member, amount and operator, else PROMOCODE_NOT_APPLICABLE. */
    static String checkPromocode(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        JSONObject promocode = applicable(server, account, fields.optString("promocode_id"), fields.optString("operator_id"), AppServer.amount(fields.optString("amount")));
        return (promocode == null ? ResponseCode.PROMOCODE_NOT_APPLICABLE : ResponseCode.PROMOCODE_VALID).toString();
    }

    /**
     * The promocode with this id when its rule holds: the operator among its operators, the amount
     * at least its minimum, the member's first recharge where it says so, and used fewer than its
     * number of times (0 for no limit) by the member; else null.
     */
    static JSONObject applicable(AppServer server, JSONObject account, String promocodeId, String operatorId, BigDecimal amount) throws JSONException {
        JSONObject promocode = promocodeId.isEmpty() ? null : server.item("promocodes", "promocode_id", promocodeId);
        if (promocode == null || amount.signum() <= 0 || amount.compareTo(new BigDecimal(promocode.getString("min_amount"))) < 0) return null;
        boolean forOperator = false;
        for (int i = 0; i < promocode.getJSONArray("operators").length(); i++) forOperator |= promocode.getJSONArray("operators").getString(i).equals(operatorId);
        int recharges = 0, uses = 0;
        JSONArray transactions = server.state().getJSONArray("transactions");
        for (int i = 0; i < transactions.length(); i++) {
            JSONObject transaction = transactions.getJSONObject(i);
            if (!transaction.getString("customer_id").equals(account.getString("customer_id"))) continue;
            recharges++;
            if (transaction.optString("promocode_id").equals(promocodeId)) uses++;
        }
        int times = Integer.parseInt(promocode.getString("number_of_times"));
        if (!forOperator || (promocode.getString("is_for_first_recharge").equals("1") && recharges > 0) || (times > 0 && uses >= times)) return null;
        return promocode;
    }

    /**
     * What a payment of this amount to this operator takes from the wallet: the amount less the
     * cashback (flat, or a percentage) of the promocode the request names, where its rule holds.
     */
    static BigDecimal debit(AppServer server, JSONObject account, String operatorId, BigDecimal amount) throws JSONException {
        JSONObject promocode = applicable(server, account, promocodeId(server), operatorId, amount);
        if (promocode == null) return amount;
        BigDecimal cashback = new BigDecimal(promocode.getString("cashback"));
        if (promocode.getString("cashback_type").equals(ResponseCodes.PERCENT.toString())) {
            cashback = amount.multiply(cashback).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
        return amount.subtract(cashback.min(amount)).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * After a payment is recorded (the last transaction): notes the promocode it used and what it
     * took from the wallet, marks the member's postpaid bill of that number and operator paid, and
     * notes the commission the member's slab pays on it (as its earnings count it), which is credited
     * as a cashback: a CASHBACK wallet entry, a reward ("cashbacks") and its push.
     */
    static void paid(AppServer server, BigDecimal debit) throws JSONException {
        JSONArray transactions = server.state().getJSONArray("transactions");
        JSONObject transaction = transactions.getJSONObject(transactions.length() - 1);
        if (debit.compareTo(new BigDecimal(transaction.getString("amount"))) != 0) {
            transaction.put("promocode_id", promocodeId(server)).put("debit_amount", debit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        JSONArray bills = server.state().getJSONArray("postpaid_bills");
        for (int i = 0; transaction.getString("service_type").equals("2") && i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getString("mobile").equals(transaction.getString("number")) && bill.getString("operator_id").equals(transaction.getString("operator_id"))) {
                bill.put("paid", true);
            }
        }
        JSONObject account = server.find("customer_id", transaction.getString("customer_id"));
        BigDecimal commission = ReportEndpoints.earning(server, account, transaction, CommissionCategory.COMMISSION.toString());
        transaction.put("commission", commission.toPlainString());
        if (commission.signum() <= 0) return;
        account.put("wallet_balance", new BigDecimal(account.getString("wallet_balance")).add(commission).toPlainString());
        String message = "Cashback of Rs " + commission.toPlainString() + " on your " + transaction.getString("operator_name") + " recharge of " + transaction.getString("number");
        server.record(account, StatusCodes.CASHBACK, commission, message, transaction.getString("number"));
        server.state().getJSONArray("cashbacks").put(new JSONObject().put("customer_id", account.getString("customer_id"))
                .put("cashback", commission.toPlainString()).put("message", message).put("date", transaction.getString("date")));
        server.push(account, new JSONObject().put("title", "CASHBACK").put("body", message));
    }

    /** The promocode_id of the request being answered ("" when none). */
    static String promocodeId(AppServer server) {
        List<AppServer.Request> requests = server.requests();
        return requests.get(requests.size() - 1).fields.optString("promocode_id").trim();
    }

    /** get_postpaid_mobile_operators: the postpaid operators, each with its id, name and icon path. */
    static String postpaidOperators(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        return server.serviceOperators(fields, "Postpaid-Mobile");
    }

    /**
     * view_postpaid_bill_details (mobile_number, operator_id): the unpaid bill of the number with
     * that operator, status "1" and the bill {consumer_number, due_date, amount, name}; else status
     * "0" and why.
     */
    static String postpaidBill(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray bills = server.state().getJSONArray("postpaid_bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (!bill.getString("mobile").equals(fields.optString("mobile_number")) || !bill.getString("operator_id").equals(fields.optString("operator_id"))) continue;
            if (bill.optBoolean("paid")) return new JSONObject().put("status", "0").put("message", "The bill is already paid.").toString();
            return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", new JSONObject().put("consumer_number", bill.getString("mobile"))
                    .put("due_date", bill.getString("due_date")).put("amount", bill.getString("amount")).put("name", bill.getString("name"))).toString();
        }
        return new JSONObject().put("status", "0").put("message", "No bill found for " + fields.optString("mobile_number") + ".").toString();
    }
}

package server;

import app.common.ApiEndpoints;
import app.common.ApiUrls;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in of the app's server (see AppServer): the DTH services beside the recharge.
 * Answers DTH_CUSTOMER_INFO when it is asked by a registered mobile number (MobileToDTHID; asked by a
 * customer number, the core's answer stands), heavyRefreshOperatorsUrl, heavyRefreshUrl,
 * wrongRechargeCount, wrongRechargeList, LOAD_DTH_CUSTOMER_CARE and the Cashback button's COMMISSION_URL (as the mobile cashback), from the state's
 * "dth_customers", "dth_registered_mobiles", "dth_customer_care", "heavy_refreshes" and
 * "wrong_recharges".
 */
final class DthEndpoints {
    /** The rows a page of the wrong-recharge list holds. */
    static final int PAGE_SIZE = 10;

    private DthEndpoints() {
    }

    static void routes(AppServer server) {
        server.route(ApiEndpoints.DTH_CUSTOMER_INFO, fields -> fields.has("operator") ? server.dthCustomerInfo(fields) : dthIdOfMobile(server, fields));
        server.route(ApiEndpoints.heavyRefreshOperatorsUrl, fields -> server.serviceOperators(fields, "DTH"));
        server.route(ApiEndpoints.heavyRefreshUrl, fields -> heavyRefresh(server, fields));
        server.route(ApiEndpoints.wrongRechargeCount, fields -> wrongRechargeCount(server, fields));
        server.route(ApiEndpoints.wrongRechargeList, fields -> wrongRechargeList(server, fields));
        server.route(ApiEndpoints.LOAD_DTH_CUSTOMER_CARE, fields -> customerCare(server, fields));
        server.route(ApiUrls.COMMISSION_URL, fields -> RechargePlansEndpoints.cashback(server, fields));
    }

    /**
     * DTH_CUSTOMER_INFO (operator_id, number: a mobile number): the operator's customer ids registered
     * with that mobile, in "message"; one id with its subscriber's name (inner status "1"), several as
     * a list, none as inner status "0" with the reason in "desc".
     */
    static String dthIdOfMobile(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String operatorId = fields.optString("operator_id"), mobile = fields.optString("number");
        JSONArray ids = new JSONArray(), registered = server.state().getJSONArray("dth_registered_mobiles");
        for (int i = 0; i < registered.length(); i++) {
            JSONObject entry = registered.getJSONObject(i);
            if (entry.getString("operator_id").equals(operatorId) && entry.getString("mobile").equals(mobile)) ids.put(entry.getString("number"));
        }
        JSONObject result = new JSONObject();
        if (ids.length() == 1) {
            JSONObject subscriber = subscriber(server, operatorId, ids.getString(0));
            result.put("status", "1").put("Custmerid", ids.getString(0)).put("customerName", subscriber == null ? "" : subscriber.getString("customer_name"));
        } else if (ids.length() > 1) {
            result.put("status", "0").put("Custmerid", ids);
        } else {
            result.put("status", "0").put("desc", "No DTH connection of this operator is registered with " + mobile + ".");
        }
        return new JSONObject().put("status", "1").put("message", new JSONArray().put(result)).toString();
    }

    /**
     * heavyRefreshUrl (operator_id, number): a subscriber of the operator gets the refresh of the
     * channels sent to the box, recorded in "heavy_refreshes" (status "1", the name); an unknown
     * number is answered status "0" and why.
     */
    static String heavyRefresh(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject account = server.session(fields);
        String operatorId = fields.optString("operator_id"), number = fields.optString("number").trim();
        JSONObject subscriber = subscriber(server, operatorId, number);
        if (subscriber == null) {
            return new JSONObject().put("status", "0").put("message", "No subscriber " + number + " found at this operator.").toString();
        }
        JSONObject state = server.state();
        if (!state.has("heavy_refreshes")) state.put("heavy_refreshes", new JSONArray());
        JSONArray refreshes = state.getJSONArray("heavy_refreshes");
        refreshes.put(new JSONObject()
                .put("id", String.valueOf(refreshes.length() + 1))
                .put("customer_id", account.getString("customer_id"))
                .put("operator_id", operatorId)
                .put("number", number)
                .put("created_at", AppServer.now()));
        return new JSONObject().put("status", "1").put("desc", "Heavy refresh sent to the set-top box of " + number + ".")
                .put("customerName", subscriber.getString("customer_name")).toString();
    }

    /** wrongRechargeCount: how many wrong-recharge complaints the member has made. */
    static String wrongRechargeCount(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        int count = 0;
        JSONArray complaints = server.state().getJSONArray("wrong_recharges");
        for (int i = 0; i < complaints.length(); i++) {
            if (complaints.getJSONObject(i).getString("customer_id").equals(customerId)) count++;
        }
        return new JSONObject().put("count", String.valueOf(count)).toString();
    }

    /** wrongRechargeList (offset): a page of the member's wrong-recharge complaints, newest first, each with its operator's icon. */
    static String wrongRechargeList(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        String customerId = server.session(fields).getString("customer_id");
        int offset = Math.max(0, AppServer.amount(fields.optString("offset")).intValue()), seen = 0;
        JSONArray page = new JSONArray(), complaints = server.state().getJSONArray("wrong_recharges");
        for (int i = complaints.length() - 1; i >= 0 && page.length() < PAGE_SIZE; i--) {
            JSONObject complaint = complaints.getJSONObject(i);
            if (!complaint.getString("customer_id").equals(customerId) || seen++ < offset) continue;
            JSONObject row = new JSONObject(complaint.toString());
            row.remove("customer_id");
            JSONObject operator = server.item("operators", "operator_id", complaint.getString("operator_id"));
            page.put(row.put("icon", operator == null ? "" : operator.getString("icon")));
        }
        return page.toString();
    }

    /** LOAD_DTH_CUSTOMER_CARE: each DTH operator with its customer-care number. */
    static String customerCare(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        JSONArray numbers = new JSONArray(), care = server.state().getJSONArray("dth_customer_care");
        for (int i = 0; i < care.length(); i++) {
            JSONObject operator = server.item("operators", "operator_id", care.getJSONObject(i).getString("operator_id"));
            numbers.put(new JSONObject().put("operator_id", operator.getString("operator_id")).put("operator_name", operator.getString("operator_name"))
                    .put("care_number", care.getJSONObject(i).getString("care_number")).put("icon", operator.getString("icon")));
        }
        return numbers.toString();
    }

    /** The seeded subscriber of this DTH operator with this customer number, or null. */
    static JSONObject subscriber(AppServer server, String operatorId, String number) throws JSONException {
        JSONArray customers = server.state().getJSONArray("dth_customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (customer.getString("operator_id").equals(operatorId) && customer.getString("number").equals(number)) return customer;
        }
        return null;
    }
}

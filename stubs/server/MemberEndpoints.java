package server;

import app.common.ApiEndpoints;
import app.common.ModeConstants;
import app.common.ResponseCode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the app's server (see AppServer): a distributor's members and commission
 * packages. Answers SEND_OTP, MOBILE_OTP, EMAIL_OTP, PINCODE, PACKAGES and REGISTER with an upline_id
 * (opening a member under the distributor; REGISTER without one stays the core's Google sign-up),
 * PACKAGE_LIST, MEMBER_DETAILS, MEMBER_UPDATE (UPDATE_MEMBER, multipart), GET_PACKAGES, savePackage,
 * PACKAGE_DETAILS and UPDATE_PACKAGE. CHECK_EMAIL and SEND_EMAIL_OTP are the core's.
 */
final class MemberEndpoints {
    /** The kinds of member by their number, 1 master admin to 7 API user, as the screens send and read them. */
    private static final List<String> TYPES = Arrays.asList("Master Admin", "White Label", "Master Distributor", "Distributor", "Retailer", "Customer", "API User");
    /** The service of each operator's service id, as EditPackage groups the slabs (1 prepaid to 8 insurance). */
    private static final List<String> SERVICES = Arrays.asList("Prepaid-Mobile", "Postpaid-Mobile", "", "DTH", "Landline", "Electricity", "GAS", "Insurance");

    private MemberEndpoints() {
    }

    interface Endpoint {
        String answer(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused;
    }

    static void routes(AppServer server) {
        server.route(ApiEndpoints.SEND_OTP, server::mobileFree);
        route(server, ApiEndpoints.MOBILE_OTP, MemberEndpoints::mobileOtp);
        server.route(ApiEndpoints.EMAIL_OTP, server::emailOtp);
        server.route(ApiEndpoints.PINCODE, server::pincodeDetails);
        route(server, ApiEndpoints.PACKAGES, MemberEndpoints::packageList);
        route(server, ApiEndpoints.PACKAGE_LIST, MemberEndpoints::packageList);
        route(server, ApiEndpoints.REGISTER, (s, fields) -> fields.has("upline_id") ? registerMember(s, fields) : s.register(fields));
        route(server, ApiEndpoints.MEMBER_DETAILS, MemberEndpoints::memberDetails);
        route(server, ApiEndpoints.MEMBER_UPDATE, MemberEndpoints::memberUpdate);
        route(server, ApiEndpoints.GET_PACKAGES, MemberEndpoints::getPackages);
        route(server, ApiEndpoints.savePackage, MemberEndpoints::savePackage);
        route(server, ApiEndpoints.PACKAGE_DETAILS, MemberEndpoints::packageDetails);
        route(server, ApiEndpoints.UPDATE_PACKAGE, MemberEndpoints::updatePackage);
    }

    private static void route(AppServer server, String url, Endpoint endpoint) {
        server.route(url, fields -> endpoint.answer(server, fields));
    }

    /** MOBILE_OTP (mobile): texts a new 6-digit code to the number and answers it, as VerifyMobileOTP compares it itself; "1" for no mobile number. */
    static String mobileOtp(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        server.session(fields);
        String mobile = fields.optString("mobile");
        if (!mobile.matches("[6-9][0-9]{9}")) return ResponseCode.responseCode1.toString();
        String otp = server.secret("0123456789", 6);
        server.sendMessage(new JSONObject().put("mobile", mobile), "Your mobile verification code is " + otp + ".");
        return otp;
    }

    /** PACKAGES and PACKAGE_LIST: the distributor's packages a member may be put in. */
    static String packageList(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONArray list = new JSONArray();
        for (JSONObject pack : packages(server, server.session(fields))) {
            list.put(new JSONObject().put("package_id", pack.getString("package_id")).put("package_name", pack.getString("package_name")));
        }
        return list.toString();
    }

    /**
     * REGISTER with upline_id (customer_type, business_name, gst_number, first_name, last_name,
     * date_of_birth, address, village, pincode, taluka, district, state, email, mobile, package_id): opens
     * the member under the signed-in distributor, in one of its packages, and texts it its password
     * and PIN ("1"); "3" when the e-mail is taken, "2" when the mobile is or the form can't open one.
     */
    static String registerMember(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields);
        if (!distributor.getString("customer_id").equals(fields.optString("upline_id"))) throw new AppServer.Refused(ResponseCode.invalidRequestCode);
        if (server.find("email", fields.optString("email").trim()) != null) return ResponseCode.responseCode38.toString();
        int type = TYPES.indexOf(distributor.optString("customer_type")) + 1;
        String kind = fields.optString("customer_type");
        if (ownPackage(server, distributor, fields.optString("package_id")) == null || !kind.matches("[4-6]") || Integer.parseInt(kind) <= type) {
            return ResponseCode.responseCode37.toString();
        }
        JSONObject member = server.openAccount(fields);
        if (member == null) return ResponseCode.responseCode37.toString();
        member.put("customer_type", TYPES.get(Integer.parseInt(kind) - 1)).put("upline_id", distributor.getString("customer_id"))
                .put("package_id", fields.getString("package_id")).put("recharge_wallet_lock", "0.00").put("fund_request_lock", "100.00")
                .put("money_transfer_wallet_lock", "0.00").put("dmt_activated", "0")
                .put("aadhaar_number", "").put("pan_number", "").put("aadhaar_file", "").put("aadhaar_back_file", "").put("pan_file", "").put("photo_file", "");
        return ResponseCode.responseCode36.toString();
    }

    /** MEMBER_DETAILS (downline_customer): a member under the distributor as EditMember shows it, with its package, locks and KYC. */
    static String memberDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields), member = downline(server, distributor, fields.optString("downline_customer"));
        JSONObject pack = server.item("packages", "package_id", member.optString("package_id"));
        JSONObject details = new JSONObject()
                .put("customer_type", String.valueOf(TYPES.indexOf(member.optString("customer_type")) + 1))
                .put("package_id", pack == null ? "0" : pack.getString("package_id")).put("package_name", pack == null ? "" : pack.getString("package_name"))
                .put("first_name", AppServer.namePart(member, 0)).put("last_name", AppServer.namePart(member, 2))
                .put("mobile", member.getString("mobile")).put("email", member.optString("email"));
        for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "recharge_wallet_lock", "fund_request_lock", "money_transfer_wallet_lock",
                "address", "pincode", "village", "district", "taluka", "state", "kyc_status", "aadhaar_file", "pan_file", "photo_file", "aadhaar_back_file",
                "dmt_activated", "aadhaar_number", "pan_number"}) {
            details.put(key, member.optString(key));
        }
        return details.toString();
    }

    /**
     * MEMBER_UPDATE (downline_customer, business_name, gst_number, first_name, last_name, date_of_birth,
     * address, village, pincode, taluka, district, state, package_id, aadhaar_number, pan_number and the
     * files aadhar_file, aadhaar_back_file, pan_file, photo_file; multipart): keeps the member's new
     * details ("status" 1); the KYC numbers and images (kept and served back by KycDocuments) only while
     * its KYC is not approved. A missing name, address or pincode is answered in "error"; a package that
     * isn't the distributor's fails.
     */
    static String memberUpdate(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields), member = downline(server, distributor, fields.optString("downline_customer"));
        JSONArray error = new JSONArray();
        for (String key : new String[]{"first_name", "last_name", "address", "pincode"}) {
            if (fields.optString(key).trim().isEmpty()) error.put(new JSONObject().put(key, "is required"));
        }
        JSONObject answer = new JSONObject().put("error", error);
        if (error.length() > 0) return answer.put("status", ResponseCode.FAILURE.toString()).toString();
        if (ownPackage(server, distributor, fields.optString("package_id")) == null) return answer.put("status", ResponseCode.FAILURE.toString()).toString();
        member.put("name", fields.getString("first_name").trim() + " " + fields.getString("last_name").trim());
        for (String key : new String[]{"business_name", "gst_number", "date_of_birth", "address", "village", "pincode", "taluka", "district", "state", "package_id"}) {
            if (fields.has(key)) member.put(key, fields.getString(key).trim());
        }
        if (!member.optString("kyc_status").equals(ModeConstants.mode2.toString())) {
            for (String key : new String[]{"aadhaar_number", "pan_number"}) member.put(key, fields.optString(key).trim());
            KycDocuments.keep(fields, member);
        }
        return answer.put("status", ResponseCode.SUCCESS.toString()).toString();
    }

    /** GET_PACKAGES: the distributor's packages, with how many it may have and has. */
    static String getPackages(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields);
        JSONArray list = new JSONArray();
        List<JSONObject> packages = packages(server, distributor);
        for (JSONObject pack : packages) {
            list.put(new JSONObject().put("package_id", pack.getString("package_id")).put("package_name", pack.getString("package_name"))
                    .put("customer_type", pack.getString("customer_type")));
        }
        return new JSONObject().put("packages", list)
                .put("limit", new JSONObject().put("package_limit", distributor.optString("package_limit", "0")).put("package_count", String.valueOf(packages.size())))
                .toString();
    }

    /**
     * savePackage (package_name, customer_type, and package_id to rename one): a new package gives
     * no commission yet on each operator of the distributor's own slabs ("27"); "75" when the
     * distributor has as many packages as it may; "35" for no name, no kind of member or no such package.
     */
    static String savePackage(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields);
        String name = fields.optString("package_name").trim(), kind = fields.optString("customer_type");
        if (name.isEmpty() || !kind.matches("[4-6]")) return ResponseCode.responseCode35.toString();
        if (fields.has("package_id")) {
            JSONObject pack = ownPackage(server, distributor, fields.getString("package_id"));
            if (pack == null) return ResponseCode.responseCode35.toString();
            pack.put("package_name", name).put("customer_type", kind);
            return ResponseCode.responseCode27.toString();
        }
        if (packages(server, distributor).size() >= Integer.parseInt(distributor.optString("package_limit", "0"))) return ResponseCode.responseCode75.toString();
        JSONArray all = server.state().getJSONArray("packages"), details = new JSONArray(), slabs = distributor.optJSONArray("commission_slabs");
        int lastPackage = 0, lastDetail = 0;
        for (int i = 0; i < all.length(); i++) {
            lastPackage = Math.max(lastPackage, Integer.parseInt(all.getJSONObject(i).getString("package_id")));
            JSONArray rows = all.getJSONObject(i).getJSONArray("details");
            for (int j = 0; j < rows.length(); j++) lastDetail = Math.max(lastDetail, Integer.parseInt(rows.getJSONObject(j).getString("details_id")));
        }
        for (int i = 0; slabs != null && i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            details.put(new JSONObject().put("details_id", String.valueOf(++lastDetail)).put("operator_id", slab.getString("operator_id")).put("status", "1")
                    .put("type", slab.getString("type")).put("is_flat_percent", slab.getString("is_flat_percent")).put("commission_surcharge", "0.00"));
        }
        all.put(new JSONObject().put("package_id", String.valueOf(lastPackage + 1)).put("package_name", name).put("customer_type", kind)
                .put("owner_id", distributor.getString("customer_id")).put("details", details));
        return ResponseCode.responseCode27.toString();
    }

    /** PACKAGE_DETAILS (package_id): each operator's slab of the package, beside the distributor's own slab of it. */
    static String packageDetails(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields), pack = ownPackage(server, distributor, fields.optString("package_id"));
        if (pack == null) throw new AppServer.Refused(ResponseCode.invalidRequestCode);
        JSONArray rows = new JSONArray(), details = pack.getJSONArray("details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i), own = ownSlab(distributor, detail.getString("operator_id"));
            JSONObject operator = server.item("operators", "operator_id", detail.getString("operator_id"));
            rows.put(new JSONObject().put("details_id", detail.getString("details_id")).put("operator_id", operator.getString("operator_id"))
                    .put("package_id", pack.getString("package_id")).put("operator_name", operator.getString("operator_name"))
                    .put("status", detail.getString("status")).put("self_commission", own.getString("commission_surcharge"))
                    .put("self_type", own.getString("type")).put("self_flat_percent", own.getString("is_flat_percent"))
                    .put("commission_surcharge", detail.getString("commission_surcharge"))
                    .put("service_id", String.valueOf(SERVICES.indexOf(operator.getString("service")) + 1)).put("service", operator.getString("service"))
                    .put("type", detail.getString("type")).put("is_flat_percent", detail.getString("is_flat_percent")).put("icon", operator.getString("icon")));
        }
        return rows.toString();
    }

    /**
     * UPDATE_PACKAGE (package_list: [{details_id, status, commission_surcharge, type, is_flat_percent}]):
     * changes the slabs of the distributor's packages ("1"); "0" when one isn't its own, or a commission
     * gives more (a surcharge takes less) than the distributor's own of the same kind.
     */
    static String updatePackage(AppServer server, JSONObject fields) throws JSONException, AppServer.Refused {
        JSONObject distributor = server.session(fields);
        JSONArray changes = new JSONArray(fields.optString("package_list", "[]"));
        JSONObject[] details = new JSONObject[changes.length()];
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            for (JSONObject pack : packages(server, distributor)) {
                JSONArray rows = pack.getJSONArray("details");
                for (int j = 0; j < rows.length(); j++) {
                    if (rows.getJSONObject(j).getString("details_id").equals(change.optString("details_id"))) details[i] = rows.getJSONObject(j);
                }
            }
            if (details[i] == null) return ResponseCode.FAILURE.toString();
            JSONObject own = ownSlab(distributor, details[i].getString("operator_id"));
            BigDecimal given = AppServer.amount(change.optString("commission_surcharge")), self = new BigDecimal(own.getString("commission_surcharge"));
            if (given.signum() < 0 || (own.getString("type").equals(change.optString("type")) && own.getString("is_flat_percent").equals(change.optString("is_flat_percent"))
                    && (change.optString("type").equals("1") ? given.compareTo(self) > 0 : given.compareTo(self) < 0))) {
                return ResponseCode.FAILURE.toString();
            }
        }
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            details[i].put("status", change.optString("status")).put("type", change.optString("type")).put("is_flat_percent", change.optString("is_flat_percent"))
                    .put("commission_surcharge", ReportEndpoints.money(AppServer.amount(change.optString("commission_surcharge"))));
        }
        return ResponseCode.SUCCESS.toString();
    }

    /** The packages the distributor made, oldest first. */
    static List<JSONObject> packages(AppServer server, JSONObject distributor) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = server.state().optJSONArray("packages");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getString("owner_id").equals(distributor.getString("customer_id"))) found.add(all.getJSONObject(i));
        }
        return found;
    }

    /** The distributor's package of this id, or null. */
    static JSONObject ownPackage(AppServer server, JSONObject distributor, String id) throws JSONException {
        for (JSONObject pack : packages(server, distributor)) {
            if (pack.getString("package_id").equals(id)) return pack;
        }
        return null;
    }

    /** The distributor's own slab of an operator; none is a commission of nothing. */
    static JSONObject ownSlab(JSONObject distributor, String operatorId) throws JSONException {
        JSONArray slabs = distributor.optJSONArray("commission_slabs");
        for (int i = 0; slabs != null && i < slabs.length(); i++) {
            if (slabs.getJSONObject(i).getString("operator_id").equals(operatorId)) return slabs.getJSONObject(i);
        }
        return new JSONObject().put("type", "1").put("is_flat_percent", "1").put("commission_surcharge", "0.00");
    }

    /** The member of this id under the distributor; another is refused. */
    static JSONObject downline(AppServer server, JSONObject distributor, String id) throws AppServer.Refused {
        JSONObject member = server.find("customer_id", id);
        if (member == null || !distributor.optString("customer_id").equals(member.optString("upline_id"))) {
            throw new AppServer.Refused(ResponseCode.invalidRequestCode);
        }
        return member;
    }
}

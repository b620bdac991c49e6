/*
 * Drives a mobile recharge screen for either prepaid or postpaid service, chosen by the
 * "ServiceType" intent extra. onCreate wires the views, requests the operator list, and starts the
 * recharge history and wallet balance requests. Replies to every ApiRequest sent here come back
 * through the single onResponse callback, and the shared requestType field, set just before each
 * send, decides how a reply is parsed. The usual start-up chain is operator list reply, then
 * circle list fetch, then onCirclesLoaded, then initInputs. Child screens (contact picker, plan
 * lists, operator and circle pickers, recharge confirmation) are started with fixed request codes
 * and answer in onActivityResult, while the selected operator and circle IDs are kept as text in
 * hidden TextViews.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.Circle;
import app.common.CircleListFetcher;
import app.common.CircleListListener;
import app.common.HistoryListener;
import app.common.ImageItem;
import app.common.KeyValueItem;
import app.common.MobilePlan;
import app.common.PlanCategory;
import app.common.PlanCategory2;
import app.common.PlanHeading;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.recharge.ui.MobileDialogCancelListener;
import app.recharge.ui.MobileDialogDismissListener;
import app.recharge.ui.MobileHistoryClickListener;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to ApiRequest, CircleListFetcher, RechargeHistoryRequest and
 * BalanceFetcher, so all of their results arrive in the callback methods below on this one
 * instance.
 */
public class MobileActivity extends AppCompatActivity implements CircleListListener, ResponseListener, HistoryListener, BalanceListener {

    /**
     * operatorEdit and circleEdit show names and open pickers when tapped. Any text change in
     * them, including a setText made by code, clears the plan selection through the watchers
     * registered in onCreate.
     */
    public EditText operatorEdit, circleEdit, amountEdit, mobileEdit;
    public ImageButton contactButton;
    public static final int DEFAULT_ID = 0;
    /**
     * Read from the intent in onCreate and compared only against "Prepaid-Mobile" and
     * "Postpaid-Mobile". Most branches treat any value other than "Prepaid-Mobile" as postpaid.
     * onCreate needs the extra, because the endpoint choice calls serviceType.equals.
     */
    public String serviceType;
    /**
     * Filled from the operator list reply with null logos at first; OperatorLogoTask later swaps
     * in each entry with its downloaded bitmap, matched by operator id.
     */
    public ArrayList<ImageItem> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    /**
     * Flat plan list from the FETCH_PLANS reply. The amount watcher searches it only while plans
     * is empty.
     */
    public ArrayList<KeyValueItem> prepaidPlans = new ArrayList<>();
    /**
     * Categorised plans from the PLAN_CATEGORIES or VIEW_PLANS replies. A non-empty list makes the
     * amount watcher search here instead of prepaidPlans.
     */
    public ArrayList<PlanCategory> plans = new ArrayList<>();
    public AppCompatButton plansButton, viewPlanButton, cashbackButton;
    public Button proceedButton, postpaidBillButton;
    /**
     * operatorIdText and circleIdText hold the selected IDs as text. Validation treats both "" and
     * "0" as nothing selected, which is why every reset path writes "0".
     */
    public TextView planText, operatorIdText, circleIdText, walletBalanceText;
    public LinearLayout recentRechargeLayout, circleLayout;

    /**
     * Replaced wholesale by onCirclesLoaded and handed to SelectCircle as the pick list.
     */
    public ArrayList<Circle> circles = new ArrayList<>();

    /**
     * Tag for the reply that onResponse will receive next. Each send in this class assigns it
     * immediately before constructing the ApiRequest, and onResponse reads it to choose a parser.
     */
    public Integer requestType = 0;
    /**
     * Request tags compared with compareTo because requestType is a boxed Integer. The values only
     * need to differ from one another and from the initial 0.
     */
    public final Integer FETCH_OPERATOR = 1, FETCH_PLANS = 2, LOAD_OPERATORS = 3, CASHBACK = 4,
            PLAN_CATEGORIES = 5, VIEW_PLANS = 6, CIRCLE_CHECK = 7, VIEW_BILL = 8;

    /**
     * circleShow decides whether the circle row is shown and whether validateInputs demands a
     * circle ID. operatorCheck decides whether typing a number triggers an automatic operator
     * lookup. Both default to true and change only in the CIRCLE_CHECK reply.
     */
    public Boolean circleShow = true, operatorCheck = true;

    /**
     * Empties the plan description and replaces both plan lists, so a later amount entry cannot
     * match plans fetched for an earlier number, operator or circle. It is static and takes the
     * activity so the anonymous watchers can pass MobileActivity.this.
     */
    public static void clearPlanSelection(MobileActivity activity) {
        activity.planText.setText("");
        activity.prepaidPlans = new ArrayList<>();
        activity.plans = new ArrayList<>();
    }

    /**
     * Fetches one operator logo off the main thread and stores it back into the operator list on
     * the main thread. It is declared as a raw AsyncTask, so parameters and result travel as
     * Object.
     */
    public class OperatorLogoTask extends AsyncTask {

        public ImageItem operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // execute is a varargs call, and passing an ImageItem[] makes that array the params
            // array itself, so this cast succeeds. Passing a lone ImageItem would wrap it in an
            // Object[] and the cast would throw.
            operator = ((ImageItem[]) objects)[0];
            // An empty logo path skips the download and yields a null bitmap. Otherwise the
            // server-relative path is appended to ApiEndpoints.BASE_URL.
            if (!operator.url.equals("")) {
                String url = ApiEndpoints.BASE_URL + operator.url;
                try {
                    // Network or decode failures are printed and fall through to return null, so
                    // the list entry still gets replaced, just without an image.
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            // Builds a fresh item carrying the bitmap rather than mutating the old one, keeping
            // id, title and url from the item the task was started with.
            ImageItem operatorItem = new ImageItem(operator.id, operator.title, operator.url, image);

            ArrayList<ImageItem> operatorList;
            // The target list follows the serviceType current when the task finishes, which
            // matches the one the LOAD_OPERATORS branch filled.
            if (serviceType.equals("Prepaid-Mobile")) {
                operatorList = prepaidOperators;
            } else {
                operatorList = postpaidOperators;
            }
            // Replacing by index keeps each operator at the position the server listed it in.
            int index = AppUtils.indexOfItem(operatorList, operator.id);
            operatorList.set(index, operatorItem);
        }
    }

    /**
     * Only successful replies are handled. When isError is true nothing here runs, so no state or
     * screen changes for that request.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(FETCH_OPERATOR) == 0) {
                // A "not found" code or the plain reply "1" both reset the lookup: focus returns
                // to the number, IDs go back to "0" and the names are emptied.
                if (response.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showToast(MobileActivity.this, UiStyles.ALERT, getResources().getString(R.string.record_not_found));
                    mobileEdit.requestFocus();

                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    // Emptying circleEdit and operatorEdit also fires their watchers, which call
                    // clearPlanSelection, so the lists end up cleared even without the two
                    // assignments below.
                    circleEdit.setText("");
                    operatorEdit.setText("");
                    prepaidPlans = new ArrayList<>();
                    plans = new ArrayList<>();
                } else if (response.equals("1")) {
                    AppUtils.showToast(MobileActivity.this, UiStyles.ALERT, getResources().getString(R.string.unable_to_fetch_operator));
                    mobileEdit.requestFocus();

                    operatorIdText.setText("0");
                    circleIdText.setText("0");
                    circleEdit.setText("");
                    operatorEdit.setText("");
                    prepaidPlans = new ArrayList<>();
                    plans = new ArrayList<>();
                } else {
                    try {
                        // Expects an object with operator_id, operator_name, circle_id and
                        // circle_name. A missing key throws JSONException and falls into the same
                        // reset as the error codes.
                        JSONObject jsonObject = new JSONObject(response);

                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");

                        String circleID = jsonObject.getString("circle_id");
                        String circleName = jsonObject.getString("circle_name");

                        // Writing the names fires the operator and circle watchers, so a
                        // successful lookup also wipes any previously fetched plans.
                        operatorIdText.setText(operatorId);
                        operatorEdit.setText(operatorName);

                        circleIdText.setText(circleID);
                        circleEdit.setText(circleName);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        operatorIdText.setText("0");
                        circleIdText.setText("0");
                        circleEdit.setText("");
                        operatorEdit.setText("");
                        prepaidPlans = new ArrayList<>();
                        plans = new ArrayList<>();
                    }
                }
            }
            else if (requestType.compareTo(FETCH_PLANS) == 0) {
                // FETCH_PLANS reply: an object whose "records" array holds entries with "desc" and
                // "rs".
                try {
                    JSONObject json = new JSONObject(response);
                    prepaidPlans = new ArrayList<>();
                    JSONArray jsonArray = json.getJSONArray("records");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String description = jsonObj.getString("desc");
                        // Entries whose description reads as the text "null" are left out, so they
                        // can never be matched by amount.
                        if (!description.equals("null")) {
                            String amount = jsonObj.getString("rs");
                            // The amount watcher later compares the typed amount with each item's
                            // value field and shows its label.
                            prepaidPlans.add(new KeyValueItem(0, amount, description));
                        }
                    }

                    if (prepaidPlans.size() == 0) {
                        prepaidPlans = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    prepaidPlans = new ArrayList<>();
                    plans = new ArrayList<>();
                }

                // The plans screen opens even after a parse failure, then with an empty list.
                // Request code 5477 brings back the chosen amount.
                Intent intent = new Intent(MobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", prepaidPlans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(LOAD_OPERATORS) == 0) {
                // The reply "1" means no package is assigned. The operator lists are then left
                // untouched, but the circle fetch below still runs.
                if (response.equals("1")) {
                    AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // Only the list for the current service type is rebuilt; the other list keeps
                    // whatever it held.
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorLogo = jsonObject.getString("icon");

                            // Each operator is added with a null image first, so the list is
                            // complete at once while logos fill in later.
                            ImageItem operator = new ImageItem(operatorId, operatorName, operatorLogo, null);
                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }

                            // Starts one download per operator. If parsing stops partway,
                            // operators already added keep their running tasks.
                            new OperatorLogoTask().execute(new ImageItem[]{operator});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Circle loading follows the operator reply whether or not it parsed. Its
                // callback, onCirclesLoaded, then runs initInputs, so number watchers and prefill
                // happen after both lists are requested.
                new CircleListFetcher(this, MobileActivity.this, this).fetch();
            }
            else if (requestType.compareTo(CASHBACK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "1" means message holds the commission amount. Any other status shows
                    // message as a toast.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        // For a message of 12.50 the dialog reads the commission label, a colon,
                        // the rupee sign, a space, then 12.50.
                        String commission = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                        builder.setMessage(commission);
                        builder.setPositiveButton(R.string.ok, new MobileDialogDismissListener(MobileActivity.this));
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        AppUtils.showToast(MobileActivity.this, UiStyles.ALERT, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(PLAN_CATEGORIES) == 0) {
                // PLAN_CATEGORIES reply, status "1" only. If data has an "id", its categories nest
                // headings that hold plans. Otherwise data has one flat plans array plus category
                // names, and plans are grouped by matching their "category" to a name.
                try {
                    JSONObject JO1 = new JSONObject(response);
                    String status = JO1.getString("status");
                    if (status.equals("1")) {
                        JSONObject JO2 = JO1.getJSONObject("response");
                        JSONObject JOData = JO2.getJSONObject("data");
                        if (JOData.has("id")) {
                            JSONArray ArrayCategories = JOData.getJSONArray("categories");
                            plans = new ArrayList<>();
                            for (int i = 0; i < ArrayCategories.length(); i++) {
                                JSONObject JOCategories = ArrayCategories.getJSONObject(i);
                                String name = JOCategories.getString("name");
                                JSONArray ArrayHeading = JOCategories.getJSONArray("headings");
                                ArrayList<PlanHeading> headings = new ArrayList<>();
                                for (int j = 0; j < ArrayHeading.length(); j++) {
                                    JSONObject JOHeading = ArrayHeading.getJSONObject(j);
                                    String heading = JOHeading.getString("name");
                                    JSONArray ArrayPlans = JOHeading.getJSONArray("plans");
                                    ArrayList<MobilePlan> headings_plans = new ArrayList<>();
                                    for (int k = 0; k < ArrayPlans.length(); k++) {
                                        JSONObject JOPlans = ArrayPlans.getJSONObject(k);
                                        // getString calls whose result is dropped still throw when
                                        // the key is absent, so they act as required-field checks.
                                        // One failure stops the whole parse and leaves the
                                        // categories built so far in plans.
                                        JOPlans.getString("id");
                                        String DataTitle = JOPlans.getString("benifits_title");
                                        String DataDesc = JOPlans.getString("benifits_description");
                                        JOPlans.getString("selected");
                                        String amount = JOPlans.getString("amount");
                                        String validity = JOPlans.getString("validity");
                                        String validity_unit = JOPlans.getString("validity_unit");
                                        // With validity "28" and unit "Days" the shown validity
                                        // becomes "28 Days". A validity of "0" leaves just the
                                        // unit text.
                                        if (!validity.equals("0")) {
                                            validity_unit = validity + " " + validity_unit;
                                        }
                                        // A non-empty benefits title is prefixed, so title "Data"
                                        // and description "1.5GB/day" give "Data - 1.5GB/day".
                                        if (!DataTitle.equals("")) {
                                            DataDesc = DataTitle + " - " + DataDesc;
                                        }
                                        headings_plans.add(new MobilePlan(DataDesc, amount, validity_unit));
                                    }
                                    headings.add(new PlanHeading(heading, headings_plans));
                                }
                                // Heading-style categories are built with an empty direct plan
                                // list and carry their plans only inside the headings.
                                PlanCategory planCategory = new PlanCategory(name, new ArrayList<>(), true, headings);
                                plans.add(planCategory);
                            }

                        } else {
                            JSONArray ArrayPlans = JOData.getJSONArray("plans");
                            JSONArray ArrayCategories = JOData.getJSONArray("categories");
                            plans = new ArrayList<>();
                            for (int i = 0; i < ArrayCategories.length(); i++) {
                                JSONObject JOCategories = ArrayCategories.getJSONObject(i);
                                String name = JOCategories.getString("name");
                                ArrayList<MobilePlan> amounts = new ArrayList<>();
                                // Each category rescans the whole plans array, so a plan whose
                                // category matches no name is dropped, and a plan can appear only
                                // under an exactly equal name.
                                for (int j = 0; j < ArrayPlans.length(); j++) {
                                    JSONObject JOPlans = ArrayPlans.getJSONObject(j);
                                    String category = JOPlans.getString("category");
                                    if (category.equals(name)) {
                                        String amount = JOPlans.getString("amount");
                                        String validity = JOPlans.getString("validity");
                                        // These reads keep only their presence check; a missing
                                        // key aborts the parse as above.
                                        JOPlans.getString("location");
                                        JOPlans.getString("talktime");
                                        String description = JOPlans.getString("description");
                                        JOPlans.getString("regular_talktime");
                                        JOPlans.getString("data");
                                        JOPlans.getString("sms");
                                        JOPlans.getString("unlimited_calls");
                                        amounts.add(new MobilePlan(description, amount, validity));
                                    }
                                }
                                PlanCategory planCategory = new PlanCategory(name, amounts, false, new ArrayList<>());
                                plans.add(planCategory);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // MobilePlansActivity opens even when status is not "1" or parsing failed, and
                // then shows whatever plans holds, possibly nothing.
                Intent intent = new Intent(MobileActivity.this, MobilePlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(VIEW_PLANS) == 0) {
                // The list is cleared before parsing, so a failed VIEW_PLANS reply sends an empty
                // list rather than older plans.
                plans = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // "records" maps each category name to an array of plans with rs, desc,
                        // validity and last_update. Each key becomes one category.
                        JSONObject obj = jsonObject.getJSONObject("records");

                        Iterator<String> iterator = obj.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray jsonArray = obj.getJSONArray(key);
                            ArrayList<MobilePlan> amounts = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String price = json.getString("rs");
                                String description = json.getString("desc");
                                String validity = json.getString("validity");
                                json.getString("last_update");

                                amounts.add(new MobilePlan(description, price, validity));
                            }
                            PlanCategory planCategory = new PlanCategory(key, amounts, false, new ArrayList<>());
                            plans.add(planCategory);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(MobileActivity.this, MobilePlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(CIRCLE_CHECK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "circle_show" throws before operator_check is read, leaving both
                    // flags at their previous values. operator_check is optional and keeps its
                    // value when absent.
                    circleShow = (jsonObject.getString("circle_show").equals("1"));
                    if (jsonObject.has("operator_check")) {
                        operatorCheck = (jsonObject.getString("operator_check").equals("1"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With circles hidden there is nothing to load, so inputs are set up at once.
                // Otherwise the circle fetch runs first and its callback calls initInputs.
                if (!circleShow) {
                    circleLayout.setVisibility(View.GONE);
                    initInputs();
                } else {
                    circleLayout.setVisibility(View.VISIBLE);

                    new CircleListFetcher(this, MobileActivity.this, this).fetch();
                }
            } else if (requestType.compareTo(VIEW_BILL) == 0) {
                try {
                    // The confirmation intent is filled before the bill is parsed, but it is
                    // launched only when status is "1".
                    Intent intent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", mobileEdit.getText().toString().trim());
                    intent.putExtra("Operator", operatorEdit.getText().toString().trim());
                    intent.putExtra("Circle", circleEdit.getText().toString().trim());
                    intent.putExtra("Amount", amountEdit.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    intent.putExtra("CircleID", circleIdText.getText().toString().trim());
                    // The service type is sent as "1" for prepaid and "2" for anything else, the
                    // same mapping used by the other requests.
                    intent.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));

                    ArrayList<ImageItem> operatorList;
                    String operatorID;
                    // Both branches read the same ID; only the operator list searched for the logo
                    // differs.
                    if (serviceType.equals("Prepaid-Mobile")) {
                        operatorList = prepaidOperators;
                        operatorID = operatorIdText.getText().toString();
                    } else {
                        operatorList = postpaidOperators;
                        operatorID = operatorIdText.getText().toString();
                    }
                    Bitmap operatorImage = AppUtils.getBitmapFromItems(operatorList, operatorID);
                    // The logo goes to the next screen as a byte array produced by
                    // AppUtils.bitmapToBytes.
                    byte[] bytes = AppUtils.bitmapToBytes(operatorImage);
                    intent.putExtra("OperatorImage", bytes);

                    intent.putExtra("Plan", planText.getText().toString().trim());

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        JSONObject billObj = jsonObject.getJSONObject("bill");

                        // Checks that consumer_number exists; its value is not passed on.
                        billObj.getString("consumer_number");
                        String due_date = billObj.getString("due_date");
                        String amount = billObj.getString("amount");
                        String name = billObj.getString("name");

                        intent.putExtra("DueDate", due_date);
                        intent.putExtra("BillAmount", amount);
                        intent.putExtra("Name", name);
                        // Uses 2001 like onProceedRechargeClick, so both paths share the result
                        // handling in onActivityResult.
                        startActivityForResult(intent, 2001);
                    } else {
                        // A non-"1" status shows the server message as a warning and the
                        // confirmation screen is not opened.
                        AppUtils.showToast(MobileActivity.this, UiStyles.WARNING, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each request code is acted on only with RESULT_OK and non-null data. Cancelled or empty
     * results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the contact picker started from the contact button or after the permission is
        // granted.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri contactData = data.getData();
            Cursor c = getContentResolver().query(contactData, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // Separators are removed first. A 13-character "+91" plus ten digits loses 3
                // characters, a 12-character "91" plus ten digits loses 2, and a 10-digit number
                // is kept. Any other length without those prefixes is kept as it is and left to
                // validation.
                String number = PhoneNumberUtils.stripSeparators(c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                if (number.length() != 10) {
                    if (number.startsWith("+91")) {
                        number = number.substring(3);
                    } else if (number.startsWith("91")) {
                        number = number.substring(2);
                    }
                }
                // If the number watcher was registered, this setText triggers an operator lookup
                // just as typing would.
                mobileEdit.setText(number);
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // The confirmation screen returns a ResponseCode name. Each known failure code maps to
            // an error toast, and an unlisted code shows nothing.
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.service_down));
            } else if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                // A submitted request gets a dialog that cannot be cancelled, showing the operator
                // logo, number, operator and circle, and amount.
                String message = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                builder.setCancelable(false);

                View dialogView = LayoutInflater.from(MobileActivity.this).inflate(R.layout.dialog_view, null);
                TextView title = dialogView.findViewById(R.id.tvTitle);
                ImageView ivIcon = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                title.setText(message);
                ArrayList<ImageItem> operatorList;
                // The logo is looked up in the list for the current service type by the stored
                // operator ID.
                if (serviceType.equals("Prepaid-Mobile")) {
                    operatorList = prepaidOperators;
                } else {
                    operatorList = postpaidOperators;
                }
                Bitmap image = AppUtils.getBitmapFromItems(operatorList, operatorIdText.getText().toString());
                ivIcon.setImageBitmap(image);

                // The returned builder is extended to "operator, circle" for the second line of
                // the dialog.
                StringBuilder tempText = FormUtils.copyTrimmedTextAndReset(mobileEdit, tvNumber);
                tempText.append(operatorEdit.getText().toString()).append(", ").append(circleEdit.getText().toString());
                String text = tempText.toString();
                tvOperatorCircle.setText(text);

                String amount = getResources().getString(R.string.rupee) + " " + amountEdit.getText().toString().trim();
                tvAmount.setText(amount);

                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // The window background is made transparent so only the inflated dialog_view
                // layout is visible.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The OK button gets its handler after show, and that listener receives the dialog
                // so it can close it.
                btnOk.setOnClickListener(new MobileDialogCancelListener(MobileActivity.this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            amountEdit.setText(amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorID);
            operatorEdit.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");
            circleIdText.setText(circleID);
            circleEdit.setText(circleName);
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("Response");
            AppUtils.showStatusPopup(status, MobileActivity.this, MobileActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 6571 matches the code used by the contact button. Granting opens the same phone picker
        // the button would open directly, and refusing shows a toast.
        switch (requestCode) {
            case 6571:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 1001);
                } else {
                    AppUtils.showToast(MobileActivity.this, UiStyles.ERROR, getResources().getString(R.string.permission_denied));
                }
        }
    }

    /**
     * Rebuilds the recent recharge rows from scratch. Dividers go only between rows, so n entries
     * produce n-1 dividers.
     */
    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> recentRechargeList) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRechargeList.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(MobileActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View view = LayoutInflater.from(MobileActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivAvatar = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeMap = recentRechargeList.get(i);
            // Each entry map is expected to have recharge_id, operator_id, operator_image, number,
            // amount, date and status.
            String recharge_id = rechargeMap.get("recharge_id");
            String operator_id = rechargeMap.get("operator_id");
            String operator_image = rechargeMap.get("operator_image");
            AppUtils.loadAvatarImage(MobileActivity.this, ivAvatar, operator_image);

            tvNumber.setText(rechargeMap.get("number"));
            tvRechargeAmount.setText(rechargeMap.get("amount"));
            tvRechargeDate.setText(rechargeMap.get("date"));

            String status = rechargeMap.get("status");
            // The status text is matched against RechargeStatus names to pick colour and label. An
            // unlisted status leaves tvStatus as the layout defines it.
            if (status.equals(RechargeStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(RechargeStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(RechargeStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(RechargeStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(RechargeStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // The row click listener gets the status and recharge id, so it can act on that
            // recharge.
            view.setOnClickListener(new MobileHistoryClickListener(MobileActivity.this, status, recharge_id));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, marking the field with an
     * error or showing a toast. It returns true only when every check up to the amount passes.
     */
    public final Boolean validateInputs() {
        EditText focusView = null;

        String mobileNumber = FormUtils.getTextViewString(mobileEdit);
        String amoutStr = FormUtils.getTextViewString(amountEdit);
        double amount;

        // An empty or non-numeric amount parses as 0, which then fails the prepaid amount check.
        // For example "abc" becomes 0.
        try {
            amount = Double.parseDouble(amoutStr);
        } catch (Exception ex) {
            amount = 0d;
        }

        if (mobileNumber.equals("")) {
            focusView = mobileEdit;
            focusView.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView.requestFocus();
            return false;
        } else if (mobileNumber.length() != 10) {
            focusView = mobileEdit;
            focusView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView.requestFocus();
            return false;
        } else if (!AppUtils.isValidMobile(mobileNumber)) {
            focusView = mobileEdit;
            focusView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView.requestFocus();
            return false;
        } else if (FormUtils.textViewEquals(operatorIdText, "") || FormUtils.textViewEquals(operatorIdText, "0")) {
            AppUtils.showToast(MobileActivity.this, UiStyles.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (circleShow && (FormUtils.textViewEquals(circleIdText, "") || FormUtils.textViewEquals(circleIdText, "0"))) {
            AppUtils.showToast(MobileActivity.this, UiStyles.WARNING, getResources().getString(R.string.please_select_circle));
            return false;
        } else if (serviceType.equals("Postpaid-Mobile") || amount > 0) {
            return true;
        } else {
            focusView = amountEdit;
            focusView.setError(getResources().getString(R.string.please_enter_amount));
            focusView.requestFocus();
            return false;
        }
    }

    /**
     * Sends the prepaid plans request for the entered number and selected operator after checking
     * that the number is present, is 10 characters, passes FormUtils.isValidEditText, and that an
     * operator is selected. For postpaid it does nothing. The reply is handled by the FETCH_PLANS
     * branch of onResponse.
     */
    public final void fetchOperatorDetails(Boolean isCancellable) {
        if (serviceType.equals("Prepaid-Mobile")) {

            EditText focusView = null;

            if (FormUtils.textViewEquals(mobileEdit, "")) {
                focusView = mobileEdit;
                focusView.setError(getResources().getString(R.string.please_enter_mobile_number));
                focusView = mobileEdit;
                focusView.requestFocus();
            } else if (FormUtils.getEditTextLength(mobileEdit) != 10 || !FormUtils.isValidEditText(mobileEdit)) {
                focusView = mobileEdit;
                focusView.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                focusView = mobileEdit;
                focusView.requestFocus();
            } else if (FormUtils.textViewEquals(operatorIdText, "") || FormUtils.textViewEquals(operatorIdText, "0")) {
                AppUtils.showToast(MobileActivity.this, UiStyles.WARNING, getResources().getString(R.string.please_select_operator));
            } else {
                HashMap<String, String> map = new HashMap<>();
                FormUtils.putTextViewValue(mobileEdit, map, "number");
                // The operator ID is encrypted with AppUtils.encrypt, and the number is added
                // through FormUtils.putTextViewValue under "number".
                map.put("operator", AppUtils.encrypt(operatorIdText.getText().toString()));

                requestType = FETCH_PLANS;
                new ApiRequest(MobileActivity.this, MobileActivity.this, ApiEndpoints.MOBILE_PLANS_URL, map, this, isCancellable).send();
            }
        }
    }

    /**
     * Requests the recharge history for this service type, using 1 for prepaid and 2 otherwise.
     * The result arrives in onHistoryLoaded.
     */
    public void loadRechargeHistory() {
        HashMap<String, String> map = new HashMap<>();
        int service_type_id = serviceType.equals("Prepaid-Mobile") ? 1 : 2;
        map.put("service_type", AppUtils.encrypt(String.valueOf(service_type_id)));
        new RechargeHistoryRequest(MobileActivity.this, MobileActivity.this, this, map).submitHistoryRequest();
    }

    /**
     * Prefills the form only when all six extras are present. Otherwise, for prepaid with
     * operatorCheck on, it registers a number watcher for automatic operator lookup. Each call
     * that reaches that branch adds one more watcher, and none is removed here.
     */
    public final void initInputs() {
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") &&
                intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {

            // Setting operatorEdit and circleEdit fires their watchers, which clear the plan
            // lists. This is why the prefilled amount gets no plan description here.
            mobileEdit.setText(intent.getStringExtra("Number"));
            operatorEdit.setText(intent.getStringExtra("Operator"));
            circleIdText.setText(intent.getStringExtra("CircleID"));
            circleEdit.setText(intent.getStringExtra("Circle"));
            amountEdit.setText(intent.getStringExtra("Amount"));
            operatorIdText.setText(intent.getStringExtra("OperatorID"));
        } else {
            if (operatorCheck && serviceType.equals("Prepaid-Mobile")) {
                mobileEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Runs after every edit. An empty field sends nothing, a non-empty invalid
                        // number gets an error, and a valid one triggers a lookup. No length check
                        // happens here beyond what isValidMobile enforces.
                        String mobileNumber = FormUtils.getTextViewString(mobileEdit);
                        if (mobileNumber.length() > 0) {
                            if (!AppUtils.isValidMobile(mobileNumber)) {
                                mobileEdit.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileEdit.requestFocus();
                            } else {
                                HashMap<String, String> map = new HashMap<>();
                                FormUtils.putTextViewValue(mobileEdit, map, "number");
                                // Inside this watcher serviceType is always prepaid, because the
                                // watcher is added only in that case, so "1" is sent.
                                int service_type_id = serviceType.equals("Prepaid-Mobile") ? 1 : 2;
                                map.put("service_type", AppUtils.encrypt(String.valueOf(service_type_id)));
                                // The reply lands in the FETCH_OPERATOR branch, which fills
                                // operator and circle from the number.
                                requestType = FETCH_OPERATOR;
                                new ApiRequest(MobileActivity.this, MobileActivity.this, ApiEndpoints.GET_OPERATOR_DETAILS_URL, map, MobileActivity.this, true).send();
                            }
                        }
                        // Runs for every edit, empty or not, so a changed number never keeps plans
                        // fetched for the old one.
                        clearPlanSelection(MobileActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public void onCirclesLoaded(ArrayList<Circle> circleList) {
        circles = circleList;

        initInputs();
    }

    @Override
    public void onBalance(String balance) {
        walletBalanceText.setText(balance);
    }

    /**
     * Validates the form, then asks the server for the commission on this number, operator and
     * amount. The reply is shown by the CASHBACK branch of onResponse.
     */
    public void onCashbackClick(View view) {
        if (validateInputs()) {
            String serviceTypeID = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
            requestType = CASHBACK;
            HashMap<String, String> map = new HashMap<>();
            map.put("service_type", AppUtils.encrypt(serviceTypeID));
            FormUtils.putTextViewValue(mobileEdit, map, "number");
            FormUtils.putTextViewValue(operatorIdText, map, "operator_id");
            // The amount is encrypted exactly as typed, without trimming.
            map.put("amount", AppUtils.encrypt(amountEdit.getText().toString()));
            new ApiRequest(MobileActivity.this, MobileActivity.this, ApiEndpoints.CASHBACK_URL, map, this, true).send();
        }
    }

    /**
     * Builds the screen. Several requests start here, and the order matters: serviceType must be
     * read before the endpoint is chosen, and walletBalanceText must be found before the balance
     * fetch reports back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorEdit = findViewById(R.id.txtOperator);
        amountEdit = findViewById(R.id.txtAmount);
        mobileEdit = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        planText = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorIdText = findViewById(R.id.tvOperatorID);
        circleIdText = findViewById(R.id.tvCircleID);
        circleEdit = findViewById(R.id.txtCircle);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        postpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        Intent mobileIntent = getIntent();
        // A ServiceType other than the two known values leaves the title and button visibility as
        // the layout sets them.
        if (mobileIntent.hasExtra("ServiceType")) {
            serviceType = mobileIntent.getExtras().getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                postpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                // Postpaid hides plan text and both plan buttons and shows the bill button
                // instead. Prepaid only hides the bill button.
                planText.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                postpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
            }
        }

        // Without READ_CONTACTS it asks for the permission under code 6571, and
        // onRequestPermissionsResult then opens the picker. With the permission it picks a phone
        // contact straight away under code 1001.
        contactButton.setOnClickListener(v -> {
            int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 6571;
            if (ContextCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(MobileActivity.this, Manifest.permission.READ_CONTACTS)) {
                    ActivityCompat.requestPermissions(MobileActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                } else {
                    ActivityCompat.requestPermissions(MobileActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1001);
            }
        });

        // The Plans button sends the FETCH_PLANS request. The boolean is passed to ApiRequest as
        // its cancellable flag.
        plansButton.setOnClickListener(v -> fetchOperatorDetails(true));

        // The amount watcher fills planText with the description of a plan whose amount equals the
        // typed text, for prepaid only. It searches the flat prepaidPlans list when plans is
        // empty, otherwise every category.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    planText.setText("");
                    String amount = FormUtils.getTextViewString(amountEdit);
                    // The flat list search stops at its first match. A typed amount with no match
                    // leaves planText empty from the reset above.
                    if (plans.size() <= 0) {
                        for (int i = 0; i < prepaidPlans.size(); i++) {
                            if (amount.equals(prepaidPlans.get(i).value)) {
                                KeyValueItem amounts = prepaidPlans.get(i);
                                planText.setText(amounts.label);
                                break;
                            } else {
                                planText.setText("");
                            }
                        }
                    } else {
                        // In the category search, break leaves only the innermost loop, so
                        // scanning continues through later categories. If amount 199 appears in
                        // two categories, the later one's description is what remains shown.
                        for (int i = 0; i < plans.size(); i++) {
                            PlanCategory planCategory = plans.get(i);
                            if (!planCategory.hasHeadings) {
                                for (int j = 0; j < planCategory.plans.size(); j++) {
                                    MobilePlan plan = planCategory.plans.get(j);
                                    if (amount.equals(plan.amount)) {
                                        // Passes the description plus a Validity label, and the
                                        // validity, to FormUtils.appendAndSetText to produce the
                                        // shown plan text.
                                        FormUtils.appendAndSetText(new StringBuilder().append(plan.description).append("\nValidity: "), plan.validity, planText);
                                        break;
                                    }
                                }
                            } else {
                                for (int j = 0; j < planCategory.headings.size(); j++) {
                                    PlanCategory2 heading = planCategory.headings.get(j);
                                    for (int k = 0; k < heading.plans.size(); k++) {
                                        MobilePlan plan = heading.plans.get(k);
                                        if (amount.equals(plan.amount)) {
                                            FormUtils.appendAndSetText(new StringBuilder().append(plan.description).append("\nValidity: "), plan.validity, planText);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        Boolean isCancellable = true;
        // Picks the operator list endpoint for the service type. requestType is set next so the
        // reply parses as LOAD_OPERATORS.
        String endPoint = (serviceType.equals("Prepaid-Mobile")) ? ApiEndpoints.GET_PREPAID_MOBILE_OPERATORS_URL
                : ApiEndpoints.GET_POSTPAID_MOBILE_OPERATORS_URL;
        requestType = LOAD_OPERATORS;
        new ApiRequest(MobileActivity.this, MobileActivity.this, endPoint, new HashMap<>(), MobileActivity.this, isCancellable).send();

        operatorEdit.setOnClickListener(view -> {
            Intent intent = new Intent(MobileActivity.this, SelectOperator.class);
            intent.putExtra("ServiceType", serviceType);
            if (serviceType.equals("Prepaid-Mobile")) {
                // The operator list passed is whatever the logo tasks have filled in so far, so
                // some entries may still lack images.
                intent.putExtra("OperatorList", prepaidOperators);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                intent.putExtra("OperatorList", postpaidOperators);
            }

            startActivityForResult(intent, 9876);
        });

        circleEdit.setOnClickListener(view -> {
            Intent intent = new Intent(MobileActivity.this, SelectCircle.class);
            // Passes the circle list loaded by CircleListFetcher. Before it arrives this is the
            // initial empty list.
            intent.putExtra("CircleList", circles);
            startActivityForResult(intent, 1654);
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, plansButton, operatorEdit, circleEdit, cashbackButton, viewPlanButton);

        loadRechargeHistory();

        // Found just before the balance request, so onBalance has a view to write into.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new BalanceFetcher(MobileActivity.this, MobileActivity.this, this, false).fetch();

        // Any change to the operator name, whether typed, picked or set by a lookup, drops plans
        // fetched for the previous operator.
        operatorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearPlanSelection(MobileActivity.this);
            }
        });

        // The circle name works the same way, since plans depend on the circle too.
        circleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                clearPlanSelection(MobileActivity.this);
            }
        });
    }

    /**
     * Treats the action bar Up arrow as Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Validates, then opens the confirmation screen with number, operator, circle, amount, service
     * type and IDs, the operator logo as bytes and the plan text. Its result arrives under code
     * 2001.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
            FormUtils.putTextViewExtra(mobileEdit, intent, "MobileNumber");
            FormUtils.putTextViewExtra(operatorEdit, intent, "Operator");
            FormUtils.putTextViewExtra(circleEdit, intent, "Circle");
            intent.putExtra("Amount", amountEdit.getText().toString());

            intent.putExtra("ServiceType", serviceType);
            FormUtils.putTextViewExtra(operatorIdText, intent, "OperatorID");
            FormUtils.putTextViewExtra(circleIdText, intent, "CircleID");

            // Uses the same "1" prepaid, "2" otherwise mapping as the bill path, so the
            // confirmation screen receives a consistent type.
            String serviceTypeID = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);
            intent.putExtra("ServiceTypeID", serviceTypeID);

            ArrayList<ImageItem> operatorList;
            String operatorID;
            if (serviceType.equals("Prepaid-Mobile")) {
                operatorList = prepaidOperators;
                operatorID = operatorIdText.getText().toString();
            } else {
                operatorList = postpaidOperators;
                operatorID = operatorIdText.getText().toString();
            }
            Bitmap operatorImage = AppUtils.getBitmapFromItems(operatorList, operatorID);
            byte[] bytes = AppUtils.bitmapToBytes(operatorImage);
            intent.putExtra("OperatorImage", bytes);

            FormUtils.putTextViewExtra(planText, intent, "Plan");
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Validates first, where postpaid passes with any amount, then asks for the postpaid bill. The
     * VIEW_BILL branch opens confirmation with the bill details when the status is "1".
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> map = new HashMap<>();
            FormUtils.putTextViewValue(mobileEdit, map, "mobile_number");
            FormUtils.putTextViewValue(operatorIdText, map, "operator_id");

            requestType = VIEW_BILL;
            new ApiRequest(MobileActivity.this, MobileActivity.this, ApiEndpoints.VIEW_POSTPAID_BILL_DETAILS_URL, map, this, true).send();
        }
    }

    /**
     * Prepaid only. It requires both operator and circle IDs even when circleShow is false, then
     * requests the categorised plan list that the VIEW_PLANS branch shows in MobilePlansActivity.
     */
    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (FormUtils.textViewEquals(operatorIdText, "") || FormUtils.textViewEquals(operatorIdText, "0")) {
                AppUtils.showToast(MobileActivity.this, UiStyles.WARNING, getResources().getString(R.string.please_select_operator));
            } else if (FormUtils.textViewEquals(circleIdText, "") || FormUtils.textViewEquals(circleIdText, "0")) {
                AppUtils.showToast(MobileActivity.this, UiStyles.WARNING, getResources().getString(R.string.please_select_circle));
            } else {
                HashMap<String, String> map = new HashMap<>();
                // The IDs go through FormUtils.putTextViewValue under "operator" and "circle", the
                // same helper used for the other request parameters.
                FormUtils.putTextViewValue(operatorIdText, map, "operator");
                FormUtils.putTextViewValue(circleIdText, map, "circle");

                requestType = VIEW_PLANS;
                new ApiRequest(MobileActivity.this, MobileActivity.this, ApiEndpoints.VIEW_PLANS_URL, map, this, true).send();
            }
        }
    }
}

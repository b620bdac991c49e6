/*
 * Runs the prepaid or postpaid mobile recharge screen, chosen by the "ServiceType" extra. onCreate
 * wires the views and sends the operator-list request. Its response sends the circle-settings
 * request, and that either fetches circles or goes straight to prefillFromIntent. Balance and
 * recent history are fetched alongside. Every ApiRequest answer comes back through onResponse,
 * which picks its branch from the currentRequest field set just before each send. Picker, plan and
 * confirm screens report back through onActivityResult, keyed by request code. The operatorId and
 * circleId text views carry the chosen IDs between methods, with "" or "0" meaning nothing is
 * chosen.
 */
package com.fennotro.recharge.adisrecharge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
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

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;

import app.common.ApiRequest;
import app.common.ApiUrls;
import app.common.AppUtils;
import app.common.BalanceFetcher;
import app.common.BalanceListener;
import app.common.Circle;
import app.common.CircleListFetcher;
import app.common.CircleListListener;
import app.common.HistoryListener;
import app.common.ImageItem;
import app.common.KeyValueItem;
import app.common.MessageType;
import app.common.MobilePlan;
import app.common.PlanCategory;
import app.common.PlanCategory2;
import app.common.RechargeHistoryRequest;
import app.common.RechargeStatus;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.ViewUtils;
import app.recharge.ui.adis.AdisMobileReportClickListener;
import app.recharge.ui.adis.AdisMobileResetClickListener;

import app.ui.text.FormUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener to ApiRequest, BalanceFetcher, RechargeHistoryRequest
 * and CircleListFetcher, so all four kinds of result land in this class and update its shared
 * fields and views.
 */
public class AdisMobileActivity extends AppCompatActivity implements ResponseListener, BalanceListener, HistoryListener, CircleListListener {

    /**
     * The operator and circle edit texts open picker screens when clicked and show names only. The
     * matching IDs live as text in operatorId and circleId, and every validation treats "" or "0"
     * there as "not selected".
     */
    public EditText operator, circle, amount, mobileNumber;
    public TextView plan, operatorId, circleId, walletBalance;
    public LinearLayout recentRechargeLayout, circleLayout;
    public Button proceedButton, viewPostpaidBillButton;
    public ImageButton contactButton;
    public AppCompatButton plansButton, viewPlanButton;
    /**
     * Set from the "ServiceType" extra and compared with "Prepaid-Mobile" and "Postpaid-Mobile".
     * Several branches test only for prepaid, so any other value takes the postpaid path there.
     */
    public String serviceType;

    /**
     * Request code for the system contact picker; onActivityResult reads the picked phone number
     * when it sees this code.
     */
    private static final int CONTACT_REQUEST = 1001;

    /**
     * One operator list per service type. Each entry starts without a bitmap and is replaced,
     * matched by id, once LoadOperatorIconTask finishes.
     */
    public ArrayList<ImageItem> prepaidOperators = new ArrayList<>();
    public ArrayList<ImageItem> postpaidOperators = new ArrayList<>();
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * plans is the flat list from the plan-offers call, and planCategories the grouped list from
     * the plan-details call. The amount watcher searches planCategories first and uses plans only
     * when no categories are loaded.
     */
    public ArrayList<KeyValueItem> plans = new ArrayList<>();
    public ArrayList<PlanCategory> planCategories = new ArrayList<>();

    // Identifies which request the next onResponse call belongs to
    public Integer currentRequest = 0;
    /**
     * These are Integer objects, so onResponse compares them with compareTo rather than ==, which
     * would compare references.
     */
    public final Integer operatorLookupRequest = 1;
    public final Integer planAmountRequest = 2;
    public final Integer operatorListRequest = 3;
    public final Integer planDetailsRequest = 6;
    public final Integer circleSettingRequest = 7;
    public final Integer billRequest = 8;

    /**
     * Both stay true until the circle-settings response overwrites them. operatorCheckEnabled
     * changes only if that response carries an "operator_check" key.
     */
    public Boolean circleVisible = true;
    public Boolean operatorCheckEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views are bound and serviceType read before any listener or request uses
        // them. The operator-list request then starts the chain that ends in prefillFromIntent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile);

        // The up arrow shown here is handled by onSupportNavigateUp, which behaves like the back
        // button.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operator = findViewById(R.id.txtOperator);
        amount = findViewById(R.id.txtAmount);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        contactButton = findViewById(R.id.imgBtnContact);
        plansButton = findViewById(R.id.btnPlans);
        plan = findViewById(R.id.tvPlan);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorId = findViewById(R.id.tvOperatorID);
        circleId = findViewById(R.id.tvCircleID);
        circle = findViewById(R.id.txtCircle);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        viewPostpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        // Prepaid hides the bill button. Postpaid hides the plan text and both plan buttons and
        // shows the bill button instead, so one layout serves both modes.
        Intent intent = getIntent();
        if (intent.hasExtra("ServiceType")) {
            serviceType = intent.getExtras().getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                viewPostpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                plan.setVisibility(View.GONE);
                plansButton.setVisibility(View.GONE);
                viewPostpaidBillButton.setVisibility(View.VISIBLE);
                viewPlanButton.setVisibility(View.GONE);
            }
        }

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without READ_CONTACTS, both branches request the permission with code 6571, and
                // onRequestPermissionsResult opens the picker if it is granted. With the
                // permission already held, the phone-number picker opens at once.
                if (ContextCompat.checkSelfPermission(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    } else {
                        ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, CONTACT_REQUEST);
                }
            }
        });

        plansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the flat plans list to PlansActivity. A chosen plan comes back under code
                // 5477 and fills the amount field.
                Intent intent = new Intent(AdisMobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", plans);
                startActivityForResult(intent, 5477);
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only prepaid shows plan text. It is cleared first so a stale description never
                // stays next to a new amount.
                if (serviceType.equals("Prepaid-Mobile")) {
                    plan.setText("");
                    String planAmount = FormUtils.getTextViewString(amount);
                    // Grouped plans are searched in every category, with or without headings. The
                    // break leaves only the inner loop, so a later category holding the same
                    // amount is matched too and written through appendAndSetText again. For
                    // example, amount "199" found in two categories is written twice, the second
                    // match last.
                    if (planCategories.size() > 0) {
                        for (int i = 0; i < planCategories.size(); i++) {
                            PlanCategory planCategory = planCategories.get(i);
                            if (!planCategory.hasHeadings) {
                                for (int j = 0; j < planCategory.plans.size(); j++) {
                                    MobilePlan mobilePlan = planCategory.plans.get(j);
                                    if (planAmount.equals(mobilePlan.amount)) {
                                        FormUtils.appendAndSetText(new StringBuilder().append(mobilePlan.description).append("\nValidity: "), mobilePlan.validity, plan);
                                        break;
                                    }
                                }
                            } else {
                                for (int k = 0; k < planCategory.headings.size(); k++) {
                                    PlanCategory2 planCategory2 = planCategory.headings.get(k);
                                    for (int l = 0; l < planCategory2.plans.size(); l++) {
                                        MobilePlan mobilePlan = planCategory2.plans.get(l);
                                        if (planAmount.equals(mobilePlan.amount)) {
                                            FormUtils.appendAndSetText(new StringBuilder().append(mobilePlan.description).append("\nValidity: "), mobilePlan.validity, plan);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The flat fallback sets "" on each miss until a match. Example: values
                        // ["99","199"] with amount "199" first clears the text, then shows the
                        // label of the second item. If plans is empty, the text stays "" from the
                        // clear above.
                        for (int i = 0; i < plans.size(); i++) {
                            if (planAmount.equals(plans.get(i).value)) {
                                plan.setText(plans.get(i).label);
                                break;
                            } else {
                                plan.setText("");
                            }
                        }
                    }
                }
            }
        });

        // The operator list depends on the service type. currentRequest is set before send so
        // onResponse parses the answer as an operator list, and that branch then moves on to
        // circle settings.
        String url;
        if (serviceType.equals("Prepaid-Mobile")) {
            url = ApiUrls.PREPAID_OPERATORS;
        } else {
            url = ApiUrls.POSTPAID_OPERATORS;
        }
        currentRequest = operatorListRequest;
        new ApiRequest(this, AdisMobileActivity.this, url, new HashMap<>(), this, true).send();

        operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the list matching the service type to SelectOperator; the pick returns
                // under code 9876 with its ID and name.
                Intent intent = new Intent(AdisMobileActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", serviceType);
                if (serviceType.equals("Prepaid-Mobile")) {
                    intent.putExtra("OperatorList", prepaidOperators);
                } else if (serviceType.equals("Postpaid-Mobile")) {
                    intent.putExtra("OperatorList", postpaidOperators);
                }
                startActivityForResult(intent, 9876);
            }
        });

        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the circles loaded in onCirclesLoaded; a pick returns under code 1654.
                Intent intent = new Intent(AdisMobileActivity.this, SelectCircle.class);
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, plansButton, operator, circle, viewPlanButton);

        // Requests this service type's recharge history; the rows are built in onHistoryLoaded.
        loadOperators();

        walletBalance = findViewById(R.id.tvWalletBalance);
        // The balance arrives in onBalance, which needs walletBalance bound first, as it is just
        // above.
        new BalanceFetcher(this, this, AdisMobileActivity.this, false).fetch();

        operator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Plans belong to one operator, so any change to the operator text, including
                // setText calls from lookups and pickers, drops loaded plans and plan text.
                clearPlanDetails(AdisMobileActivity.this);
            }
        });

        circle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same reset applies when the circle changes, since plan details are fetched
                // per operator and circle.
                clearPlanDetails(AdisMobileActivity.this);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action-bar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Reads the phone number from the first row of the picked contact and strips
            // separators. Example: "+91 12345 67890" becomes "+911234567890" (13 characters), then
            // loses "+91" to give "1234567890". A 12-digit number starting "91" loses two digits,
            // and other lengths without a prefix are kept as they are.
            Uri uri = data.getData();
		    ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                String phone = phoneNumber;
                // Drop the country prefix from numbers that are not plain 10-digit numbers
                if (phone.length() != 10) {
                    if (phone.startsWith("+91")) {
                        phone = phone.substring(3);
                    } else if (phone.startsWith("91")) {
                        phone = phone.substring(2);
                    }
                }
                mobileNumber.setText(phone);
            }
        } else if (requestCode == 2001 && resultCode == Activity.RESULT_OK && data != null) {
            // The confirm screen reports a response code in "Response". Each known code shows its
            // own error toast, except responseCode15, which builds the submitted dialog. A code
            // matching none of them shows nothing.
            String result = data.getStringExtra("Response");
            if (result.equals(ResponseCode.responseCode6.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_not_active));
            } else if (result.equals(ResponseCode.responseCode15.toString())) {
                String title = getResources().getString(R.string.recharge_request_submitted);

                // The dialog cannot be cancelled by tapping outside or back, so its OK button,
                // handed to AdisMobileResetClickListener together with the dialog, is the way out.
                AlertDialog.Builder builder = new AlertDialog.Builder(AdisMobileActivity.this);
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.dialog_view, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorName = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                if (serviceType.equals("Prepaid-Mobile")) {
                    // The icon is found by the current operator ID in the list for this service
                    // type.
                    ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(prepaidOperators, operatorId.getText().toString()));
                } else {
                    ivOperator.setImageBitmap(AppUtils.getBitmapFromItems(postpaidOperators, operatorId.getText().toString()));
                }
                // The StringBuilder returned by FormUtils.copyTrimmedTextAndReset gets the
                // operator name, ", " and the circle name appended; the result goes in the
                // operator/circle line.
                tvOperatorName.setText(FormUtils.copyTrimmedTextAndReset(mobileNumber, tvNumber).append(operator.getText().toString())
                        .append(", ")
                        .append(circle.getText().toString())
                        .toString());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount.getText().toString().trim());

                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the inflated layout's own background set
                // the dialog's look.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                btnOk.setOnClickListener(new AdisMobileResetClickListener(AdisMobileActivity.this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);

            } else if (result.equals(ResponseCode.responseCode7.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.your_balance_is_low));
            } else if (result.equals(ResponseCode.responseCode8.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_amount));
            } else if (result.equals(ResponseCode.responseCode9.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.try_after_sometime));
            } else if (result.equals(ResponseCode.responseCode10.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.circle_not_active));
            } else if (result.equals(ResponseCode.responseCode11.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.operator_not_active));
            } else if (result.equals(ResponseCode.responseCode12.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (result.equals(ResponseCode.responseCode13.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.system_down));
            } else if (result.equals(ResponseCode.responseCode14.toString())) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 5477 && resultCode == Activity.RESULT_OK && data != null) {
            // Both plan screens return under 5477. Setting the amount fires the amount watcher,
            // which fills in the plan description.
            amount.setText(data.getStringExtra("Amount"));
        } else if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            // The operator ID is set before the name. The name change fires the watcher that
            // clears plans, and requestOperatorLookup then, for prepaid only, fetches plan offers
            // for the new operator.
            String opId = data.getStringExtra("OperatorID");
            String opName = data.getStringExtra("OperatorName");
            operatorId.setText(opId);
            operator.setText(opName);
            requestOperatorLookup();
        } else if (requestCode == 1654 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the circle text and ID change here; the circle watcher clears any plans loaded
            // for the old circle.
            String cirId = data.getStringExtra("CircleID");
            String cirName = data.getStringExtra("CircleName");
            circleId.setText(cirId);
            circle.setText(cirName);
        }
    }

    /**
     * Static so the anonymous watchers can call it with the activity. It swaps in new empty lists
     * so amount lookups and plan screens never use data from the previous operator or circle.
     */
    public static void clearPlanDetails(AdisMobileActivity activity) {
        activity.plan.setText("");
        activity.plans = new ArrayList<>();
        activity.planCategories = new ArrayList<>();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code used by the contact button. On grant it opens the same phone picker; on
        // denial, or an empty result, it shows a toast.
        if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, CONTACT_REQUEST);
            } else {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // The answer to the number-based operator check. Two fixed replies reset operator,
            // circle and plans and send focus back to the number; any other reply is read as JSON
            // with operator and circle fields.
            if (currentRequest.compareTo(operatorLookupRequest) == 0) {
                if (response.equals(ResponseCode.responseCode16.toString())) {
                    AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.record_not_found));
                    mobileNumber.requestFocus();
                    operatorId.setText("0");
                    circleId.setText("0");
                    circle.setText("");
                    operator.setText("");
                    plans = new ArrayList<>();
                    planCategories = new ArrayList<>();
                } else if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.INFO, getResources().getString(R.string.unable_to_fetch_operator));
                    mobileNumber.requestFocus();
                    operatorId.setText("0");
                    circleId.setText("0");
                    circle.setText("");
                    operator.setText("");
                    plans = new ArrayList<>();
                    planCategories = new ArrayList<>();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String circleID = jsonObject.getString("circle_id");
                        String circleName = jsonObject.getString("circle_name");

                        // The IDs are set before requestOperatorLookup runs, because that method
                        // refuses an empty or "0" operator ID. The setText calls also fire the
                        // watchers that clear old plans.
                        operatorId.setText(operatorID);
                        operator.setText(operatorName);
                        circleId.setText(circleID);
                        circle.setText(circleName);

                        requestOperatorLookup();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON or lacks a field resets the selection
                        // like the fixed error replies, but shows no toast.
                        operatorId.setText("0");
                        circleId.setText("0");
                        circle.setText("");
                        operator.setText("");
                        plans = new ArrayList<>();
                        planCategories = new ArrayList<>();
                    }
                }
            } else if (currentRequest.compareTo(planAmountRequest) == 0) {
                // plans is rebuilt from scratch. Entries are read only when "status" is "1";
                // otherwise the list stays empty. Each item keeps the amount and benefit that the
                // amount watcher later compares and shows.
                try {
                    plans = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String benefit = object.getString("benefit");
                            String price = object.getString("amount");
                            plans.add(new KeyValueItem(0, price, benefit));
                        }
                    }

                    if (plans.size() == 0) {
                        plans = new ArrayList<>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    plans = new ArrayList<>();
                    planCategories = new ArrayList<>();
                }
            } else if (currentRequest.compareTo(operatorListRequest) == 0) {
                // A reply of "1" shows a toast and parses nothing. Otherwise the list for this
                // service type is replaced and filled from the JSON array. A parse error keeps
                // whatever entries were added before it.
                if (response.equals("1")) {
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<>();
                    } else {
                        postpaidOperators = new ArrayList<>();
                    }
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String opId = object.getString("operator_id");
                            String opName = object.getString("operator_name");
                            String imgUrl = object.getString("icon");
                            ImageItem operator = new ImageItem(opId, opName, imgUrl, null);
                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            // One background task per operator downloads its icon and later puts
                            // the bitmap into the stored item.
                            new LoadOperatorIconTask().execute(operator);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every operator-list reply, success or not, so the circle-settings
                // step and the prefill that follows it always happen.
                currentRequest = circleSettingRequest;
                new ApiRequest(this, AdisMobileActivity.this, ApiUrls.CIRCLE_SETTINGS, new HashMap<>(), this, true).send();
            } else if (currentRequest.compareTo(planDetailsRequest) == 0) {
                        // Groups plans by their "category" string in order of first appearance.
                        // Example: categories A, B, A give two categories, with A holding two
                        // plans. Every category is built without headings.
                        planCategories = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equals("1")) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String price = object.getString("amount");
                                    String validity = object.getString("validity");
                                    String category = object.getString("category");
                                    String benefit = object.getString("benefit");
                                    int index = -1;
                                    for (int j = 0; j < planCategories.size(); j++) {
                                        if (planCategories.get(j).name.equals(category)) {
                                            index = j;
                                            break;
                                        }
                                    }
                                    if (index > -1) {
                                        PlanCategory planCategory = planCategories.get(index);
                                        ArrayList<MobilePlan> mobilePlans = planCategory.plans;
                                        mobilePlans.add(new MobilePlan(benefit, price, validity));
                                        planCategory.plans = mobilePlans;
                                        planCategories.set(index, planCategory);
                                    } else {
                                        ArrayList<MobilePlan> mobilePlans = new ArrayList<>();
                                        mobilePlans.add(new MobilePlan(benefit, price, validity));
                                        PlanCategory planCategory = new PlanCategory(category, mobilePlans, false, new ArrayList<PlanCategory2>());
                                        planCategories.add(planCategory);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // MobilePlansActivity opens even when the status is not "1" or parsing
                        // failed, using whatever categories were built, possibly none. A chosen
                        // plan returns under 5477.
                        Intent intent = new Intent(AdisMobileActivity.this, MobilePlansActivity.class);
                        intent.putExtra("Plans", planCategories);
                        startActivityForResult(intent, 5477);
            } else if (currentRequest.compareTo(circleSettingRequest) == 0) {
                        // "circle_show" must be present for either flag to change, because a
                        // missing key throws before "operator_check" is read; on a parse error the
                        // earlier values stand. A visible circle waits for the circle list, whose
                        // onCirclesLoaded calls prefillFromIntent. A hidden circle prefills at
                        // once.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            circleVisible = jsonObject.getString("circle_show").equals("1");
                            if (jsonObject.has("operator_check")) {
                                operatorCheckEnabled = jsonObject.getString("operator_check").equals("1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (circleVisible) {
                            circleLayout.setVisibility(View.VISIBLE);
                            new CircleListFetcher(this, AdisMobileActivity.this, this).fetch();
                        } else {
                            circleLayout.setVisibility(View.GONE);
                            prefillFromIntent();
                        }
                    } else if (currentRequest.compareTo(billRequest) == 0) {
                        try {
                            // Builds the same extras as onProceedRechargeClick and adds the bill's
                            // due date, amount and customer name. The confirm screen opens only
                            // when "status" is "1"; otherwise the server's "message" appears as a
                            // warning. Any exception is swallowed without a message.
                            Intent intent = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
                            intent.putExtra("MobileNumber", mobileNumber.getText().toString().trim());
                            intent.putExtra("Operator", operator.getText().toString().trim());
                            intent.putExtra("Circle", circle.getText().toString().trim());
                            intent.putExtra("Amount", amount.getText().toString());
                            intent.putExtra("ServiceType", serviceType);
                            intent.putExtra("OperatorID", operatorId.getText().toString().trim());
                            intent.putExtra("CircleID", circleId.getText().toString().trim());
                            intent.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));
                            if (serviceType.equals("Prepaid-Mobile")) {
                                intent.putExtra("OperatorImage",
                                        AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(prepaidOperators, operatorId.getText().toString())));
                            } else {
                                intent.putExtra("OperatorImage",
                                        AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(postpaidOperators, operatorId.getText().toString())));
                            }
                            intent.putExtra("Plan", plan.getText().toString().trim());
                            intent.putExtra("CircleStatus", circleVisible);

                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");
                            if (status.equals("1")) {
                                JSONObject data = object.getJSONObject("data");
                                String date = data.getString("DueDate");
                                String amount = data.getString("BillDueAmount");
                                String name = data.getString("CustomerName");
                                intent.putExtra("DueDate", date);
                                intent.putExtra("BillAmount", amount);
                                intent.putExtra("Name", name);
                                startActivityForResult(intent, 2001);
                            } else {
                                String message = object.getString("message");
                                AppUtils.showToast(this, MessageType.WARNING, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

    public final Boolean validateRechargeInput() {
        // Checks run in order and the first failure reports and returns false. A non-numeric
        // amount parses as 0.0, so "abc" fails the amount check while "10.5" passes. Postpaid
        // skips the amount check, and the circle is required only when circleVisible is true.
        String mobile = FormUtils.getTextViewString(mobileNumber);
        String planAmount = FormUtils.getTextViewString(amount);
        Double amt;
        try {
            amt = Double.parseDouble(planAmount);
        } catch (Exception e) {
            amt = 0.0;
        }
        if (mobile.equals("")) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumber.requestFocus();
            return false;
        } else if (mobile.length() != 10 || !AppUtils.isValidMobile(mobile)) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        } else if (FormUtils.textViewEquals(operatorId, "") || FormUtils.textViewEquals(operatorId, "0")) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
            return false;
        } else if (circleVisible && (FormUtils.textViewEquals(circleId, "") || FormUtils.textViewEquals(circleId, "0"))) {
            AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_circle));
            return false;
        } else if (serviceType.equals("Postpaid-Mobile") || amt.compareTo(0.0) > 0) {
            return true;
        } else {
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
            return false;
        }
    }

    /**
     * Acts only for prepaid; postpaid returns without doing anything. After validating the number
     * and operator it sends the number and the encrypted operator ID to the plan-offers endpoint.
     * The reply is handled by the planAmountRequest branch, which fills plans.
     */
    public final void requestOperatorLookup() {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (FormUtils.editTextEquals(mobileNumber, "")) {
                mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileNumber.requestFocus();
                return;
            } else if (FormUtils.getEditTextLength(mobileNumber) != 10 || !FormUtils.isValidEditText(mobileNumber)) {
                mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileNumber.requestFocus();
                return;
            } else if (FormUtils.textViewEquals(operatorId, "") || FormUtils.textViewEquals(operatorId, "0")) {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                return;
            } else {
                HashMap<String, String> params = new HashMap<>();
                FormUtils.putTextViewValue(mobileNumber, params, "number");
                params.put("operator_id", AppUtils.encrypt(operatorId.getText().toString()));
                currentRequest = planAmountRequest;
                new ApiRequest(this, AdisMobileActivity.this, ApiUrls.PLAN_OFFERS, params, this, true).send();
            }
        }
    }

    @Override
    public void onHistoryLoaded(ArrayList<HashMap<String, String>> historyList) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < historyList.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }
            View view = LayoutInflater.from(AdisMobileActivity.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView number = view.findViewById(R.id.tvNumber);
            TextView rechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView status = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = historyList.get(i);

            String rechargeId = map.get("recharge_id");
            String operatorId = map.get("operator_id");
            AppUtils.loadAvatarImage(this, operatorImage, map.get("operator_image"));
            number.setText(map.get("number"));
            rechargeAmount.setText(map.get("amount"));
            rechargeDate.setText(map.get("date"));

            String opStatus = map.get("status");
            if (opStatus.equals(RechargeStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (opStatus.equals(RechargeStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (opStatus.equals(RechargeStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (opStatus.equals(RechargeStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (opStatus.equals(RechargeStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Each row's click handler gets that recharge's status and ID.
            view.setOnClickListener(new AdisMobileReportClickListener(AdisMobileActivity.this, opStatus, rechargeId));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    public void onProceedRechargeClick(View view) {
        // Only valid input opens the confirm screen. Its result comes back under 2001, where the
        // response code chooses a toast or the submitted dialog.
        if (validateRechargeInput()) {
            Intent intent = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
            FormUtils.putTextViewExtra(mobileNumber, intent, "MobileNumber");
            FormUtils.putTextViewExtra(operator, intent, "Operator");
            FormUtils.putTextViewExtra(circle, intent, "Circle");
            intent.putExtra("Amount", amount.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            FormUtils.putTextViewExtra(operatorId, intent, "OperatorID");
            FormUtils.putTextViewExtra(circleId, intent, "CircleID");
            intent.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));
            if (serviceType.equals("Prepaid-Mobile")) {
                intent.putExtra("OperatorImage",
                        AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(prepaidOperators, operatorId.getText().toString())));
            } else {
                intent.putExtra("OperatorImage",
                        AppUtils.bitmapToBytes(AppUtils.getBitmapFromItems(postpaidOperators, operatorId.getText().toString())));
            }
            FormUtils.putTextViewExtra(plan, intent, "Plan");
            intent.putExtra("CircleStatus", circleVisible);
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Downloads one operator icon off the main thread. onPostExecute runs on the main thread and
     * swaps a copy carrying the bitmap into the list for the current service type, found by
     * operator id.
     */
    public class LoadOperatorIconTask extends AsyncTask<ImageItem, Void, Bitmap> {
        public ImageItem operator;

        @Override
        public Bitmap doInBackground(ImageItem... imageItems) {
            operator = imageItems[0];
            // An empty icon path skips the download. A failed download also yields null, so the
            // stored item gets a null bitmap.
            if (!operator.url.equals("")) {
                String imgUrl = ApiUrls.IMAGE_BASE + operator.url;
                try {
                    return BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imgUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ImageItem item = new ImageItem(operator.id, operator.title, operator.url, bitmap);

            if (serviceType.equals("Prepaid-Mobile")) {
                int index = AppUtils.indexOfItem(prepaidOperators, operator.id);
                prepaidOperators.set(index, item);
            } else {
                int index = AppUtils.indexOfItem(postpaidOperators, operator.id);
                postpaidOperators.set(index, item);
            }
        }
    }

    public void loadOperators() {
        // Sends the encrypted service type ID, 1 for prepaid and 2 otherwise, to fetch recent
        // recharges for the history list.
        HashMap<String,String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
        new RechargeHistoryRequest(this, AdisMobileActivity.this, this, params).submitHistoryRequest();
    }

    public final void prefillFromIntent() {
        // When all six extras are present the form is filled and plan offers are requested. Circle
        // fields are filled only if the circle row is shown. The operator ID is set after the
        // name, whose change clears plans, so requestOperatorLookup sees the new ID.
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") &&
                intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            mobileNumber.setText(intent.getStringExtra("Number"));
            operator.setText(intent.getStringExtra("Operator"));
            if (circleVisible) {
                circleId.setText(intent.getStringExtra("CircleID"));
                circle.setText(intent.getStringExtra("Circle"));
            }
            amount.setText(intent.getStringExtra("Amount"));
            operatorId.setText(intent.getStringExtra("OperatorID"));
            requestOperatorLookup();
        } else {
            // Without those extras, and only for prepaid with the operator check on, a watcher is
            // added to the number field. Each edit whose text passes AppUtils.isValidMobile sends
            // an operator-check request, and every edit clears plan details.
            if (operatorCheckEnabled && serviceType.equals("Prepaid-Mobile")) {
                mobileNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        String number = FormUtils.getTextViewString(mobileNumber);
                        if (number.length() > 0) {
                            if (!AppUtils.isValidMobile(number)) {
                                mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileNumber.requestFocus();
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                FormUtils.putTextViewValue(mobileNumber, params, "number");
                                params.put("service_type", AppUtils.encrypt(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
                                currentRequest = operatorLookupRequest;
                                new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_CHECK, params, AdisMobileActivity.this, true).send();
                            }
                        }
                        clearPlanDetails(AdisMobileActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public void onCirclesLoaded(ArrayList<Circle> circles) {
        this.circles = circles;
        prefillFromIntent();
    }

    @Override
    public void onBalance(String balance) {
        walletBalance.setText(balance);
    }

    public void onViewBillClick(View view) {
        // Postpaid validation skips the amount, so only number, operator and, if shown, circle are
        // required. The reply goes to the billRequest branch in onResponse.
        if (validateRechargeInput()) {
            HashMap<String, String> params = new HashMap<>();
            FormUtils.putTextViewValue(mobileNumber, params, "number");
            FormUtils.putTextViewValue(operatorId, params, "operator_id");
            currentRequest = billRequest;
            new ApiRequest(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.POSTPAID_BILL, params, this, true).send();
        }
    }

    public void onViewPlanClick(View view) {
        // Only prepaid fetches plan details. Operator and circle are both required here even when
        // the circle row is hidden. The reply is grouped in the planDetailsRequest branch and
        // shown in MobilePlansActivity.
        if (serviceType.equals("Prepaid-Mobile")) {
                    if (FormUtils.textViewEquals(operatorId, "") || FormUtils.textViewEquals(operatorId, "0")) {
                        AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_operator));
                        return;
                    } else if (FormUtils.textViewEquals(circleId, "") || FormUtils.textViewEquals(circleId, "0")) {
                        AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.please_select_circle));
                        return;
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        FormUtils.putTextViewValue(operatorId, params, "operator_id");
                        FormUtils.putTextViewValue(circleId, params, "circle");
                        currentRequest = planDetailsRequest;
                        new ApiRequest(this, AdisMobileActivity.this, ApiUrls.MOBILE_PLANS, params, this, true).send();
                    }
        }
    }
}

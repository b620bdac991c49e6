/*
 * Lets the user pick a DTH operator from a grid, enter a registered 10-digit mobile number and
 * look up the customer ID linked to it, then continue to DTHActivity with that ID. Both server
 * requests reply through the one onResponse callback. The state field is set just before each
 * request, so the callback knows how to read the reply: stateOperators in onCreate and
 * stateCustomer in onProceedClick. The operator list fills OperatorAdapter, whose selectedPosition
 * is read back by onProceedClick and onResponse to find the chosen operator. A lookup result opens
 * a dialog that cannot be cancelled, showing one or several customer IDs, and choosing one starts
 * DTHActivity and closes this screen.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ImageItem;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the response listener for its own ApiRequest calls, so replies to both requests arrive
 * through onResponse.
 */
public class MobileToDTHID extends AppCompatActivity implements ResponseListener {
    public GridView operatorGrid;
    public EditText mobileNumberField;
    public Button proceedButton;

    /**
     * Records which request is outstanding, and onResponse branches on it. The starting value 0
     * matches neither constant, so a reply that arrives before any request was sent is ignored.
     * Integer.compareTo compares by value, so equality is tested correctly even with boxed values.
     */
    public Integer state = 0;
    public final Integer stateOperators = 1;
    public final Integer stateCustomer = 2;

    @Override
    public void onResponse(String response, boolean hasError) {
        if (!hasError) {
            if (state.compareTo(stateOperators) == 0) {
                // A reply body of exactly "1" means no package is assigned to the user. Any other
                // body is parsed as a JSON array of objects with operator_id, operator_name and
                // icon.
                if (response.equals("1")) {
                    AppUtils.showToast(this, UiStyles.ERROR, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    ArrayList<ImageItem> operators = new ArrayList<>();
                    // If parsing fails partway, the operators already added are still shown. A
                    // failure on the first element leaves the grid empty.
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");
                            operators.add(new ImageItem(operatorId, operatorName, icon, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each new adapter starts with selectedPosition -1, so the user has to tap an
                    // operator again before proceeding.
                    OperatorAdapter adapter = new OperatorAdapter(this, R.layout.operator_view_1, operators);
                    operatorGrid.setAdapter(adapter);
                }
            } else if (state.compareTo(stateCustomer) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only an outer status of "1" is handled, and other values give no feedback.
                    // Inside, an inner status of "0" with a Custmerid array means several IDs, "0"
                    // without it means a warning with desc, and any other status means a single
                    // ID.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject result = jsonObject.getJSONArray("message").getJSONObject(0);
                        if (result.getString("status").equals("0")) {
                            if (result.has("Custmerid")) {
                                // Several customer IDs: let the user pick one.
                                JSONArray customerIds = result.getJSONArray("Custmerid");
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                View multipleDTHView = LayoutInflater.from(this).inflate(R.layout.multiple_dth_view, null);

                                ImageView operatorImage = multipleDTHView.findViewById(R.id.ivOperator);
                                TextView tvOperator = multipleDTHView.findViewById(R.id.tvOperator);
                                Button btnOk = multipleDTHView.findViewById(R.id.btnOk);
                                Button btnProceed = multipleDTHView.findViewById(R.id.btnProceed);
                                RadioGroup radioGroup = multipleDTHView.findViewById(R.id.radioGroup);

                                // The operator is read at the moment the reply arrives, so if the
                                // user tapped another operator while the request was in flight,
                                // the dialog and the extras use the newer choice.
                                OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                                ImageItem operator = adapter.getItem(adapter.selectedPosition);

                                tvOperator.setText(operator.title);
                                AppUtils.loadAvatarImage(this, operatorImage, operator.url);
                                // Each customer ID becomes one radio button. For three IDs the
                                // buttons get ids 0, 1 and 2, and button 0 is checked, so
                                // getCheckedRadioButtonId in the Proceed handler returns a real
                                // id.
                                for (int i = 0; i < customerIds.length(); i++) {
                                    RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.dth_number_view, null);
                                    radioButton.setText(customerIds.getString(i));

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // LayoutParams margins are in pixels, so the 10-pixel top and
                                    // bottom gap looks different on screens of different density.
                                    params.setMargins(0, 10, 0, 10);
                                    radioButton.setLayoutParams(params);

                                    radioButton.setId(i);

                                    // Select first RadioButton.
                                    if (i == 0) {
                                        radioButton.setChecked(true);
                                    }

                                    radioGroup.addView(radioButton);
                                }

                                // Uses the custom layout, and setCancelable(false) keeps the dialog
                                // from being dismissed by tapping outside or pressing back, so the
                                // user must choose Ok or Proceed.
                                builder.setView(multipleDTHView);
                                builder.setCancelable(false);

                                AlertDialog dialog = builder.create();
                                // The click listeners are attached right after show() on the same
                                // thread, so no click can be handled before they exist.
                                dialog.show();

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Ok closes the whole activity, not just the dialog, and
                                        // returns the user to the previous screen.
                                        dialog.dismiss();
                                        finish();
                                    }
                                });

                                btnProceed.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                        // The number comes from the text of the checked button. It
                                        // is trimmed and compared against empty text and the
                                        // literal text null.
                                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                                        String selectedNumber = ((RadioButton) radioGroup.findViewById(radioButtonId)).getText()
                                                .toString().trim();

                                        // When that check fails, the dialog is already dismissed
                                        // and the user stays on this screen with no message.
                                        if (!selectedNumber.equals("") && !selectedNumber.equals("null")) {
                                            // DTHActivity receives the operator id and title plus
                                            // the chosen number. finish() removes this screen, so
                                            // going back from DTHActivity skips it.
                                            Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                            intent.putExtra("OperatorID", operator.id);
                                            intent.putExtra("OperatorName", operator.title);
                                            intent.putExtra("CustomerNumber", selectedNumber);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });

                                ViewUtils.applyClickEffect(btnOk, btnProceed);
                            } else {
                                // The server's desc text is shown as a warning, and no dialog
                                // opens.
                                String description = result.getString("desc");
                                AppUtils.showToast(this, UiStyles.WARNING, description);
                            }
                        } else {
                            // Single customer ID found.
                            String customerId = result.getString("Custmerid");
                            // If Custmerid or customerName is missing here, getString throws and
                            // the catch below swallows it, so no dialog appears.
                            String customerName = result.getString("customerName");
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            View dialogView = LayoutInflater.from(this).inflate(R.layout.mobile_to_dth_id_dialog, null);

                            ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                            TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                            TextView tvCustomerNumber = dialogView.findViewById(R.id.tvCustomerNumber);
                            TextView tvCustomerName = dialogView.findViewById(R.id.tvCustomerName);
                            Button btnOk = dialogView.findViewById(R.id.btnOk);
                            Button btnProceed = dialogView.findViewById(R.id.btnProceed);

                            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
                            ImageItem operator = adapter.getItem(adapter.selectedPosition);

                            tvOperator.setText(operator.title);
                            AppUtils.loadAvatarImage(this, operatorImage, operator.url);
                            // The number shown in this text view is read back by both proceed
                            // handlers, so it must hold the exact customer ID.
                            tvCustomerNumber.setText(customerId);
                            tvCustomerName.setText(customerName);

                            builder.setView(dialogView);
                            builder.setCancelable(false);

                            AlertDialog dialog = builder.create();
                            dialog.show();

                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                            // Tapping the customer number works the same as pressing Proceed: it
                            // dismisses the dialog and opens DTHActivity with that number.
                            tvCustomerNumber.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The number is read from the text view rather than from
                                    // customerId. An empty value or the literal text null stops
                                    // the navigation after the dialog is already gone.
                                    String customerNumber = FormUtils.getTextViewString(tvCustomerNumber);
                                    if (!customerNumber.equals("") && !customerNumber.equals("null")) {
                                        Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                        intent.putExtra("OperatorID", operator.id);
                                        intent.putExtra("OperatorName", operator.title);
                                        intent.putExtra("CustomerNumber", customerNumber);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                            btnProceed.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    String customerNumber = FormUtils.getTextViewString(tvCustomerNumber);
                                    if (!customerNumber.equals("") && !customerNumber.equals("null")) {
                                        Intent intent = new Intent(MobileToDTHID.this, DTHActivity.class);
                                        intent.putExtra("OperatorID", operator.id);
                                        intent.putExtra("OperatorName", operator.title);
                                        intent.putExtra("CustomerNumber", customerNumber);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                            ViewUtils.applyClickEffect(btnOk, tvCustomerNumber, btnProceed);
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the customer branch is only printed, including a missing key,
                    // a wrong JSON type or a failed adapter cast, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks, in this order, that an operator is selected and that the number is non-empty,
     * exactly 10 characters and accepted by FormUtils.isValidEditText. Each click shows at most
     * one error. The lookup request is sent only when every check passes.
     */
    public void onProceedClick(View view) {
        Boolean isAllValid = false;
        // Before the operator list has loaded the grid has no adapter, so position becomes -1 and
        // the select-operator warning appears.
        int position = operatorGrid.getAdapter() == null ? -1 : ((OperatorAdapter) operatorGrid.getAdapter()).selectedPosition;
        if (position >= 0) {
            if (FormUtils.textViewEquals(mobileNumberField, "")) {
                mobileNumberField.setError(getResources().getString(R.string.please_enter_registered_mobile_number));
                mobileNumberField.requestFocus();
            } else {
                // For example, a 9-character entry fails the length test and gets the "valid
                // registered number" error, even if its characters are otherwise accepted.
                if (FormUtils.getEditTextLength(mobileNumberField) == 10 && FormUtils.isValidEditText(mobileNumberField)) {
                    isAllValid = true;
                } else {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_registered_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }
        } else {
            AppUtils.showToast(this, UiStyles.WARNING, getResources().getString(R.string.please_select_operator));
        }

        if (isAllValid) {
            OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();
            // The position is known to be at least 0 here, because isAllValid is only set after
            // the position check passed.
            ImageItem operator = adapter.getItem(adapter.selectedPosition);

            HashMap<String, String> map = new HashMap<>();
            // Only the operator id goes through AppUtils.encrypt. The entered number is added
            // under the key "number" by FormUtils.
            map.put("operator_id", AppUtils.encrypt(operator.id));
            FormUtils.putTextViewValue(mobileNumberField, map, "number");

            // This must be set before send(), because onResponse uses it to parse the reply as
            // customer info. Later clicks send a new lookup in the same state.
            state = stateCustomer;

            new ApiRequest(this, this, ApiEndpoints.DTH_CUSTOMER_INFO, map,
                    this, true).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_to_d_t_h_i_d);
        // getSupportActionBar() assumes the theme provides an action bar, since its result is used
        // without a null check.
        getSupportActionBar().setTitle(R.string.mobile_number_to_dth_id);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);

        mobileNumberField = findViewById(R.id.txtMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Re-validates the number after every edit and shows an inline error as soon as the text
        // becomes invalid. Empty text is judged by FormUtils.isValidEditText, not here.
        mobileNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!FormUtils.isValidEditText(mobileNumberField)) {
                    mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberField.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Set before the operator request so that its reply is parsed as the operator array.
        state = stateOperators;

        new ApiRequest(this, this, ApiEndpoints.DTH_OPERATORS, new HashMap<>(),
                this, true).send();

        ViewUtils.applyClickEffect(proceedButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Draws the operator grid and holds the current selection in selectedPosition, where -1 means
     * none. The activity reads this value to choose the operator.
     */
    public class OperatorAdapter extends ArrayAdapter<ImageItem> {
        public Context context;
        public int layoutResourceId;
        public ArrayList<ImageItem> items;
        public int selectedPosition = -1;

        public OperatorAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items) {
            super(context, layoutResourceId, items);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so each cell's
            // click listener captures its own position.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView operator_image = view.findViewById(R.id.operator_image);
            TextView operator_name = view.findViewById(R.id.tvOperator);
            RelativeLayout mainLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = view.findViewById(R.id.triangle_layout);

            ImageItem operator = items.get(position);

            operator_name.setText(operator.title);

            // If item is selected, Operator images will be display with border otherwise not.
            AppUtils.loadAvatarImage(context, operator_image, operator.url);
            // Both branches set the background and the triangle visibility, so every redraw fully
            // reflects the current selection.
            if (selectedPosition == position) {
                // Selected
                mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                // Not Selected
                mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);

            }

            // A tap stores the position and notifyDataSetChanged redraws every cell. For example,
            // tapping cell 2 after cell 0 moves the highlighted border and triangle from cell 0 to
            // cell 2.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);

            return view;
        }
    }
}

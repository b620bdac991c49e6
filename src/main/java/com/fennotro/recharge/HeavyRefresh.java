/*
 * Runs a two-step heavy refresh screen: it first fetches the operator list from the server and
 * shows it in a grid, where tapping a cell selects that operator. The proceed button then sends
 * the selected operator's encrypted id and the typed customer number to a second endpoint. The
 * result is shown in a status dialog. Both requests report back to the same onResponse, so
 * currentState records which request is pending. onCreate and onProceedClick each set currentState
 * before sending, and onResponse branches on it.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.common.AppUtils;
import app.common.ApiRequest;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;
import app.common.ImageItem;
import app.common.ApiEndpoints;
import app.ui.text.FormUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeavyRefresh extends AppCompatActivity implements ResponseListener {

    /**
     * Has no adapter until the operator list arrives. It has none at all if the server answers
     * "1", which onProceedClick checks before reading the selection.
     */
    public GridView operatorGrid;
    /**
     * Starts at 0, which matches neither branch of onResponse. It is overwritten just before each
     * request is sent, so a response is parsed as whatever was last requested.
     */
    public Integer currentState = 0;
    /**
     * Compared with compareTo so the Integer objects are matched by value rather than by
     * reference.
     */
    public final Integer loadOperatorsState = 1, paymentState = 2;
    public EditText customerNumberField;
    public Button proceedButton;

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are dropped in both states, so the user sees nothing beyond what
        // ApiRequest itself shows.
        if (! isError) {

            // Check current state
            if (currentState.compareTo(loadOperatorsState) == 0) {
                // A bare "1" in place of the JSON array means no package is assigned. No adapter
                // is set, so a later proceed tap warns that no operator is selected.
                if (response.equals("1")) {
                    AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    // Each element must carry operator_id, operator_name and icon. A missing key
                    // throws and ends the loop, but items parsed before it are still shown,
                    // because the adapter is built after the catch.
                    ArrayList<ImageItem> operatorList = new ArrayList<>();
                    try {
                        JSONArray operators = new JSONArray(response);
                        for (int i = 0; i < operators.length(); i++) {
                            JSONObject operator = operators.getJSONObject(i);
                            String id = operator.getString("operator_id");
                            String name = operator.getString("operator_name");
                            String icon = operator.getString("icon");

                            // No bitmap is stored here; the adapter loads each icon from its url
                            // when a cell is drawn.
                            ImageItem item = new ImageItem(id, name, icon, null);
                            operatorList.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Load Recharge Operator's
                    OperatorAdapter operatorAdapter = new OperatorAdapter(this, R.layout.operator_view_1, operatorList);
                    // Replacing the adapter also drops any earlier selection, since a new adapter
                    // starts at -1.
                    operatorGrid.setAdapter(operatorAdapter);
                }
            }
            else if (currentState.compareTo(paymentState) == 0) {
                try {
                    // Three response shapes are accepted, chosen by key. A "data" object supplies
                    // Message and CustomerName. A top-level "message" supplies only the text, and
                    // the customer name stays empty. Otherwise desc and customerName are read from
                    // the top level.
                    JSONObject jResponse = new JSONObject(response);

                    // Only the status string "1" counts as success, both for the icon and for
                    // closing the screen.
                    String responseStatus = jResponse.getString("status"), description, customerName = "";
                    if (jResponse.has("data")) {
                        JSONObject data = jResponse.getJSONObject("data");
                        description = data.getString("Message");
                        customerName = data.getString("CustomerName");
                    } else if (jResponse.has("message")) {
                        description = jResponse.getString("message");
                    } else {
                        description = jResponse.getString("desc");
                        customerName = jResponse.getString("customerName");
                    }

                    // Show Status Dialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View confirmView = inflater.inflate(R.layout.heavy_refresh_dialog, null);

                    // Initialize Components
                    TextView tvDescription = confirmView.findViewById(R.id.tvDescription);
                    ImageView ivOperator = confirmView.findViewById(R.id.ivOperator);
                    TextView tvOperator = confirmView.findViewById(R.id.tvOperator);
                    TextView tvCustomerNumber = confirmView.findViewById(R.id.tvCustomerNumber), tvCustomerName = confirmView.findViewById(R.id.tvCustomerName);
                    ImageView ivStatus = confirmView.findViewById(R.id.ivStatus);
                    Button btnOk = confirmView.findViewById(R.id.btnOk);

                    // Set values
                    tvDescription.setText(description);
                    if (responseStatus.equals("1")) {
                        // The customer name is filled only on success; on failure that view keeps
                        // whatever the layout gives it.
                        tvCustomerName.setText(customerName);
                        ivStatus.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        ivStatus.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }
                    // The number is read again from the field at response time, not taken from the
                    // request parameters.
                    tvCustomerNumber.setText(customerNumberField.getText().toString().trim());
                    // The operator shown is whatever the adapter has selected now, found through
                    // its selectedPosition.
                    OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();
                    ImageItem item = operatorAdapter.getItem(operatorAdapter.selectedPosition);
                    tvOperator.setText(item.title);
                    AppUtils.loadAvatarImage(this, ivOperator, item.url);
                    alertDialogBuilder.setView(confirmView);
                    // Not cancelable
                    alertDialogBuilder.setCancelable(false);
                    // Because setCancelable is false, back and outside taps do not close the
                    // dialog; only btnOk does.
                    AlertDialog dialog = alertDialogBuilder.create();
                    dialog.show();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            // Check Status
                            if (responseStatus.equals("1")) {
                                // A success closes the whole screen, while a failure only
                                // dismisses the dialog and leaves the form filled for another try.
                                finish();
                            }
                        }
                    });
                    ViewUtils.applyClickEffect(btnOk);
                } catch (Exception e) {
                    // Any missing key or view lands here, and then no dialog is shown.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A grid adapter that keeps a single selected index and highlights that cell.
     */
    public class OperatorAdapter extends ArrayAdapter<ImageItem> {

        public Context context;
        /**
         * selectedPosition is -1 while nothing is chosen; onProceedClick treats any negative value
         * as no selection.
         */
        public int layoutResId, selectedPosition = -1;
        public ArrayList<ImageItem> items;

        public OperatorAdapter(@NonNull Context context, int layoutResId, @NonNull ArrayList<ImageItem> items) {
            super(context, layoutResId, items);

            this.context = context;
            this.layoutResId = layoutResId;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // convertView is ignored, so each call inflates a fresh cell and attaches its own
            // click listener.
            View view = inflater.inflate(layoutResId, null);

            // Initialize Components
            ImageView ivOperator = view.findViewById(R.id.operator_image);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            RelativeLayout backgroundLayout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);

            ImageItem item = items.get(position);
            tvOperator.setText(item.title);
            AppUtils.loadAvatarImage(context, ivOperator, item.url);

            // The selected cell gets the primary border and its triangle marker; every other cell
            // is reset to the gray border, so redraws never keep a stale highlight.
            if (selectedPosition == position) {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                backgroundLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the position and calling notifyDataSetChanged redraws all cells. For
                    // example, a tap on cell 2 after cell 0 moves the highlight from 0 to 2.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
            ViewUtils.applyClickEffect(view);

            return view;
        }

    }

    public void onProceedClick(View view) {
        Boolean isValid = false;

        OperatorAdapter operatorAdapter = (OperatorAdapter) operatorGrid.getAdapter();

        // Checks run in order and only the first failure is reported. The operator is checked
        // first, then the number.
        if (operatorAdapter == null || operatorAdapter.selectedPosition < 0) {
            AppUtils.showToast(this, UiStyles.warning, getResources().getString(R.string.please_select_operator));
        }
        else if (FormUtils.editTextEquals(customerNumberField, "")) {
            customerNumberField.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberField.requestFocus();
        }
        else {
            isValid = true;
        }

        if (isValid) {
            ImageItem item = operatorAdapter.getItem(operatorAdapter.selectedPosition);

            HashMap<String, String> params = new HashMap<>();
            // The operator id is encrypted through AppUtils.encrypt, and FormUtils adds the number
            // under the "number" key.
            params.put("operator_id", AppUtils.encrypt(item.id));
            FormUtils.putTextViewValue(customerNumberField, params, "number");
            // This must be set before send so that the reply is routed to the dialog branch and
            // not parsed as an operator list.
            currentState = paymentState;
            new ApiRequest(this, this, ApiEndpoints.heavyRefreshUrl, params, this, true).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heavy_refresh);

        getSupportActionBar().setTitle(R.string.heavy_refresh);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize Components
        operatorGrid = findViewById(R.id.gvOperators);
        customerNumberField = findViewById(R.id.txtCustomerNumber);
        proceedButton = findViewById(R.id.btnProceed);

        // Load Operators
        currentState = loadOperatorsState;
        // currentState is set just above, so this reply is parsed as the operator list.
        new ApiRequest(this, this, ApiEndpoints.heavyRefreshOperatorsUrl, new HashMap<>(), this, true).send();

        ViewUtils.applyClickEffect(proceedButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}

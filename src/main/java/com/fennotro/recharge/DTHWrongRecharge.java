/*
 * Lets the user report a DTH recharge made to an incorrect number: it loads the operator list into
 * a selectable grid, checks the form, and posts the claim. Two requests share the single
 * onResponse callback, so requestState is set to loadState or submitState just before each send
 * and read back to decide how to handle the reply. The grid adapter keeps the chosen row in
 * selectedPosition, which onSubmitClick reads to pick the operator id it sends.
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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

import app.ui.text.FormUtils;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.ImageItem;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHWrongRecharge extends AppCompatActivity implements ResponseListener {
    public GridView operatorGrid;
    public EditText wrongNumber, rightNumber, description;
    public Button submitButton;

    // Tells which request the next response belongs to.
    public Integer requestState = 0;
    /**
     * Fixed tags compared against requestState: loadState marks the operator-list request sent
     * from onCreate, and submitState marks the claim posted from onSubmitClick.
     */
    public final Integer loadState = 1, submitState = 2;

    /**
     * Grid adapter that draws each operator with its icon and name and remembers one tapped row.
     * selectedPosition starts at -1, meaning nothing is chosen, and onSubmitClick treats that as a
     * missing operator.
     */
    public class OperatorAdapter extends ArrayAdapter<ImageItem> {
        public Context context;
        public int layoutId, selectedPosition = -1;
        public ArrayList<ImageItem> items;

        public OperatorAdapter(@NonNull Context context, int layoutId, ArrayList<ImageItem> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call instead of reusing convertView, so each row's
            // border and triangle come only from the selectedPosition check below.
            View view = inflater.inflate(layoutId, null);

            ImageView operatorImage = view.findViewById(R.id.operator_image);
            TextView name = view.findViewById(R.id.tvOperator);
            RelativeLayout background = view.findViewById(R.id.background_layout);
            LinearLayout triangle = view.findViewById(R.id.triangle_layout);

            ImageItem item = items.get(position);
            name.setText(item.title);
            AppUtils.loadAvatarImage(context, operatorImage, item.url);

            // Only the selected row gets the primary-colour border and a visible triangle. Every
            // other row is reset to the gray border with the triangle hidden.
            if (selectedPosition == position) {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping stores the index and redraws the whole grid, so the row that was
                    // highlighted before loses its border. Tapping the same row again keeps it
                    // selected.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean error) {
        // Error replies are ignored here, so a failed request shows no message.
        if (!error) {
            if (requestState.compareTo(loadState) == 0) {
                // A bare "1" reply gets the package-not-assigned info toast instead of a grid. Any
                // other reply is read as a JSON array of operators, each with operator_id,
                // operator_name and icon.
                if (!response.equals("1")) {
                    ArrayList<ImageItem> list = new ArrayList<>();

                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String id = object.getString("operator_id");
                            String name = object.getString("operator_name");
                            String url = object.getString("icon");
                            list.add(new ImageItem(id, name, url, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A new adapter replaces any earlier one, so selectedPosition starts again at
                    // -1.
                    OperatorAdapter adapter = new OperatorAdapter(DTHWrongRecharge.this, R.layout.operator_view_1, list);
                    operatorGrid.setAdapter(adapter);
                } else {
                    AppUtils.showToast(DTHWrongRecharge.this, UiStyles.INFO, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (requestState.compareTo(submitState) == 0) {
                // Only a reply equal to the string of ResponseCode.responseCode27 counts as
                // success and closes the screen. "3" gives the not-found warning, and any other
                // reply gives the generic failure toast, with the form left filled in.
                if (response.equals(ResponseCode.responseCode27.toString())) {
                    AppUtils.showToast(DTHWrongRecharge.this, UiStyles.SUCCESS, getResources().getString(R.string.submitted));
                    finish();
                } else if (response.equals("3")) {
                    AppUtils.showToast(DTHWrongRecharge.this, UiStyles.WARNING, getResources().getString(R.string.recharge_of_incorrect_number_not_found));
                } else {
                    AppUtils.showToast(DTHWrongRecharge.this, UiStyles.ERROR, getResources().getString(R.string.failed_to_submit));
                }
            }
        }
    }

    public void onSubmitClick(View view) {
        Boolean cancel = false;

        OperatorAdapter adapter = (OperatorAdapter) operatorGrid.getAdapter();

        // The checks form an else-if chain, so only the first failing rule is flagged. The order
        // is operator, incorrect number, correct number, then the two numbers must differ, then a
        // description is required. For example, the same number in both fields marks the
        // correct-number field, and the description is never checked.
        if (adapter == null || adapter.selectedPosition < 0) {
            cancel = true;
            AppUtils.showToast(DTHWrongRecharge.this, UiStyles.ERROR, getResources().getString(R.string.please_select_operator));
        } else if (FormUtils.textViewEquals(wrongNumber, "")) {
            cancel = true;
            wrongNumber.setError(getResources().getString(R.string.please_enter_wrong_number));
            wrongNumber.requestFocus();
        } else if (FormUtils.textViewEquals(rightNumber, "")) {
            cancel = true;
            rightNumber.setError(getResources().getString(R.string.please_enter_right_number));
            rightNumber.requestFocus();
        } else {
            String incorrectNumber = FormUtils.getTextViewString(wrongNumber);
            if (!incorrectNumber.equals(rightNumber.getText().toString().trim())) {
                if (FormUtils.textViewEquals(description, "")) {
                    cancel = true;
                    description.setError(getResources().getString(R.string.please_enter_description));
                    description.requestFocus();
                }
            } else {
                cancel = true;
                rightNumber.setError(getResources().getString(R.string.incorrect_and_correct_number_cannot_be_same));
                rightNumber.requestFocus();
            }
        }

        if (!cancel) {
            // Reached only when every check has passed, so the adapter is non-null and
            // selectedPosition points at a real row.
            ImageItem item = adapter.getItem(adapter.selectedPosition);

            HashMap<String, String> map = new HashMap<>();
            // The operator id goes through AppUtils.encrypt before sending. The three text fields
            // are added through FormUtils.putTextViewValue under the server's key names.
            map.put("operator_id", AppUtils.encrypt(item.id));
            FormUtils.putTextViewValue(wrongNumber, map, "incorrect_number");
            FormUtils.putTextViewValue(rightNumber, map, "correct_number");
            FormUtils.putTextViewValue(description, map, "description");

            // Set before sending so that the reply reaches the submit branch of onResponse.
            requestState = submitState;
            new ApiRequest(DTHWrongRecharge.this, DTHWrongRecharge.this, ApiEndpoints.submitWrongRecharge, map, DTHWrongRecharge.this, true).send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorGrid = findViewById(R.id.gvOperators);
        wrongNumber = findViewById(R.id.txtWrongNumber);
        rightNumber = findViewById(R.id.txtRightNumber);
        description = findViewById(R.id.txtDescription);
        submitButton = findViewById(R.id.btnSubmit);

        // The operator list is requested at once with an empty parameter map. The grid stays empty
        // until onResponse builds its adapter.
        requestState = loadState;
        new ApiRequest(DTHWrongRecharge.this, DTHWrongRecharge.this, ApiEndpoints.dthOperators, new HashMap<String, String>(), DTHWrongRecharge.this, true).send();

        ViewUtils.applyClickEffect(submitButton);
    }
}

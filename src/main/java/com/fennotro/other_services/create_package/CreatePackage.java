/*
 * Creates a package or renames an existing one by sending its name and a customer-type code to the
 * savePackage endpoint. onCreate builds the form and offers the customer types this session may
 * choose. When the launching intent carries both "Package" and "isEdit" extras, onCreate also
 * pre-fills the form and sets editMode. onAddClick validates the form and then calls
 * submitPackage, at once in edit mode and otherwise only after the user confirms in a dialog. The
 * reply comes back through onResponse, which on success returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.patil_recharge.R;

import app.common.ApiEndpoints;
import app.common.ApiRequest;
import app.common.AppUtils;
import app.common.Package;
import app.common.ResponseCode;
import app.common.ResponseListener;
import app.common.UiStyles;
import app.common.ViewUtils;

import app.ui.text.FormUtils;

import app.ui.dialog.ActionDialog;
import app.ui.dialog.ConfirmationDialog;
import app.ui.dialog.DialogButtonItem;
import app.ui.dialog.DialogButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatePackage extends AppCompatActivity implements ResponseListener {

    public TextInputEditText packageNameInput;
    public AutoCompleteTextView customerTypeInput;
    public Button addButton;
    public Package selectedPackage;
    /**
     * Set only from the "isEdit" extra in onCreate, in the same step that reads selectedPackage,
     * so whenever this is true submitPackage can read the package id.
     */
    public Boolean editMode = false;
    /**
     * Code sent as customer_type when the chosen text matches none of the known labels.
     */
    public final static int defaultCode = 0;

    /* Submit Create OR Edit Package */
    public final void submitPackage(){
        // Request body keyed by field name; the customer_type and package_id values pass through
        // AppUtils.encrypt before being stored.
        HashMap<String, String> details = new HashMap<>();
        FormUtils.putTextViewValue(packageNameInput, details, "package_name");
        String customerType = FormUtils.getAutoCompleteText(customerTypeInput);
        // Maps the displayed label back to its code by comparing with the string resources used to
        // fill the dropdown: Customer gives 6, Retailer 5, Distributor 4, and anything else
        // defaultCode (0). onCreate uses the same three codes in reverse to pre-select a label.
        int customerTypeValue = customerType.equals(getResources().getString(R.string.customer)) ? 6 : customerType.equals(getResources().getString(R.string.retailer)) ? 5 : customerType.equals(getResources().getString(R.string.distributor)) ? 4 : defaultCode;
        details.put("customer_type", AppUtils.encrypt(String.valueOf(customerTypeValue)));
        if (editMode){
            // Sent only when renaming, so the request identifies which package to update.
            details.put("package_id", AppUtils.encrypt(selectedPackage.packageId));
        }
        // The activity is passed as listener, so the reply arrives in onResponse.
        new ApiRequest(this, this, ApiEndpoints.savePackage, details, this, true).send();
    }

    /* User Interaction Button onAddClick */
    public void onAddClick(View view){
        Boolean validData = false;
        // Checks run in order and stop at the first failure: an empty name is flagged on the field
        // itself, while an empty customer type only raises a toast.
        if (FormUtils.editTextEquals(packageNameInput, "")) {
            packageNameInput.setError(getResources().getString(R.string.please_enter_package_name));
            packageNameInput.requestFocus();
        } else if (FormUtils.autoCompleteTextEquals(customerTypeInput, "")) {
            AppUtils.showToast(this, UiStyles.error, getResources().getString(R.string.please_select_customer_type));
        } else {
            validData = true;
        }

        if (validData) {
            // Renaming submits straight away; creating goes through the confirmation dialog below.
            if (editMode) {
                submitPackage();
            } else {
                /* Display Confirmation Dialog To Create Package */
                new ConfirmationDialog(
                        this,
                        getResources().getString(R.string.create_package),
                        getResources().getString(R.string.are_you_sure_you_want_to_create),
                        false,
                        new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new ActionDialog.DialogActionListener() {
                            @Override
                            public void onAction(DialogButtonItem dialogButton, int position) {
                                ((ActionDialog) dialogButton).dismiss();
                                // Submission happens only from the Yes button; No just dismisses
                                // and leaves the form as it was.
                                submitPackage();
                            }
                        }),
                        new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new ActionDialog.DialogActionListener() {
                            @Override
                            public void onAction(DialogButtonItem dialogButton, int position) {
                                ((ActionDialog) dialogButton).dismiss();
                            }
                        }),
                        -111,
                        null
                ).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package);

        /* Set Page Title And Enable Back Button */
        getSupportActionBar().setTitle(R.string.create_package);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageNameInput = findViewById(R.id.txtPackageName);
        customerTypeInput = findViewById(R.id.txtCustomerType);
        addButton = findViewById(R.id.btnAdd);

        // The name is upper-cased as typed and capped at 25 characters.
        packageNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(25)});
        List<String> customerTypes = new ArrayList<>();
        customerTypes.add(getResources().getString(R.string.customer));
        customerTypes.add(getResources().getString(R.string.retailer));
        // Distributor is offered only when the session's customer display id starts with "MD"; the
        // other two types are always listed.
        if (AppUtils.userSession.customerDisplayId.startsWith("MD"))
            customerTypes.add(getResources().getString(R.string.distributor));
        ArrayAdapter<String> customerTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, customerTypes) {
            @Override
            public Filter getFilter() {
                // This filter returns no results and its publishResults does nothing, so typed
                // text never narrows the adapter's list of customer types.
                return new Filter() {
                    @Override
                    public FilterResults performFiltering(CharSequence charSequence) {
                        return null;
                    }

                    @Override
                    public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                    }
                };
            }
        };
        customerTypeInput.setAdapter(customerTypeAdapter);

        /* Check For Package Id (e.g. Edit Package) */
        Intent intent = getIntent();
        // Both extras must be present, and a "Package" extra alone is ignored. If "isEdit" is
        // false, the form is still pre-filled but the screen stays in create mode.
        if (intent.hasExtra("Package") && intent.hasExtra("isEdit")) {
            selectedPackage = (Package) intent.getSerializableExtra("Package");
            editMode = intent.getBooleanExtra("isEdit", false);

            packageNameInput.setText(selectedPackage.packageName);
            // A customerType code other than 6, 5 or 4 leaves the customer type empty, which
            // onAddClick then rejects.
            if (selectedPackage.customerType.equals(String.valueOf(6)))
                customerTypeInput.setText(R.string.customer);
            else if (selectedPackage.customerType.equals(String.valueOf(5)))
                customerTypeInput.setText(R.string.retailer);
            else if (selectedPackage.customerType.equals(String.valueOf(4)))
                customerTypeInput.setText(R.string.distributor);

            if (editMode) {
                getSupportActionBar().setTitle(R.string.rename_package);
                addButton.setText(R.string.rename);
            }
        }

        ViewUtils.applyClickEffect(addButton);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The reply is compared as a string with ResponseCode values. Code 27 shows success and
        // closes the screen, 35 shows a failure toast and 75 a package-limit warning. Any other
        // reply leaves the screen open with no message.
        if (response.equals(ResponseCode.responseCode27.toString())) {
            AppUtils.showToast(this, UiStyles.success, editMode ? getResources().getString(R.string.package_renamed_successfully) : getResources().getString(R.string.package_created_successfully));
            // RESULT_OK goes to the activity that started this one for a result; the returned
            // intent carries no extras.
            setResult(RESULT_OK, new Intent(CreatePackage.this, Packages.class));
            finish();
        } else if (response.equals(ResponseCode.responseCode35.toString())) {
            AppUtils.showToast(this, UiStyles.error, editMode ? getResources().getString(R.string.failed_to_rename_package) : getResources().getString(R.string.failed_to_create_package));
        } else if (response.equals(ResponseCode.responseCode75.toString())) {
            AppUtils.showToast(this, UiStyles.warning, getResources().getString(R.string.package_limit_error));
        }
    }

    /* Set Onclick Listener On Back Button Of Header (Back Button) */
    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes this screen, just as the system Back key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

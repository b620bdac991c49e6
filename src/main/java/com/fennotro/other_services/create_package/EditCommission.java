/*
 * Edits one operator's entry of a package: the value passed on as commission or surcharge, whether
 * it is a percent or a flat amount, and its status. onCreate reads a PackageDetailModel from the
 * "PackageDetails" extra, shows the package's own commission and pre-selects the radio buttons
 * from the model. onOkClick validates the given value against that own commission, writes the
 * choices back into the same model and returns it to the caller with RESULT_OK. Both methods share
 * packageDetails, so onOkClick depends on onCreate having received that extra.
 */
package com.fennotro.other_services.create_package;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.patil_recharge.R;

import app.common.CommissionCategory;
import app.common.PackageDetailModel;
import app.common.ResponseCodes;
import app.common.StatusType;
import app.common.ViewUtils;

import java.math.BigDecimal;

public class EditCommission extends AppCompatActivity {

    public RadioButton commissionRadio, surchargeRadio, percentRadio, flatRadio, activeRadio, deactiveRadio;
    public TextInputEditText commissionInput, givenCommissionInput;
    public Button okButton;
    public TextInputLayout commissionLayout, givenCommissionLayout;

    /**
     * The model received in onCreate; onOkClick changes it in place before handing it back.
     */
    public PackageDetailModel packageDetails;

    /* User Interaction Button onOkClick */
    public void onOkClick(View view){
        Boolean validData = false;
        BigDecimal commission;
        // The package's own commission; a missing or unparsable commissionAmount counts as zero.
        try {
            commission = new BigDecimal(packageDetails.commissionAmount);
        } catch (Exception e) {
            commission = BigDecimal.ZERO;
        }
        BigDecimal givenCommission;
        try {
            // Blank or non-numeric input also becomes zero, so an empty field is checked below as
            // 0.
            givenCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
        } catch (Exception e) {
            givenCommission = BigDecimal.ZERO;
        }

        /* Check Given Commission Not Greater Than Commission And Given Surcharge Not Less Than Surcharge */
        String selCommissionCategory = "0";
        if (commissionRadio.isChecked())
            selCommissionCategory = CommissionCategory.commission.toString();
        else if (surchargeRadio.isChecked())
            selCommissionCategory = CommissionCategory.surcharge.toString();
        String selCommissionRate = "0";
        if (percentRadio.isChecked())
            selCommissionRate = ResponseCodes.percent.toString();
        else if (flatRadio.isChecked())
            selCommissionRate = ResponseCodes.flat.toString();
        // Limits apply only when the chosen category and rate type equal the package's own;
        // otherwise any value is accepted.
        if (packageDetails.selfCommissionSurcharge.equals(selCommissionCategory) && packageDetails.selfIsFlat.equals(selCommissionRate)){
            // compareTo ignores scale, so 2.50 against 2.5 gives 0 and passes. With an own
            // commission of 2.5, a given value of 3 gives 1 and is rejected, because a given
            // commission may not exceed the own one.
            if (selCommissionCategory.equals(CommissionCategory.commission.toString()) && givenCommission.compareTo(commission) == 1) {
                givenCommissionInput.setError(getResources().getString(R.string.commission_message));
                givenCommissionInput.requestFocus();
            } else if (selCommissionCategory.equals(CommissionCategory.surcharge.toString()) && givenCommission.compareTo(commission) == -1) {
                givenCommissionInput.setError(getResources().getString(R.string.surcharge_message));
                givenCommissionInput.requestFocus();
            } else {
                validData = true;
            }
        } else {
            validData = true;
        }

        /* Fill The Object Data From User Input */
        if (validData){
            try {
                // Parsed from the same field as the check above, with the same zero fallback.
                givenCommission = new BigDecimal(givenCommissionInput.getText().toString().trim());
            } catch (Exception e) {
                givenCommission = BigDecimal.ZERO;
            }
            // stripTrailingZeros followed by toPlainString keeps plain digits: "2.50" becomes
            // "2.5", "10.00" becomes "10" rather than "1E+1", and a blank field becomes "0".
            packageDetails.commissionValue = givenCommission.stripTrailingZeros().toPlainString();
            // Each radio group falls back to "0" when none of its buttons is checked, and that
            // value is stored in the model as it is.
            String commissionCategory = "0";
            if (commissionRadio.isChecked())
                commissionCategory = CommissionCategory.commission.toString();
            else if (surchargeRadio.isChecked())
                commissionCategory = CommissionCategory.surcharge.toString();
            packageDetails.commissionSurcharge = commissionCategory;
            String commissionRate = "0";
            if (percentRadio.isChecked())
                commissionRate = ResponseCodes.percent.toString();
            else if (flatRadio.isChecked())
                commissionRate = ResponseCodes.flat.toString();
            packageDetails.isFlat = commissionRate;
            String status = "0";
            if (activeRadio.isChecked())
                status = StatusType.active.toString();
            else if (deactiveRadio.isChecked())
                status = StatusType.inactive.toString();
            packageDetails.status = status;

            // The updated model travels back as the "PackageDetails" extra under RESULT_OK, and
            // finish returns to the screen that started this one.
            Intent intent = new Intent(EditCommission.this, EditPackageDetails.class);
            intent.putExtra("PackageDetails", packageDetails);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_commission);

        /* Set Page Title And Enable Back Button */
        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commissionLayout = findViewById(R.id.txtIpCommission);
        commissionInput = findViewById(R.id.txtCommission);
        givenCommissionInput = findViewById(R.id.txtGivenCommission);
        commissionRadio = findViewById(R.id.rbCommission);
        surchargeRadio = findViewById(R.id.rbSurcharge);
        percentRadio = findViewById(R.id.rbPercent);
        flatRadio = findViewById(R.id.rbFlat);
        activeRadio = findViewById(R.id.rbActive);
        deactiveRadio = findViewById(R.id.rbDeactive);
        okButton = findViewById(R.id.btnOk);
        givenCommissionLayout = findViewById(R.id.txtIpGivenCommission);

        /* Get Intent Data */
        Intent intent = getIntent();
        // Without this extra nothing is filled in and packageDetails stays null.
        if (intent.hasExtra("PackageDetails")) {
            packageDetails = (PackageDetailModel) intent.getSerializableExtra("PackageDetails");
            getSupportActionBar().setTitle(packageDetails.operatorName);

            // This label follows the model's selfCommissionSurcharge, while the given-value label
            // below follows commissionSurcharge; a value matching neither constant leaves the hint
            // unset.
            if (packageDetails.selfCommissionSurcharge.equals(CommissionCategory.commission.toString()))
                commissionLayout.setHint(getResources().getString(R.string.commission));
            else if (packageDetails.selfCommissionSurcharge.equals(CommissionCategory.surcharge.toString()))
                commissionLayout.setHint(getResources().getString(R.string.surcharge));
            // For example, a commissionAmount of "2.5" shows as "2.5 %" for a percent rate, or as
            // the rupee string followed by "2.5" for a flat rate; any other rate leaves the field
            // empty.
            String hintText = "";
            if (packageDetails.selfIsFlat.equals(ResponseCodes.percent.toString()))
                hintText = packageDetails.commissionAmount + " %";
            else if (packageDetails.selfIsFlat.equals(ResponseCodes.flat.toString()))
                hintText = getResources().getString(R.string.rupee) + " " + packageDetails.commissionAmount;
            // This field only displays the package commission, written with a % sign or a rupee
            // prefix. The comparison in onOkClick reads packageDetails.commissionAmount, not this text.
            commissionInput.setText(hintText);
            givenCommissionInput.setText(packageDetails.commissionValue);
            // Radio buttons are pre-checked from the model's current values, not its own ones; a
            // value matching neither option leaves that group unchecked, and onOkClick then stores
            // it as "0".
            if (packageDetails.commissionSurcharge.equals(CommissionCategory.commission.toString())) {
                commissionRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_commission));
            } else if (packageDetails.commissionSurcharge.equals(CommissionCategory.surcharge.toString())) {
                surchargeRadio.setChecked(true);
                givenCommissionLayout.setHint(getResources().getString(R.string.given_surcharge));
            }
            if (packageDetails.isFlat.equals(ResponseCodes.percent.toString()))
                percentRadio.setChecked(true);
            else if (packageDetails.isFlat.equals(ResponseCodes.flat.toString()))
                flatRadio.setChecked(true);
            if (packageDetails.status.equals(StatusType.active.toString()))
                activeRadio.setChecked(true);
            else if (packageDetails.status.equals(StatusType.inactive.toString()))
                deactiveRadio.setChecked(true);
        }

        ViewUtils.applyClickEffect(okButton);
    }

    /* Set Onclick Listener On Back Button Of Header (Back Button) */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}

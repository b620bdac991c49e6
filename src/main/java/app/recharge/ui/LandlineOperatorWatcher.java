/*
 * Reacts to edits of the landline operator field. After each change it clears the account number
 * and shows the account number layout only when the current operator id is in the activity's
 * operatorIds, hiding it otherwise.
 */
package app.recharge.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fennotro.recharge.Landline;

import app.ui.text.FormUtils;

public class LandlineOperatorWatcher implements TextWatcher {
	public final Landline landline;

	public LandlineOperatorWatcher(Landline landline) {
		this.landline = landline;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing first keeps a number typed for one operator from staying in the field after the
		// operator changes.
		landline.accountNumberInput.setText("");
		String operatorId = FormUtils.getTextViewString(landline.operatorIdView);
		if (landline.operatorIds.contains(operatorId)) {
			landline.accountNumberLayout.setVisibility(View.VISIBLE);
		} else {
			landline.accountNumberLayout.setVisibility(View.GONE);
		}
	}
}

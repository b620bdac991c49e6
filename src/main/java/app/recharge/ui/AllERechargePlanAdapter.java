/*
 * Shows billing units in two-line rows: the superclass fills the row's primary text view, then
 * getView writes the unit's name into the second text view, txt2.
 */
package app.recharge.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.ElectricityAllERecharge;

import java.util.List;

public class AllERechargePlanAdapter extends ArrayAdapter<ElectricityAllERecharge.BillingUnit> {
	public final ElectricityAllERecharge allERecharge;

	public AllERechargePlanAdapter(ElectricityAllERecharge allERecharge, Context applicationContext, int simple_list_item_2, int id, List<ElectricityAllERecharge.BillingUnit> billingUnits) {
		super(applicationContext, simple_list_item_2, id, billingUnits);
		this.allERecharge = allERecharge;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView text = view.findViewById(R.id.txt2);
		// The unit name comes from whatever adapter is set on the activity's billingUnitInput, not
		// from this adapter's own list, so both must hold the same units in the same order or a
		// row shows another unit's name.
		text.setText(((ElectricityAllERecharge.BillingUnit) allERecharge.billingUnitInput.getAdapter().getItem(position)).unitName);
		return view;
	}
}

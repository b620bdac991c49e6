/*
 * Adapter for electricity billing units that lets the superclass build each two-line row, then
 * puts the unit's name into the second text view, txt2.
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
import com.fennotro.recharge.Electricity;

import java.util.List;

public class ElectricityPlanAdapter extends ArrayAdapter<Electricity.BillingUnit> {
	public final Electricity electricity;

	public ElectricityPlanAdapter(Electricity electricity, Context applicationContext, int simple_list_item_2, int id, List<Electricity.BillingUnit> billingUnits) {
		super(applicationContext, simple_list_item_2, id, billingUnits);
		this.electricity = electricity;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView text = view.findViewById(R.id.txt2);
		// The name is read through the activity's billingUnitInput adapter at the same position,
		// so that adapter must list the same units in the same order as this one.
		text.setText(((Electricity.BillingUnit) electricity.billingUnitInput.getAdapter().getItem(position)).name);
		return view;
	}
}

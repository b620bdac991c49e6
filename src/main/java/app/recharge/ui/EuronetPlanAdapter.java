/*
 * Adapter for billing units on this screen: the superclass fills each two-line row, and getView
 * then writes the unit's billingUnitName into the second text view, txt2.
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
import com.fennotro.recharge.ElectricityEuronet;

import java.util.List;

public class EuronetPlanAdapter extends ArrayAdapter<ElectricityEuronet.BillingUnit> {
	public final ElectricityEuronet euronet;

	public EuronetPlanAdapter(ElectricityEuronet euronet, Context applicationContext, int simple_list_item_2, int id, List<ElectricityEuronet.BillingUnit> billingUnits) {
		super(applicationContext, simple_list_item_2, id, billingUnits);
		this.euronet = euronet;
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView text = view.findViewById(R.id.txt2);
		// The item is fetched from the adapter currently set on the activity's billingUnitInput,
		// not from this adapter's list, so the two lists must match position for position.
		text.setText(((ElectricityEuronet.BillingUnit) euronet.billingUnitInput.getAdapter().getItem(position)).billingUnitName);
		return view;
	}
}

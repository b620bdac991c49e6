/*
 * Shows a flat list of mobile plans in a ListView, where a tap returns the chosen plan's amount to
 * the calling activity. onCreateView reads the plan list from the "plansList" argument, binds it
 * through the inner MobilePlanAdapter, and attaches an empty view for a list with no items. The
 * adapter builds every row itself and gives each row a click handler that puts the amount in the
 * "Amount" extra, sets RESULT_OK and finishes the host activity.
 */
package app.recharge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobileActivity;

import app.common.MobilePlan;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.util.ArrayList;

public class MobilePlansFragment extends Fragment {

	public ListView planListView;
	public ArrayList<MobilePlan> planList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Missing arguments throw here, and a null list reaches the adapter constructor, which is
		// declared @NonNull.
		planList = (ArrayList<MobilePlan>) getArguments().getSerializable("plansList");
		View view = inflater.inflate(R.layout.fragment_mobile_plans, container, false);
		planListView = view.findViewById(R.id.lvPlans);

		MobilePlanAdapter adapter = new MobilePlanAdapter(requireContext(), R.layout.plan_view_1, planList);
		planListView.setAdapter(adapter);

		// The empty view is added to this fragment's layout beside the list, and it takes the
		// list's layout parameters so it sits in the same place.
		View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
		((ViewGroup) planListView.getParent()).addView(emptyView, planListView.getLayoutParams());
		// The empty view is shown in place of the list whenever the adapter reports no items.
		planListView.setEmptyView(emptyView);

		return view;
	}

	/**
	 * Keeps its own references to the context, plan list and layout id so that getView can bind
	 * all three text fields of a row, instead of relying on ArrayAdapter's single-text binding.
	 */
	public class MobilePlanAdapter extends ArrayAdapter<MobilePlan> {
		public Context context;
		public ArrayList<MobilePlan> plans;
		public int layoutId;
		public MobilePlanAdapter(@NonNull Context context, int resource, @NonNull ArrayList<MobilePlan> objects) {
			super(context, resource, objects);

			this.context = context;
			this.plans = objects;
			this.layoutId = resource;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The passed-in view is not reused: each call inflates a new row with a null parent
			// and attaches a new click listener to it.
			View listItem = LayoutInflater.from(context).inflate(layoutId, null);
			TextView amount = listItem.findViewById(R.id.tvPlanAmount);
			TextView description = listItem.findViewById(R.id.tvDescription);
			TextView validity = listItem.findViewById(R.id.tvValidity);

			MobilePlan plan = plans.get(position);
			description.setText(plan.description);
			amount.setText(plan.amount);
			// The validity is shown with a fixed "Validity: " prefix, so plan validity "28 days"
			// appears as "Validity: 28 days".
			validity.setText("Validity: "+plan.validity);

			listItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, MobileActivity.class);
					FormUtils.putTextViewExtra(amount, intent, "Amount");
					// requireActivity is reachable because the adapter is an inner class of the
					// fragment; a tap arriving after the fragment is detached throws an
					// IllegalStateException.
					requireActivity().setResult(Activity.RESULT_OK, intent);
					requireActivity().finish();
				}
			});

			ViewUtils.applyClickEffect(listItem);

			return listItem;
		}
	}

}

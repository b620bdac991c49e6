/*
 * Shows mobile plans grouped by category in one layout built by hand rather than through an
 * adapter. onCreateView reads the category list from the "plansList" argument. For each category
 * it inflates a heading block and fills it with one row per plan. Tapping a row returns that
 * plan's amount to the calling activity as the "Amount" extra with RESULT_OK and finishes the host
 * activity.
 */
package app.recharge.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennotro.patil_recharge.R;
import com.fennotro.recharge.MobileActivity;

import app.common.MobilePlan;
import app.common.PlanCategory2;
import app.common.ViewUtils;
import app.ui.text.FormUtils;

import java.util.ArrayList;

public class MobilePlanCategoriesFragment extends Fragment {

	public ArrayList<PlanCategory2> planCategories;
	public LinearLayout plansLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The arguments must hold an ArrayList of PlanCategory2 under "plansList"; missing
		// arguments throw here, and a null list throws at the loop's size call.
		planCategories = (ArrayList<PlanCategory2>) getArguments().getSerializable("plansList");
		View view = inflater.inflate(R.layout.fragment_mobile_plans1, container, false);
		plansLayout = view.findViewById(R.id.plansLayout);

		// The layout is freshly inflated, so this removal only clears any children declared in the
		// layout file before the category blocks are added.
		plansLayout.removeAllViews();

		for(int i=0; i<planCategories.size(); i++) {

			final PlanCategory2 category = planCategories.get(i);
			// Heading blocks and plan rows are inflated with a null parent, so the XML root's
			// layout parameters are not applied, and addView gives them default parameters.
			View headingView = getLayoutInflater().inflate(R.layout.plan_heading_view, null);
			TextView heading = headingView.findViewById(R.id.tvHeading);
			LinearLayout planView = headingView.findViewById(R.id.planView);

			heading.setText(category.title);

			planView.removeAllViews();

			for (int j=0; j<category.plans.size(); j++) {
				final MobilePlan plan = category.plans.get(j);
				View planviewitem = getLayoutInflater().inflate(R.layout.plan_view_1, null);
				TextView amount = planviewitem.findViewById(R.id.tvPlanAmount);
				TextView description = planviewitem.findViewById(R.id.tvDescription);
				TextView validity = planviewitem.findViewById(R.id.tvValidity);

				description.setText(plan.description);
				amount.setText(plan.amount);
				validity.setText("Validity: "+plan.validity);

				planviewitem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// MobileActivity is named as the component, but the intent is only handed
						// back as result data to whichever activity started this one.
						Intent intent = new Intent(requireContext(), MobileActivity.class);
						// The extra is read from the row's amount TextView, which holds
						// plan.amount, so the returned value is the amount shown in that row.
						FormUtils.putTextViewExtra(amount, intent, "Amount");
						requireActivity().setResult(Activity.RESULT_OK, intent);
						requireActivity().finish();
					}
				});

				// The click effect is applied after the listener is set and before the row is
				// added to its category block.
				ViewUtils.applyClickEffect(planviewitem);
				planView.addView(planviewitem);
			}

			plansLayout.addView(headingView);

		}

		return view;
	}

}

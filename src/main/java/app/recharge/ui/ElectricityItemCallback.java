package app.recharge.ui;

import com.fennotro.recharge.Electricity;

import d.r.a.c_2;

/**
 * Item callback for the Electricity screen; it keeps no reference to the activity.
 */
public class ElectricityItemCallback implements c_2.a_2 {
	public ElectricityItemCallback(Electricity electricity) {
	}

	@Override
	public void a(d.r.a.f.a_2 dialog, int i) {
		((c_2) dialog).a();
	}
}

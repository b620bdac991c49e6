package app.recharge.ui;

import com.fennotro.recharge.ElectricityAllERecharge;

import d.r.a.c_2;

/**
 * Item callback for ElectricityAllERecharge; it keeps no reference to the activity.
 */
public class AllERechargeItemCallback implements c_2.a_2 {
	public AllERechargeItemCallback(ElectricityAllERecharge allERecharge) {
	}

	@Override
	public void a(d.r.a.f.a_2 dialog, int i) {
		((c_2) dialog).a();
	}
}

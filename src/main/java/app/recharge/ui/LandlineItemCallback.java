package app.recharge.ui;

import com.fennotro.recharge.ElectricityAllERecharge;

import d.r.a.c_2;

/**
 * Item callback that takes an ElectricityAllERecharge and ignores it.
 */
public class LandlineItemCallback implements c_2.a_2 {
	public LandlineItemCallback(ElectricityAllERecharge allERecharge) {
	}

	@Override
	public void a(d.r.a.f.a_2 dialog, int i) {
		((c_2) dialog).a();
	}
}

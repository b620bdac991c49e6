package app.recharge.ui;

import com.fennotro.recharge.ElectricityEuronet;

import d.r.a.c_2;

/**
 * Same behaviour as ElectricityResultHandler: casts the item to c_2 and calls a(); the activity is
 * not kept.
 */
public class ElectricityResultHandlerAlt implements c_2.a_2 {
    public ElectricityResultHandlerAlt(ElectricityEuronet activity) {
    }

    @Override
    public void a(d.r.a.f.a_2 i, int o) {
        c_2 h = (c_2) i;
        h.a();
    }
}

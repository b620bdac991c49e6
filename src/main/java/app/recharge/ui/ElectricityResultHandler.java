package app.recharge.ui;

import com.fennotro.recharge.ElectricityEuronet;

import d.r.a.c_2;

/**
 * Ignores the activity it is given; each callback just casts the item to c_2 and calls a() on it.
 */
public class ElectricityResultHandler implements c_2.a_2 {
    public ElectricityResultHandler(ElectricityEuronet activity) {
    }

    @Override
    public void a(d.r.a.f.a_2 i, int o) {
        c_2 h = (c_2) i;
        h.a();
    }
}

/*
 * Pairs a name with a list of plans. It is Serializable so it can be passed in an intent or
 * bundle.
 */
package app.recharge.ui.adis;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanGroup implements Serializable {
    public String name;
    public ArrayList<Plan> plans;

    public PlanGroup(String name, ArrayList<Plan> plans) {
        this.name = name;
        this.plans = plans;
    }
}

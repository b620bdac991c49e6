package app.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of plans inside a plan category, shown as one heading with its plan rows.
 */
public class PlanCategory2 implements Serializable {
    public String title;
    public ArrayList<MobilePlan> plans;

    /**
     * The plans list is kept as given, not copied.
     */
    public PlanCategory2(String title, ArrayList<MobilePlan> plans) {
        this.title = title;
        this.plans = plans;
    }
}

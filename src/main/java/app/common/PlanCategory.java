package app.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tab of the plan browser. A category holds its plans directly, or, when hasHeadings is true,
 * a list of titled groups (headings) that hold the plans.
 */
public class PlanCategory implements Serializable {
    public String name;
    public ArrayList<MobilePlan> plans;
    public boolean hasHeadings;
    /**
     * Created here so the constructor can copy into it.
     */
    public ArrayList<PlanCategory2> headings = new ArrayList<>();

    public PlanCategory(String name, ArrayList<MobilePlan> plans, boolean hasHeadings, ArrayList<? extends PlanCategory2> headings) {
        this.name = name;
        this.plans = plans;
        this.hasHeadings = hasHeadings;
        // Copies the headings, so a list of PlanHeading can be passed. Later changes to the
        // caller's list are not seen. Headings must not be null.
        this.headings.addAll(headings);
    }
}

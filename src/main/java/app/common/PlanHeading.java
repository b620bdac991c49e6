package app.common;

import java.util.ArrayList;

/**
 * A heading of the detailed plan list and the plans under it.
 */
public class PlanHeading extends PlanCategory2 {

    /**
     * Adds nothing to PlanCategory2 and only names the heading type.
     */
    public PlanHeading(String title, ArrayList<MobilePlan> plans) {
        super(title, plans);
    }
}

package app.common;

import java.io.Serializable;

/**
 * A commission package of the distributor, for one customer type (4, 5 or 6).
 */
public class Package implements Serializable {
    public String packageId;
    public String packageName;
    public String customerType;

    /**
     * customerType is text such as "4" and is compared as a string.
     */
    public Package(String packageId, String packageName, String customerType) {
        this.packageId = packageId;
        this.packageName = packageName;
        this.customerType = customerType;
    }
}

package app.common;

/**
 * The extra field an electricity board asks for besides the consumer number, as the operator
 * list of the server names it; compared with toString(). NONE: no extra field.
 */
public class ElectricityParameter {
    /**
     * "0" means only the consumer number is asked for, and "3" adds a billing unit field.
     */
    public static final Integer NONE = 0;
    public static final Integer SUBDIVISION = 1;
    public static final Integer CYCLE_NUMBER = 2;
    public static final Integer BILLING_UNIT = 3;
    public static final Integer ACCOUNT_NUMBER = 4;
    public static final Integer CITY = 5;
}

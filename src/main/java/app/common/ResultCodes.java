/*
 * Integer result codes: 1 for success, 0 for failure.
 */
package app.common;

public class ResultCodes {
    public static final Integer SUCCESS_CODE = 1;
    public static final Integer FAILURE_CODE = 0;
}

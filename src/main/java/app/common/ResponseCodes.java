package app.common;

/**
 * Boxed constants; compare them with equals.
 */
public class ResponseCodes {
    public static final Integer ONE = 1;
    public static final Integer TWO = 2;

    // Commission and promocode value types: a flat amount or a percentage.
    public static final Integer FLAT = ONE, PERCENT = TWO, flat = FLAT, percent = PERCENT;
}

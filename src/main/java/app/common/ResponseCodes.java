package app.common;

/**
 * Boxed constants; compare them with equals.
 */
public class ResponseCodes {
    public static final Integer ONE = 1;
    public static final Integer TWO = 2;
}

/*
 * Boxed Integer constants holding the values one, two and three.
 */
package app.common;

public class NumberConstants {
    public static final Integer valueOne = 1;
    public static final Integer valueTwo = 2;
    public static final Integer valueThree = 3;
}

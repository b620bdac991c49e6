/*
 * Holds one shared array of four fixed integer attribute values.
 */
package res.attrs;

public final class ThemeAttrs {
    public static final int[] attrs = {2130968841, 2130968842, 2130968843, 2130968844};
}

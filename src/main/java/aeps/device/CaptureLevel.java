/*
 * Three boxed Integer constants, 1 to 3, naming capture levels.
 */
package aeps.device;

public class CaptureLevel {
    public static final Integer LEVEL_ONE = 1;
    public static final Integer LEVEL_TWO = 2;
    public static final Integer LEVEL_THREE = 3;
}

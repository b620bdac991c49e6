package app.common;

/**
 * Mode constants, values one to three.
 */
public class ModeConstants {
    public static final Integer mode1 = 1, mode2 = 2, mode3 = 3;
}

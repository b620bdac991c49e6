package app.common;

/**
 * Choice constants with values one and two.
 */
public class ChoiceConstants {
    public static final Integer choice1 = 1, choice2 = 2;
}

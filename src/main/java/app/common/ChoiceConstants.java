package app.common;

/**
 * Choice constants with values one and two.
 */
public class ChoiceConstants {
    public static final Integer choice1 = 1, choice2 = 2;
    /**
     * Bank account types: saving is choice1, current is choice2.
     */
    public static final Integer savingAccount = choice1, currentAccount = choice2;
}

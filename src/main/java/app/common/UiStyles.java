package app.common;

/**
 * Toast styles passed as the second argument of AppUtils.showToast; the same values as
 * MessageType, under the names the screens use.
 */
public class UiStyles {

    public static final Integer DEFAULT = MessageType.DEFAULT;
    public static final Integer SUCCESS = MessageType.SUCCESS;
    public static final Integer ERROR = MessageType.ERROR;
    public static final Integer WARNING = MessageType.WARNING;
    public static final Integer INFO = MessageType.INFO;
    /**
     * ALERT has no style of its own and shows as a warning.
     */
    public static final Integer ALERT = MessageType.WARNING;

    /**
     * These and the lower-case names are aliases. Every name here maps to one of the five
     * MessageType values.
     */
    public static final Integer TOAST = DEFAULT;
    public static final Integer TOAST_SUCCESS = SUCCESS;
    public static final Integer TOAST_ERROR = ERROR;
    public static final Integer ERROR_TOAST = ERROR;

    public static final Integer success = SUCCESS;
    public static final Integer error = ERROR;
    public static final Integer errorStyle = ERROR;
    public static final Integer failure = ERROR;
    public static final Integer warning = WARNING;
}

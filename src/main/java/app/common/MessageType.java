package app.common;

/**
 * Kinds of message passed as the second argument of AppUtils.showToast. The lower-case names and
 * the other spellings are aliases of the same values.
 */
public class MessageType {

    /**
     * Values run from 0 to 4. Each alias holds the same Integer object, so FAILURE == ERROR and
     * equals both hold.
     */
    public static final Integer DEFAULT = 0;
    public static final Integer SUCCESS = 1;
    public static final Integer ERROR = 2;
    public static final Integer WARNING = 3;
    public static final Integer INFO = 4;

    public static final Integer FAILURE = ERROR;
    public static final Integer ALERT = WARNING;
    public static final Integer NOTICE = INFO;

    public static final Integer success = SUCCESS;
    public static final Integer error = ERROR;
    public static final Integer failure = ERROR;
    public static final Integer warning = WARNING;
    public static final Integer info = INFO;
}

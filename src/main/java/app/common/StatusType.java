package app.common;

/**
 * Active state of a package or slab as the server sends it; compared with toString(). The
 * lower-case names are aliases of the same values.
 */
public class StatusType {
    /**
     * Compared as text, so the server must send exactly "0" or "1".
     */
    public static final Integer INACTIVE = 0;
    public static final Integer ACTIVE = 1;

    public static final Integer active = ACTIVE, inactive = INACTIVE;
}

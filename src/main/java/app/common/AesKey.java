/*
 * Holds a key string and offers two static helpers: a length check that accepts strings of 16, 24
 * or 32 characters, and a byte-to-hex encoder.
 */
package app.common;

public class AesKey {
    public String value;

    /**
     * Only value is kept; method and path are not stored.
     */
    public AesKey(String method, String value, String path) {
        this.value = value;
    }

    public static boolean isValidKeyLength(String value) {
        int len = value.length();
        return len == 16 || len == 24 || len == 32;
    }

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static String toHex(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int i = 0;
        for(byte b : bytes) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes 255, encodes as "FF" and
            // never indexes past the table.
            int b2 = b & 0xFF;
            buf[i++] = HEX_DIGITS[b2 >>> 4];
            buf[i++] = HEX_DIGITS[b2 & 0x0F];
        }
        return new String(buf);
    }

    @Override
    public String toString() {
        return value;
    }

}

/*
 * A labelled value with a code, type and extra, plus a static check for whether a list already
 * holds a matching entry. containsRecipient scans the whole list, comparing the given type with
 * each code and the given label with each trimmed label. toString returns the label.
 */
package app.common;

import java.util.ArrayList;

public class Recipient {
    public String code;
    public String label;
    public String value;
    public String type;
    public String extra;

    public static Boolean containsRecipient(String type, String label, ArrayList<Recipient> recipients) {
        Boolean contains = false;

        for(int i = 0; i<recipients.size(); i++){
            Recipient recipient = recipients.get(i);
            // Only the stored label is trimmed, so a passed label with surrounding spaces never
            // matches. The type argument is compared with code, not with the type field.
            if(recipient.label.trim().equals(label) && recipient.code.equals(type)) {
                contains = true;
            }
        }

        return contains;
    }

    public Recipient(String code, String label, String value, String type, String extra) {
        this.code = code;
        this.label = label;
        this.value = value;
        this.type = type;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return label;
    }
}

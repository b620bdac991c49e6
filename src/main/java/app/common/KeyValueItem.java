/*
 * Serializable value and label pair; the constructor's Integer key is not stored.
 */
package app.common;

import java.io.Serializable;

public class KeyValueItem implements Serializable {
    public String value;
    public String label;

    public KeyValueItem(Integer key, String value, String label){
        this.label = label;
        this.value = value;
    }
}

/*
 * Serializable pair of a string key and a Boolean value.
 */
package app.common;

import java.io.Serializable;
import java.util.ArrayList;

public class FlagEntry implements Serializable {
    public String key;
    public Boolean value;

    public FlagEntry(String key, Boolean value){
        this.key = key;
        this.value = value;
    }
    /**
     * Returns the value of the first entry whose key equals the given one, or false when none
     * does; a stored null value comes back as null.
     */
    public static Boolean findFlag(String key, ArrayList<FlagEntry> list) {
        Boolean flag = false;
        for(FlagEntry entry : list) {
            if(entry.key.equals(key)) {
                flag = entry.value;
                break;
            }
        }
        return flag;
    }
}

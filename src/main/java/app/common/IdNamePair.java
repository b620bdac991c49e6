/*
 * Pairs an id with a name; toString gives only the name.
 */
package app.common;

import java.util.ArrayList;

public class IdNamePair {
    public String id, name;

    /**
     * Only the stored name is trimmed, so a stored " North" matches a "North" query but a stored
     * "North" does not match " North". Ids must match exactly.
     */
    public static Boolean containsPair(String id, String name, ArrayList<IdNamePair> list) {
        Boolean flag = false;
        for(int i = 0; i < list.size(); i++) {
            IdNamePair entry = list.get(i);
            if(entry.name.trim().equals(name) && entry.id.equals(id)) {
                flag = true;
            }
        }
        return flag;
    }

    public IdNamePair(String id, String name){
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}

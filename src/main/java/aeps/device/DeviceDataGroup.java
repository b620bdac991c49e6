/*
 * Serializable pairing of a label with the list of DeviceInfoItem entries passed in, stored as the
 * same list reference.
 */
package aeps.device;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceDataGroup implements Serializable {

    public String label;
    public ArrayList<DeviceInfoItem> items;

    public DeviceDataGroup(String label, ArrayList<DeviceInfoItem> items) {
        this.label = label;
        this.items = items;
    }

}

/*
 * A category name with its channels. The plan fragment builds these and appends to the list in
 * place. Being Serializable lets them go in an intent extra.
 */
package app.recharge.ui.adis;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelGroup implements Serializable {
    public String name;
    public ArrayList<Channel> channels;

    public ChannelGroup(String name, ArrayList<Channel> channels) {
        this.name = name;
        this.channels = channels;
    }
}

/*
 * Serializable holder for a channel's display name and logo URL, so lists of channels can travel
 * in intents and fragment arguments.
 */
package app.recharge.ui.adis;

import java.io.Serializable;

public class Channel implements Serializable {
    public String name, logoUrl;

    public Channel(String name, String logoUrl) {
        this.name = name;
        this.logoUrl = logoUrl;
    }
}

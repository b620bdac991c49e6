/*
 * Serializable DTH plan record. The amount stays a string and is parsed only when shown, and
 * packageId is what the channel request sends. Among the constructor arguments, description comes
 * before language.
 */
package app.recharge.ui.adis;

import java.io.Serializable;

public class Plan implements Serializable {
    public String name, amount, language, description, packageId;

    public Plan(String name, String amount, String temp, String temp2, String temp3, String description, String language, String packageId) {
        this.name = name;
        this.amount = amount;
        this.description = description;
        this.language = language;
        this.packageId = packageId;
    }
}

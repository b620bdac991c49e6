/*
 * Serializable beneficiary record; the constructor accepts a status argument but keeps only id,
 * name, mobile, account, bank and ifsc.
 */
package remitter;

import java.io.Serializable;

public class Beneficiary implements Serializable {
    public String id;
    public String name;
    public String mobile;
    public String account;
    public String bank;
    public String ifsc;

    public Beneficiary(String id, String name, String mobile, String account, String bank, String status, String ifsc) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.account = account;
        this.bank = bank;
        this.ifsc = ifsc;
    }
}

/*
 * Serializable value record for one transaction: an id, amount, commission and balance as
 * BigDecimal, plus status, type and an optional remark.
 */
package app.common;

import java.io.Serializable;
import java.math.BigDecimal;

public class TransactionRecord implements Serializable {
    public String id;
    public BigDecimal amount;
    public BigDecimal commission;
    public BigDecimal balance;
    public String status;
    public String type;
    public String remark;

    /**
     * Six-argument form for records without a remark; remark is set to null explicitly.
     */
    public TransactionRecord(String id, BigDecimal amount, BigDecimal commission, BigDecimal balance, String status, String type) {
        this.id = id;
        this.amount = amount;
        this.commission = commission;
        this.balance = balance;
        this.status = status;
        this.type = type;
        this.remark = null;
    }

    /**
     * Seven-argument form that also stores a remark, which may itself be null.
     */
    public TransactionRecord(String id, BigDecimal amount, BigDecimal commission, BigDecimal balance, String status, String type, String remark) {
        this.id = id;
        this.amount = amount;
        this.commission = commission;
        this.balance = balance;
        this.status = status;
        this.type = type;
        this.remark = remark;
    }
}

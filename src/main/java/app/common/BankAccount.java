/*
 * Carries one saved bank account as nine public string fields set straight from the constructor,
 * with no checks or defaults.
 */
package app.common;

import java.io.Serializable;

/**
 * A bank account saved for the customer; passed to AddBank for editing through Serializable.
 */
public class BankAccount implements Serializable {
    public String id;
    public String accountHolderName;
    public String bankId;
    public String bankName;
    public String accountType;
    public String accountNumber;
    public String ifscCode;
    public String branch;
    public String mobileNumber;

    /**
     * Arguments are stored in parameter order, so callers pass id first and mobile number last;
     * nulls are kept as given.
     */
    public BankAccount(String id, String accountHolderName, String bankId, String bankName, String accountType, String accountNumber, String ifscCode, String branch, String mobileNumber) {
        this.id = id;
        this.accountHolderName = accountHolderName;
        this.bankId = bankId;
        this.bankName = bankName;
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.ifscCode = ifscCode;
        this.branch = branch;
        this.mobileNumber = mobileNumber;
    }
}

/*
 * Holds one history row as the server sends it, with every field a string. TransactionListAdapter
 * reads it to fill a row and passes it whole as the "Transaction" extra of the details screen.
 */
package app.common;

import java.io.Serializable;

/**
 * One recharge or bill payment of the transaction history, passed to the details screen through
 * Serializable.
 */
public class TransactionItem implements Serializable {
    public String operatorID;
    public String operatorName;
    public String number;
    /**
     * A RechargeStatus code as text, such as "1" for success; the adapter compares it with those
     * codes.
     */
    public String status;
    public String amount;
    /**
     * Shown as the row's reference number.
     */
    public String transactionID;
    public String date;
    public String operatorReference;
    public String circleID;
    public String circleName;
    public String service;
    public String apiMessage;
    public String icon;
    /**
     * Empty for RechargeTransaction rows; the adapter hides the line when it is null or empty.
     */
    public String customerName;

    public TransactionItem(String operatorID, String operatorName, String number, String status, String amount, String transactionID,
                           String date, String operatorReference, String circleID, String circleName, String service,
                           String apiMessage, String icon, String customerName) {
        this.operatorID = operatorID;
        this.operatorName = operatorName;
        this.number = number;
        this.status = status;
        this.amount = amount;
        this.transactionID = transactionID;
        this.date = date;
        this.operatorReference = operatorReference;
        this.circleID = circleID;
        this.circleName = circleName;
        this.service = service;
        this.apiMessage = apiMessage;
        this.icon = icon;
        this.customerName = customerName;
    }
}

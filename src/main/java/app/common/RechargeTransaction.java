package app.common;

/**
 * A recharge of a downline member; the member report carries no customer name.
 */
public class RechargeTransaction extends TransactionItem {

    public RechargeTransaction(String operatorID, String operatorName, String number, String status, String amount, String transactionID,
                               String date, String operatorReference, String circleID, String circleName, String service,
                               String apiMessage, String icon) {
        // The empty customer name makes TransactionListAdapter hide the customer line for these
        // rows.
        super(operatorID, operatorName, number, status, amount, transactionID, date, operatorReference, circleID, circleName,
                service, apiMessage, icon, "");
    }
}

package app.common;

/**
 * Receives the member's service flags: credit, debit, create package, edit package, OTP for
 * SP/SPP transfers and OTP for internal payments.
 */
public interface ServiceFlagsListener {
    /**
     * ServiceFlagsRequest always passes all six flags, never null, in this order.
     */
    void setServiceFlags(Boolean isCredit, Boolean isDebit, Boolean isCreatePackage, Boolean isEditPackage, Boolean isSpSppOtpEnable, Boolean isIntPymtOtpEnable);
}

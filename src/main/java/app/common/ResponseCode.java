package app.common;

/**
 * Response code constants. Many names are aliases chained to earlier constants, so several share
 * one value.
 */
public class ResponseCode {
    /**
     * Only seven distinct values occur here: 0, 1, 2, 3, 4, 5, and 6 through 8 plus 12 to 16 for
     * the first few names. For example responseCode6, responseCode17 and responseCode85 all
     * resolve back to 1 or 2 by following the chain. Changing an early constant changes every
     * alias that points to it.
     */
    public static final Integer responseCode1 = 1, responseCode2 = 2, responseCode3 = 3, responseCode4 = 4, responseCode5 = 5, responseCode6 = responseCode1, responseCode7 = 6, responseCode8 = 7, responseCode9 = 8, responseCode10 = 12, responseCode11 = 13, responseCode12 = 14, responseCode13 = 15, responseCode14 = 16, responseCode15 = responseCode2, responseCode16 = 0, responseCode17 = responseCode6, responseCode18 = responseCode16, responseCode19 = responseCode3, responseCode20 = responseCode15, responseCode21 = responseCode17, responseCode22 = responseCode21, responseCode23 = responseCode20, responseCode24 = responseCode22, responseCode25 = responseCode23, responseCode26 = responseCode19, responseCode27 = responseCode24, responseCode28 = responseCode27, responseCode29 = responseCode25, responseCode30 = responseCode26, responseCode31 = responseCode4, responseCode32 = responseCode29, responseCode33 = responseCode30, responseCode34 = responseCode28, responseCode35 = responseCode32, responseCode36 = responseCode34, responseCode37 = responseCode35, responseCode38 = responseCode33, responseCode39 = responseCode37, responseCode40 = responseCode36, responseCode41 = responseCode18, responseCode42 = responseCode38, responseCode43 = responseCode40, responseCode44 = responseCode39, responseCode45 = responseCode43, responseCode46 = responseCode45, responseCode47 = responseCode46, responseCode48 = responseCode44, responseCode49 = responseCode47, responseCode50 = responseCode48, responseCode51 = responseCode42, responseCode52 = responseCode49, responseCode53 = responseCode50, responseCode54 = responseCode51, responseCode55 = responseCode52, responseCode56 = responseCode53, responseCode57 = responseCode54, responseCode58 = responseCode55, responseCode59 = responseCode56, responseCode60 = responseCode58, responseCode61 = responseCode59, responseCode62 = responseCode60, responseCode63 = responseCode61, responseCode64 = responseCode62, responseCode65 = responseCode63, responseCode66 = responseCode64, responseCode67 = responseCode65, responseCode68 = responseCode66, responseCode69 = responseCode67, responseCode70 = responseCode57, responseCode71 = responseCode70, responseCode72 = responseCode31, responseCode73 = responseCode5, responseCode74 = responseCode71, responseCode75 = responseCode72, responseCode76 = responseCode73, responseCode77 = responseCode7, responseCode78 = responseCode68, responseCode79 = responseCode69, responseCode80 = responseCode78, responseCode81 = responseCode79, responseCode82 = responseCode74, responseCode83 = responseCode75, responseCode84 = responseCode80, responseCode85 = responseCode82;
    /**
     * These are the codes ApiRequest compares against the decrypted response text, matched as the
     * decimal string, such as "-10".
     */
    public static final Integer invalidRequestCode = 10, serverErrorCode = 9, pinRequiredCode = -10, invalidPasswordCode = -11, deactivatedCode = -12, invalidRequestAltCode = -14, ledgerErrorCode1 = -9, ledgerErrorCode2 = -8, ledgerErrorCode3 = -7;

    /**
     * Aliases of the control codes above, under the names the member update uses.
     */
    public static final Integer InvalidRequestCode = invalidRequestCode, invalidRequest = invalidRequestAltCode, ServerErrorCode = serverErrorCode, pleaseEnterPin = pinRequiredCode, password_error = invalidPasswordCode, deactivated = deactivatedCode;

    /**
     * Values of a "status" field inside a JSON answer: 1 for success, 0 for failure.
     */
    public static final Integer SUCCESS = 1, FAILURE = 0, success = SUCCESS, failure = FAILURE, successCode = SUCCESS, paymentSuccess = SUCCESS, LOGIN_SUCCESS = SUCCESS, TOKEN_REGENERATED = SUCCESS, BILL_FETCHED = SUCCESS, DMT_CHARGES_SUCCESS = SUCCESS, DMT_CHARGES_FAILED = FAILURE, DMT_TRANSFER_SUCCESS = SUCCESS, DMT_TRANSFER_FAILED = FAILURE;
    /**
     * Result of a recharge as its popup shows it; the same codes as RechargeStatus.
     */
    public static final Integer rechargeSuccess = RechargeStatus.SUCCESS, rechargeFailed = RechargeStatus.FAILED;

    /**
     * Bare answers of the recharge and bill payment requests. They start at 20, clear of the
     * control codes ApiRequest intercepts and of the codes above.
     */
    public static final Integer SERVICE_NOT_ACTIVE = 20, OPERATOR_NOT_ACTIVE = 21, CIRCLE_NOT_ACTIVE = 22, INVALID_AMOUNT = 23, LOW_BALANCE = 24, BALANCE_LOW = LOW_BALANCE, TRY_LATER = 25, TRY_AFTER_SOMETIME = TRY_LATER, SYSTEM_ERROR = 26, SYSTEM_DOWN = 27, SERVICE_DOWN = 28, REQUEST_SUBMITTED = 29, RECHARGE_SUBMITTED = REQUEST_SUBMITTED, SUBMITTED = REQUEST_SUBMITTED, PAYMENT_REQUEST_SUBMITTED = REQUEST_SUBMITTED, PENDING = 30, RECORD_NOT_FOUND = 31, INCORRECT_DETAILS = 32, INCORRECT_CUSTOMER_DETAILS = INCORRECT_DETAILS;
    /**
     * Bare answers of the login requests: the same codes MainActivity compares for the same login
     * endpoint.
     */
    public static final Integer ACCOUNT_DEACTIVE = responseCode3, SOMETHING_WENT_WRONG = responseCode2, INVALID_PASSWORD = responseCode4, MOBILE_NOT_FOUND = responseCode5, GOOGLE_USER_NOT_REGISTERED = responseCode35;
    /**
     * Bare answers of the profile, session, PIN, promocode, address and dispute requests.
     */
    public static final Integer INVALID_PINCODE = 38, PENDING_REQUEST = 39, TRANSFER_REQUEST = PENDING_REQUEST, moneyTransferRequest = 40, INVALID_USER_RESPONSE = 41, SMS_SENT = 42, SMS_FAILED = 43, PROMOCODE_VALID = 44, PROMOCODE_NOT_APPLICABLE = 45, ADDRESS_DELETED = 46, ADDRESS_DELETE_FAILED = 47, disputeRaised = 48, disputeAlreadyRaised = 49, disputeFailed = 50, transactionAvailable = 51, transactionNotAvailable = 52;
    /**
     * "response_code" values of the instant-pay remitter and transfer answers; each name carries
     * its own value.
     */
    public static final Integer responseCode86 = 86, responseCode87 = 87, responseCode88 = 88, responseCode89 = 89, responseCode90 = 90, responseCode91 = 91;
}

package app.common;

/**
 * Mode constants, values one to three.
 */
public class ModeConstants {
    public static final Integer mode1 = 1, mode2 = 2, mode3 = 3;
    /**
     * KYC verified (kycStatus) and approved (kycMode); the same value as mode2.
     */
    public static final Integer kycVerified = mode2, APPROVED = mode2;
}

/*
 * Marker interface with no methods. GoBankListParser casts its listener to GPAddBeneficiary.
 */
package app.moneytransfer.beneficiary.goprocessing.bank;

public interface GoBankListListener {
}

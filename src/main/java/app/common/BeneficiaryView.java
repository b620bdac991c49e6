/*
 * Marker interface for screens given to BeneficiaryAddRequest, which casts them to
 * DMTAddBeneficiary.
 */
package app.common;

public interface BeneficiaryView {

}

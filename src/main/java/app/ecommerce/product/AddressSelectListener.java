package app.ecommerce.product;

import app.common.ResponseListener;

/**
 * A checkout screen: it is given the delivery address, then receives the delivery charge reply
 * for it as a response.
 */
public interface AddressSelectListener extends ResponseListener {
    /**
     * The address set here is the one the next delivery charge reply belongs to.
     */
    void setAddress(Address address);
}

package app.ecommerce.product;

import java.io.Serializable;

/**
 * A delivery address. The id "-1" marks the customer's own profile address, which has no saved
 * address record.
 */
public class Address implements Serializable {
    /**
     * Held as text, so the profile marker is compared as the string "-1", not as a number.
     */
    public String id;
    public String name;
    public String mobileNumber;
    public String address;
    public String taluka;
    public String district;
    public String state;
    public String pincode;

    public Address(String id, String name, String mobileNumber, String address, String taluka, String district, String state, String pincode) {
        this.id = id;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.taluka = taluka;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }
}

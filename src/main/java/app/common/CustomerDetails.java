package app.common;

import java.io.Serializable;

/**
 * Profile and KYC details of the logged-in member, as the server sends them; held in
 * AppUtils.userSession. Every field starts empty, so screens can trim and compare them before the
 * details are loaded.
 */
public class CustomerDetails implements Serializable {

    // Identity
    public String customerDisplayId = "", customerType = "";

    // Name and business
    public String firstName = "", middleName = "", lastName = "";
    public String businessName = "", gstNumber = "";

    // Contact
    public String mobile = "", email = "";

    // Address
    public String address = "", village = "", taluka = "", district = "", state = "";
    /**
     * Dates, pincode and the other fields stay text as sent. None is parsed here.
     */
    public String pincode = "", dateOfBirth = "";

    // KYC
    public String kycStatus = "", aadhaarNumber = "", panNumber = "";

    // Document and photo file names (appended to the image base URL)
    public String aadhaarFile = "", aadhaarBackFile = "", panFile = "", photoFile = "";

    /**
     * The no-argument constructor leaves every field empty.
     */
    public CustomerDetails() {
    }
}

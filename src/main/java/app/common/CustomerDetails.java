package app.common;

import java.io.Serializable;

/**
 * Profile and KYC details of the logged-in member, as the server sends them; held in
 * AppUtils.userSession. Several fields carry the same value under the names the screens use.
 * Every field starts empty, so screens can trim and compare them before the details are loaded.
 */
public class CustomerDetails implements Serializable {

    // Identity
    public String userId = "", memberId = "", customerDisplayId = "", displayId = "";
    public String userType = "", customerType = "";

    // Name and business
    public String firstName = "", middleName = "", lastName = "";
    public String businessName = "", companyName = "", gstNumber = "", gstNo = "";

    // Contact
    public String mobile = "", mobileNumber = "", email = "", emailId = "";

    // Address
    public String address = "", village = "", taluka = "", city = "", district = "", state = "";
    public String pincode = "", pinCode = "";
    public String birthDate = "", dateOfBirth = "";

    // KYC
    public String kycStatus = "", kycMode = "";
    public String aadhaarNumber = "", aadharNumber = "", panNumber = "";

    // Document and photo file names (appended to the image base URL) and their paths
    public String aadhaarFile = "", aadhaarBackFile = "", panFile = "", photoFile = "";
    public String aadhaarImagePath = "", aadhaarBackImagePath = "", panImagePath = "", photoImagePath = "";
    public String aadhaarURL = "", aadhaarBackURL = "", panURL = "", photoURL = "";
    public String photo = "", photoPath = "", profileImage = "";

    public CustomerDetails() {
    }
}

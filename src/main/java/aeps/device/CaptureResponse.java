package aeps.device;

/**
 * Fingerprint capture result of the RD service (the PID block), filled from its Resp, Skey, Hmac,
 * Data and additional_info elements and from the device info.
 */
public class CaptureResponse {
    /**
     * Fields the capture result does not fill stay null.
     */
    public String errCode;
    public String errInfo;
    public String fCount;
    public String fType;
    public String iCount;
    public String iType;
    public String pCount;
    public String pType;
    public String nmPoints;
    public String qScore;
    public String dpId;
    public String rdsId;
    public String rdsVer;
    public String dc;
    public String mi;
    public String mc;
    public String ci;
    /**
     * Fields the capture result does not fill stay null; nothing here checks them.
     */
    public String sessionKey;
    public String hmac;
    public String dataType;
    public String data;
    /** Value of the first additional_info Param, the device serial number. */
    public String additionalInfo;
}

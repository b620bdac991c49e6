/*
 * Plain holder for six public device-identity strings, with a toString for logging.
 */
package aeps.device;

public class DeviceInfo {
    public String dpId;
    public String rdsId;
    public String rdsVer;
    public String dc;
    public String mi;
    public String mc;

    @Override
    public String toString() {
        // pidDataType is not a field here, so the text always shows it as null.
        return "DeviceInfo{" +
                "dpId='" + dpId + '\'' +
                ", rdsId='" + rdsId + '\'' +
                ", rdsVer='" + rdsVer + '\'' +
                ", dc='" + dc + '\'' +
                ", mi='" + mi + '\'' +
                ", mc='" + mc + '\'' +
                ", pidDataType='" + null + '\'' +
                '}';
    }
}

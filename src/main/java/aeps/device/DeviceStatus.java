/*
 * Holds one status string, which readDeviceInfo compares with "Ready".
 */
package aeps.device;

public class DeviceStatus {
    public String status;
}

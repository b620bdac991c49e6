/*
 * Callback that receives the status string, the psa value and the physical and submitted physical
 * form counts, all as strings.
 */
package app.uti.status;

public interface StatusResultListener {
    void onStatusReceived(String status, String psa, String physicalForms, String submittedPhysicalForms);
}

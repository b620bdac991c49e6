/*
 * One-method callback reporting whether a save finished; KycResponseHandler calls it with true
 * after storing the session.
 */
package app.common;

public interface SaveCallback {
    void onSaved(Boolean success);
}

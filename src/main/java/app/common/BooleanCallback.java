/*
 * Callback that hands one boxed Boolean result to its caller.
 */
package app.common;

public interface BooleanCallback {
    void onBooleanResult(Boolean bool);
}

/*
 * Callback interface with a single no-argument draw() hook.
 */
package app.gl.callback;

public interface DrawListener {
    void draw();
}

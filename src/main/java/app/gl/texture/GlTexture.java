/*
 * Wraps one OpenGL ES texture name together with the unit and target it binds to. The constructor
 * either adopts an existing name untouched, or generates a new one and sets its filtering and
 * wrapping. bind() and unbind() switch the active unit and binding around other GL calls. Every GL
 * call here needs a current GL context on the calling thread.
 */
package app.gl.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.otaliastudios.opengl.core.Egloo;
import com.otaliastudios.opengl.internal.GlKt;

public final class GlTexture {
    public final int textureId;
    /**
     * Passed straight to glActiveTexture, so this holds a unit enum such as GL_TEXTURE0 plus an
     * offset, not a 0-based index.
     */
    public final int unit;
    public final int target;
    /**
     * Both constructors shown leave all four hints null.
     */
    public final Integer widthHint;
    public final Integer heightHint;
    public final Integer levelHint;
    public final Integer formatHint;

    public GlTexture(int unit, int target, Integer existing) {
        this.unit = unit;
        this.target = target;
        widthHint = null;
        heightHint = null;
        levelHint = null;
        formatHint = null;
        if (existing != null) {
            this.textureId = existing;
        } else {
            int[] glTextures = new int[1];
            GLES20.glGenTextures(1, glTextures, 0);
            Egloo.checkGlError("glGenTextures");
            this.textureId = glTextures[0];
        }
        // An adopted texture keeps whatever parameters it already has; only a newly generated name
        // is configured below.
        if (existing != null) {
            return;
        }
        // Freshly generated texture: set min/mag filters and clamp-to-edge wrapping
        bind();
        // The parameters only apply to the bound texture, hence bind() first.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GlKt.getGL_NEAREST());
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GlKt.getGL_LINEAR());
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        Egloo.checkGlError("glTexParameter");
        unbind();
    }

    // Defaults: bit 0 of the mask selects texture unit 0, bit 1 the external OES target
    public GlTexture(int unit, int target, Integer existing, int defaultsMask) {
        // A mask of 3 replaces both arguments, giving GL_TEXTURE0 and the external OES target; a
        // mask of 0 keeps the caller's unit and target.
        this((defaultsMask & 1) != 0 ? GLES20.GL_TEXTURE0 : unit,
                (defaultsMask & 2) != 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : target, existing);
    }

    public void bind() {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(target, textureId);
        Egloo.checkGlError("bind");
    }

    public void unbind() {
        GLES20.glBindTexture(target, 0);
        // This leaves GL_TEXTURE0 active rather than restoring the unit that was active before
        // bind().
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        Egloo.checkGlError("unbind");
    }
}

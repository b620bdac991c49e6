/*
 * Static helpers for linear interpolation, floor modulus on truncated values, clamping, key path
 * matching and point addition. lerpFloat delegates its arithmetic to FormUtils.scaleAndOffset.
 */
package app.geometry;

import android.graphics.PointF;

import com.airbnb.lottie.animation.content.KeyPathElementContent;
import com.airbnb.lottie.model.KeyPath;

import java.util.List;

import app.ui.text.FormUtils;

public class GeometryUtils {
    public static PointF scratchPoint = new PointF();

    public static float lerpFloat(float a, float b, float progress) {
        // Computes (b - a) * progress + a; for a = 2, b = 10 and progress = 0.25 that is 8 * 0.25
        // + 2 = 4.
        return FormUtils.scaleAndOffset(b, a, progress, a);
    }

    // Like Math.floorMod, but on the truncated integer values of the arguments.
    public static int floorMod(float x, float y) {
        int px = (int) x;
        int py = (int) y;
        int mod = px / py;
        // When the signs differ and there is a remainder, the truncated quotient is one too high.
        // Example: x = -7.5 and y = 3 give px = -7 and mod = -2, lowered to -3, so the result is
        // -7 - 3 * -3 = 2. A y that truncates to 0 throws ArithmeticException.
        if (((px ^ py) < 0) && (px % py != 0)) {
            mod--;
        }
        return px - (py * mod);
    }

    public static float clampFloat(float x, float min, float max) {
        // If min exceeds max, the result is always min.
        return Math.max(min, Math.min(max, x));
    }

    public static int clampInt(int x, int min, int max) {
        return Math.max(min, Math.min(max, x));
    }

    public static void addMatchingKeyPath(
        KeyPath keyPath, int depth,
        List<KeyPath> matchingKeyPaths,
        KeyPath fullPath,
        KeyPathElementContent content) {
        if (keyPath.matches(content.getName(), depth)) {
            // Only content whose name matches at this depth is added, with its name appended to
            // fullPath.
            matchingKeyPaths.add(fullPath.addKey(content.getName()).resolve(content));
        }
    }

    public static PointF addPoints(PointF p1, PointF p2) {
        // Returns a new point, leaving both inputs unchanged.
        return new PointF(p1.x + p2.x, p1.y + p2.y);
    }
}

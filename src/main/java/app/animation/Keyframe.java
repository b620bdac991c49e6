/*
 * Holds one animation keyframe: a start and end value, the frames where it begins and ends, and
 * the interpolators for easing between them. getStartProgress and getEndProgress convert those
 * frames into fractions of the composition's length and cache them. containsProgress uses those
 * fractions to decide whether a progress value falls in this keyframe. A keyframe built without a
 * composition spans the whole range from 0 to 1 and is treated as a hold.
 */
package app.animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {

    public final LottieComposition composition;

    public PointF startPoint;
    public PointF endPoint;
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final float startFrame;
    public Float endFrame;
    public final T startValue;
    public T endValue;

    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative number; here it marks a
     * progress not yet computed. The getters fill these fields on first call and then keep the
     * value, so assigning endFrame afterwards does not change endProgress unless it is reset to
     * Float.MIN_VALUE.
     */
    public float startProgress = Float.MIN_VALUE;
    public float endProgress = Float.MIN_VALUE;

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Example: with a composition starting at frame 0 and lasting 100 frames, a startFrame
            // of 25 gives 0.25.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            // A null endFrame means the keyframe runs to the end of the composition.
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                // Continuing the example, an endFrame of 75 adds (75 - 25) / 100 = 0.5, giving an
                // endProgress of 0.75.
                float startProgress = getStartProgress();
                float frameDiff = endFrame - startFrame;
                float progressDiff = frameDiff / composition.getDurationFrames();
                endProgress = startProgress + progressDiff;
            }
        }
        return endProgress;
    }

    /**
     * Non-interpolated value
     */
    public Keyframe(T value) {
        // With no composition, the progress getters return 0 and 1, so this keyframe covers every
        // progress. With all interpolators null, isHold returns true.
        composition = null;
        this.startValue = this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public Keyframe(LottieComposition composition, T startValue, T endValue,
        Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition,
        T startValue, T endValue, Interpolator xInterpolator, Interpolator yInterpolator,
        float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition,
        T startValue, T endValue, Interpolator interpolator,
        Interpolator xInterpolator, Interpolator yInterpolator,
        float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public boolean containsProgress(float progress) {
        // The range is half-open: with the example above, 0.25 is contained but 0.75 is not, so
        // adjacent keyframes never both claim a boundary.
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    public boolean isHold() {
        // A keyframe counts as a hold only when none of the three interpolators is set.
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    @Override
    public String toString() {
        return "Keyframe{"
            + "startValue=" + startValue
            + ", endValue=" + endValue
            + ", startFrame=" + startFrame
            + ", endFrame=" + endFrame
            + ", interpolator=" + interpolator
            + '}';
    }

    public PointF cachedControlPoint1 = null;

    public PointF cachedControlPoint2 = null;

    public float cachedStartFloat = -3.9876458E6f;

    public float cachedEndFloat = -3.9876458E6f;

    public int cachedStartInt = 784923401;

    public int cachedEndInt = 784923401;
}

package d.a.a;

import android.graphics.Bitmap;

/**
 * Single-method interface, so implementations can be supplied as lambdas.
 */
public interface b_2 {
    /**
     * Supplies the bitmap for the given asset.
     */
    Bitmap a(com.airbnb.lottie.LottieImageAsset asset);
}

package d.a.a;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.util.concurrent.Callable;

/**
 * Deferred loader for the named asset, run through Callable so the work can happen off the
 * caller's thread.
 */
public class f_2 implements Callable {
    public final LottieAnimationView b;
    public final String a;
    public final boolean c;

    public f_2(LottieAnimationView view, String name, boolean cacheComposition) {
        this.b = view;
        this.a = name;
        this.c = cacheComposition;
    }

    @Override
    public Object call() {
        boolean withKey = c;
        Context context = b.getContext();
        com.airbnb.lottie.LottieResult result;
        // With c set (the view's cache-composition setting), the key is "asset_" plus the name, so "a.json" gives "asset_a.json".
        // Otherwise the key is null.
        if (withKey) {
            result = com.airbnb.lottie.LottieCompositionFactory.fromAssetSync(context, a, "asset_" + a);
        } else {
            result = com.airbnb.lottie.LottieCompositionFactory.fromAssetSync(context, a, null);
        }
        return result;
    }
}

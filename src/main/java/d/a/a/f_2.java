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

    public f_2(LottieAnimationView view, String name) {
        this.b = view;
        this.a = name;
    }

    @Override
    public Object call() {
        boolean withKey = b.C;
        Context context = b.getContext();
        s result;
        // With b.C set, the key is "asset_" plus the name, so "a.json" gives "asset_a.json".
        // Otherwise the key is null.
        if (withKey) {
            result = h_2.b(context, a, "asset_" + a);
        } else {
            result = h_2.b(context, a, null);
        }
        return result;
    }
}

/*
 * Holds parsed animation data in public fields and answers lookups over them: markers by name in
 * f, and layers by long id in h. It also collects warnings in b and derives a time span from k, l
 * and m.
 */
package d.a.a;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class g_2 {
    public final com.airbnb.lottie.PerformanceTracker a = new com.airbnb.lottie.PerformanceTracker();
    public final HashSet<String> b = new HashSet<>();
    public Rect j;
    public float k;
    public float l;
    public Map<String, List<com.airbnb.lottie.model.layer.Layer>> c;
    public Map<String, com.airbnb.lottie.LottieImageAsset> d_4;
    public Map<String, com.airbnb.lottie.model.Font> e;
    public List<com.airbnb.lottie.model.Marker> f;
    public List<com.airbnb.lottie.model.layer.Layer> i;
    public androidx.collection.SparseArrayCompat<com.airbnb.lottie.model.FontCharacter> g;
    public androidx.collection.LongSparseArray<com.airbnb.lottie.model.layer.Layer> h;
    public float m;
    public boolean n;
    public int o = 0;

    /**
     * Scans f linearly and returns the first matching marker, or null when none matches; f must be
     * set before the call.
     */
    public com.airbnb.lottie.model.Marker d(String name) {
        int count = f.size();
        for (int index = 0; index < count; index++) {
            com.airbnb.lottie.model.Marker entry = f.get(index);
            // also matches when the stored name has a trailing carriage return
            if (entry.matchesName(name)) {
                return entry;
            }
        }
        return null;
    }

    public com.airbnb.lottie.model.layer.Layer e(long id) {
        // Returns null when h holds no layer for that id.
        return h.get(id, null);
    }

    /**
     * Logs the text and keeps it in b; the set stores each distinct warning once.
     */
    public void a(String warning) {
        com.airbnb.lottie.utils.Logger.warning(warning);
        b.add(warning);
    }

    public float b() {
        // Divides the span from c() by m, scales it by 1000 and truncates through long. For
        // example, l=10, k=0 and m=3 give 3333.33…, which is returned as 3333.0.
        return (long) (c() / m * 1000);
    }

    public float c() {
        return l - k;
    }

    @Override
    public String toString() {
        // Appends each layer in i, prefixed by a tab, under a fixed heading; i must be non-null.
        StringBuilder sb = new StringBuilder("LottieComposition:\n");
        for (com.airbnb.lottie.model.layer.Layer layer : i) {
            sb.append(layer.toString("\t"));
        }
        return sb.toString();
    }

}

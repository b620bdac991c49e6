package d.a.a;

import android.graphics.Rect;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class g_2 {
    public final v a = new v();
    public final HashSet<String> b = new HashSet<>();
    public Rect j;
    public float k;
    public float l;
    public Map<String, List<d.a.a.c0.l.e_2>> c;
    public Map<String, n_2> d_4;
    public Map<String, d.a.a.c0.c_2> e;
    public List<d.a.a.c0.h_2> f;
    public List<d.a.a.c0.l.e_2> i;
    public b.g.i_2<d.a.a.c0.d_2> g;
    public b.g.e_2<d.a.a.c0.l.e_2> h;
    public float m;
    public boolean n;
    public int o = 0;

    /**
     * Case-insensitive lookup that returns the first match, or null when none matches.
     */
    public d.a.a.c0.h_2 d(String name) {
        int count = f.size();
        for (int index = 0; index < count; index++) {
            d.a.a.c0.h_2 entry = f.get(index);
            if (entry.a.equalsIgnoreCase(name)) {
                return entry;
            }
            // also match when the stored name has a trailing carriage return
            if (entry.a.endsWith("\r") &&
                    entry.a.substring(0, entry.a.length() - 1).equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }

    public d.a.a.c0.l.e_2 e(long id) {
        return h.f(id, null);
    }

    public void a(String warning) {
        // Warnings are logged every time but stored in a set, so duplicates are kept only once.
        d.a.a.f0.c_2.b(warning);
        b.add(warning);
    }

    public float b() {
        // (l - k) / m * 1000, truncated by the long cast. For example, l=90, k=0, m=30 gives 3000.
        // When m is 0 the result is Long.MAX_VALUE, or 0 if the span is also 0.
        return (long) (c() / m * 1000);
    }

    public float c() {
        // Negative when l is less than k.
        return l - k;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LottieComposition:\n");
        // Requires i to be set, or this throws NullPointerException.
        for (d.a.a.c0.l.e_2 layer : i) {
            sb.append(layer.a("\t"));
        }
        return sb.toString();
    }

}

/*
 * Lazily creates one shared Volley RequestQueue for the process. getInstance builds the singleton
 * on first use; the constructor stores the context in a static field and builds the queue. The
 * queue pairs a 5 MiB disk cache under the app cache directory with a HurlStack-based network, and
 * it is started immediately so that added requests run.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class VolleySingleton {
    // Singleton Instance
    public static VolleySingleton instance;
    public RequestQueue requestQueue;
    // Context
    public static Context appContext;

    // Constructor calls createRequestQueue Method to Initialize the Queue
    public VolleySingleton(Context context) {
        // appContext is static, so it is shared by all instances and set from the first context
        // passed to getInstance.
        this.appContext = context;
        requestQueue = createRequestQueue();
    }

    public RequestQueue createRequestQueue() {
        // The null check means repeated calls return the existing queue instead of building and
        // starting another one.
        if (requestQueue == null) {
            // Application Context
            Context context = appContext.getApplicationContext();

            // Set the Maximum Cache Size of 5MB
            File cacheDir = new File(context.getCacheDir(), "volley");
            // 5 × 1024 × 1024 = 5,242,880 bytes.
            int maxCacheSizeInBytes = 5 * 1024 * 1024;

            // App version is looked up but not used
            int appVersion = 0;
            try {
                String packageName = context.getPackageName();
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                appVersion = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }

            HurlStack stack = new HurlStack();
            BasicNetwork network = new BasicNetwork(stack);

            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, maxCacheSizeInBytes), network);
            // start() launches Volley's cache and network dispatcher threads; requests added
            // before this would not be processed.
            requestQueue.start();
        }

        return requestQueue;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; once it exists, the
     * context argument is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

}

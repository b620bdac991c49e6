/*
 * Background check that reads the latest version text from the app's store page with jsoup and
 * compares it with the installed versionName. doInBackground sets success and cachedVersion on the
 * worker thread. onPostExecute then reads them on the UI thread and tells the listener whether an
 * update exists. The listener must be a HomeActivity, because both outcomes reach it through a
 * cast.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fennotro.HomeActivity;

import app.common.HashUtils;

import java.util.ArrayList;

public class UpdateChecker extends AsyncTask {

    public Context context;
    public Marker listener;
    public boolean updateAvailable, success;
    /**
     * cachedVersion starts empty and only a successful fetch in this object fills it, so an
     * offline check with nothing fetched counts as failed.
     */
    public String latestVersion = "", installedVersion = "", cachedVersion = "";

    public UpdateChecker(Context context, Marker listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        try{
            // success starts true and is lowered only by the offline case with an empty cache or
            // by a thrown exception or error.
            success = true;
            if(HashUtils.isNetworkAvailable(context)) {
                // Only runs when a network is reachable; otherwise the last cached version, if
                // one was seen, is returned and counts as success.
                org.jsoup.Connection con = org.jsoup.Jsoup
                        .connect("https://play.google.com/store/apps/details?id=com.example.app");
                org.jsoup.Connection.Request request = con.request();
                org.jsoup.helper.Validate.isTrue(true, "Timeout milliseconds must be 0 (infinite) or greater");
                // The request is given a 60000 ms timeout.
                request.timeout(60000);

                ArrayList elements = con.get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)");
                // no match throws here and is treated as a failed check
                final String version = (elements.isEmpty() ? null : (org.jsoup.nodes.Element) elements.get(0)).text();
                cachedVersion = version;
                return version;
            }
            success = !cachedVersion.isEmpty();
            return cachedVersion;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
        }
        // Any exception or error ends here with success false; a Throwable that is not an
        // Exception is swallowed without printing.
        success = false;
        return cachedVersion;
    }

    @Override
    public void onPostExecute(Object result) {
        // A failed check still calls the dialog method, with false, so the home screen hears back
        // either way.
        if(success) {
            latestVersion = (String) result;
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = null;
            try {
                pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            installedVersion = pInfo.versionName;
            // The comparison ignores letter case, and any other difference sets updateAvailable
            // true, even when the store text names an older release.
            if(installedVersion.equalsIgnoreCase(latestVersion)){
                updateAvailable = false;
            }else{
                updateAvailable = true;
            }

            ((HomeActivity)listener).showUpdateDialog(updateAvailable);
        } else {
            ((HomeActivity)listener).showUpdateDialog(false);
        }
    }
}

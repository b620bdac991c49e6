package app.common;

import android.app.Activity;
import android.content.Context;

import com.fennotro.reports.QRCollectionReport;

import org.json.JSONObject;

/**
 * Reads the number of QR collections, stores it on the report as the paging limit and loads the
 * first page. The host must be a QRCollectionReport.
 */
public class QRCollectionCountHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public QrMarker host;

    public QRCollectionCountHandler(Context context, Activity activity, QrMarker host, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error reply nothing is stored or loaded, so the report keeps its previous count.
        if (!error) {
            // A missing or non-numeric count gives 0, so an empty list is shown.
            int count = 0;
            try {
                count = Integer.parseInt(new JSONObject(response).getString("count"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This cast throws if the host is not a QRCollectionReport.
            QRCollectionReport report = (QRCollectionReport) host;
            // Set before loading so the first page already knows the limit.
            report.totalCount = count;
            report.loadNextPage();
        }
    }
}

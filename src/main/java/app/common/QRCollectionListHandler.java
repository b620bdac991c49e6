package app.common;

import android.app.Activity;
import android.content.Context;

import com.fennotro.reports.QRCollectionReport;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses one page of QR collections into report rows and hands them to the report. The row
 * fields are filled in the roles the report screens read them in: title the customer, subtitle
 * the date, date the transaction ID, amount the UPI reference, status the business, reference the
 * display ID and imageUrl the amount. The host must be a QRCollectionReport.
 */
public class QRCollectionListHandler implements ResponseListener {

    public Context context;
    public Activity activity;
    public String url;
    public HashMap<String, String> params;
    public ResultMarker host;

    public QRCollectionListHandler(Context context, Activity activity, String url, HashMap<String, String> params, ResultMarker host, Boolean showProgress) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.host = host;
    }

    @Override
    public void onResponse(String response, boolean error) {
        // On an error reply the report is not called at all.
        if (!error) {
            ArrayList<ReportItem> list = new ArrayList<>();
            // A parse failure keeps the rows read so far.
            try {
                // A reply without "collections" gives an empty list, and the report is still
                // called.
                JSONArray array = new JSONObject(response).getJSONArray("collections");
                for (int i = 0; i < array.length(); i++) {
                    // A row missing any key throws and ends the loop. That row and every later row
                    // are dropped.
                    JSONObject object = array.getJSONObject(i);
                    // ReportItem's argument order fixes each value's role, as the class comment
                    // lists. Reordering these keys moves values to other places on screen.
                    list.add(new ReportItem(object.getString("customer_name"), object.getString("date"), object.getString("txn_id"),
                            object.getString("upi_reference"), object.getString("business_name"), object.getString("display_id"),
                            object.getString("amount")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((QRCollectionReport) host).showTransactions(list);
        }
    }
}

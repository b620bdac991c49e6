/*
 * Receives actions from the page's JavaScript and dispatches them in doAction to the owning
 * EkoPayActivity. Discovery and capture launch external apps for the INFO and CAPTURE intent
 * actions with startActivityForResult. Only packages listed in
 * EkoPayActivity.rdServiceRequestCodes are launched. Close, print and transaction_response act on
 * the activity directly.
 */
package webview.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.print.PrintManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fennotro.patil_recharge.R;

import in.co.eko.ekopay.EkoPayActivity;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RdServiceBridge {
    public Context context;

    public RdServiceBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void doAction(String action, String msg) {
        // The context must be an EkoPayActivity or this cast throws ClassCastException; a null
        // context passes the cast and is stopped by requireNonNull.
        EkoPayActivity activity = (EkoPayActivity) this.context;
        Objects.requireNonNull(activity);
        Log.d("MainActivity", "Android Action From SDK: " + action + "(" + msg + ")");
        // c stays 65535 when no case matches, so an unknown action does nothing. Each hash case
        // also checks equals, so only the exact string selects a branch; close, for example, gives
        // 1. A null action throws on hashCode.
        char c = 65535;
        switch (action.hashCode()) {
            case 933207690:
                if (action.equals("capture_rdservice")) {
                    c = 4;
                    break;
                }
                break;
            case -512090259:
                if (action.equals("discover_rdservice")) {
                    c = 0;
                    break;
                }
                break;
            case 94756344:
                if (action.equals("close")) {
                    c = 1;
                    break;
                }
                break;
            case 138743009:
                if (action.equals("print_page")) {
                    c = 2;
                    break;
                }
                break;
            case 469224578:
                if (action.equals("transaction_response")) {
                    c = 3;
                    break;
                }
                break;
        }
        if (c == 0) {
            Intent intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
            List<ResolveInfo> availableApps = activity.getPackageManager().queryIntentActivities(intent, 0);
            // Methods marked JavascriptInterface run off the UI thread, so the failure callback is
            // posted to the web view, with an empty payload and the id rdservice_discovery_failed.
            if (availableApps.isEmpty()) {
                activity.webView.post(new JsCallbackRunnable(activity, "", "rdservice_discovery_failed"));
                return;
            }
            String foundRdServices = "";
            for (ResolveInfo availableApp : availableApps) {
                try {
                    // Packages without a request code in the map are only logged. Each listed
                    // package gets its own INFO activity, started with its own code, so several
                    // apps may be launched in turn.
                    Integer intentCallbackReqCode = EkoPayActivity.rdServiceRequestCodes.get(availableApp.activityInfo.packageName);
                    if (intentCallbackReqCode != null) {
                        foundRdServices = foundRdServices + (foundRdServices == "" ? "" : ", ") + availableApp.activityInfo.packageName;
                        Intent rdServiceInnerIntent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                        rdServiceInnerIntent.setPackage(availableApp.activityInfo.packageName);
                        activity.startActivityForResult(rdServiceInnerIntent, intentCallbackReqCode.intValue());
                        Log.e("MainActivity", "RD SERVICE Package Found: " + availableApp.activityInfo.packageName);
                    } else {
                        Log.e("MainActivity", "Connect RD Service: Unlisted Package Found: " + availableApp.activityInfo.packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (c == 1) {
            activity.closeSdk();
        } else if (c == 2) {
            WebView webView = activity.webView;
            if (webView != null) {
                PrintManager printManager = (PrintManager) activity.getSystemService("print");
                // A null or empty job name falls back to the app name followed by Document.
                if (msg == null || msg.isEmpty()) {
                    msg = activity.getString(R.string.app_name) + " Document";
                }
                activity.runOnUiThread(new PrintRunnable(activity, webView, msg, printManager));
            }
        } else if (c == 3) {
            // Stored on the activity as given; nothing is sent back to the page.
            activity.transactionResponse = msg;
        } else if (c == 4) {
            try {
                // msg must be JSON with the string fields package and pidopts. Bad JSON or a
                // missing field throws JSONException, which is printed, and no capture starts.
                JSONObject jsonObject = new JSONObject(msg);
                String rdServicePackage = jsonObject.getString("package");
                String pidOptions = jsonObject.getString("pidopts");
                // Here the map only decides whether the package is allowed; its request code is
                // not used, since capture always starts with 7000.
                if (EkoPayActivity.rdServiceRequestCodes.get(rdServicePackage) == null) {
                    Log.e("MainActivity", "Capture RD Service: Unlisted Package: " + rdServicePackage);
                    return;
                }
                Log.d("MainActivity", "RDSERVICE BEFORE CAPTURE: pid_options: " + pidOptions);
                Intent rdServiceInnerIntent2 = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                rdServiceInnerIntent2.setPackage(rdServicePackage);
                rdServiceInnerIntent2.putExtra("PID_OPTIONS", pidOptions);
                activity.startActivityForResult(rdServiceInnerIntent2, 7000);
            } catch (JSONException jsonMsgEx) {
                jsonMsgEx.printStackTrace();
            }
        }
    }
}

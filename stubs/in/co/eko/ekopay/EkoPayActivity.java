// Stand-in for the Eko pay SDK (private, not on Maven Central) in.co.eko.ekopay.EkoPayActivity, which is
// not served here. Hosts the SDK's web flow in webView, with the app's webview.bridge.RdServiceBridge
// as the page's "Android" interface; RD-service discovery and capture results come back to the
// page through JsCallbackRunnable, and closeSdk returns the last transaction response to the caller
// under "transaction_response". The page to show is the intent's data Uri.
package in.co.eko.ekopay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import webview.bridge.JsCallbackRunnable;
import webview.bridge.RdServiceBridge;

public class EkoPayActivity extends Activity {

    /**
     * The RD-service apps the flow may use, each with the request code its discovery answers on
     * (a capture answers on CAPTURE_REQUEST_CODE).
     */
    public static final Map<String, Integer> rdServiceRequestCodes;

    private static final int CAPTURE_REQUEST_CODE = 7000;

    static {
        Map<String, Integer> codes = new HashMap<>();
        codes.put("com.scl.rdservice", 7001);
        codes.put("com.mantra.rdservice", 7002);
        codes.put("com.acpl.registersdk", 7003);
        codes.put("com.secugen.rdservice", 7004);
        rdServiceRequestCodes = Collections.unmodifiableMap(codes);
    }

    public WebView webView;
    public String transactionResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new RdServiceBridge(this), "Android");
        setContentView(webView);
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }

    /**
     * Ends the flow, giving the caller the transaction response the page sent last.
     */
    public void closeSdk() {
        Intent result = new Intent();
        result.putExtra("transaction_response", transactionResponse);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQUEST_CODE) {
            String pidData = data != null ? data.getStringExtra("PID_DATA") : null;
            webView.post(new JsCallbackRunnable(this, pidData != null ? pidData : "", "rdservice_capture"));
        } else if (rdServiceRequestCodes.containsValue(requestCode)) {
            String info = data != null ? data.getStringExtra("RD_SERVICE_INFO") : null;
            webView.post(new JsCallbackRunnable(this, info != null ? info : "", "rdservice_info"));
        }
    }
}

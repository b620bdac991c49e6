/*
 * Delivers a result to the page's JavaScript by calling callFromAndroid with a callback id and an
 * escaped payload, and logs that call.
 */
package webview.bridge;

import android.util.Log;
import android.webkit.ValueCallback;

import app.ui.text.FormUtils;
import in.co.eko.ekopay.EkoPayActivity;

public class JsCallbackRunnable implements Runnable {
    public final EkoPayActivity activity;
    public final String payload;
    public final String callbackId;

    public JsCallbackRunnable(EkoPayActivity activity, String payload, String callbackId) {
        this.activity = activity;
        this.payload = payload;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        // Runs of line breaks become one space, since a raw line break would end the JavaScript
        // string literal. Backslashes are doubled before quotes are escaped, so it's becomes it\'s
        // without the newly added backslash being doubled again.
        String payload = this.payload.replaceAll("[\\n\\r]+", " ");
        // Escaped so the payload stays inside the single-quoted JavaScript string
        String xxx = payload.replace("\\", "\\\\").replace("'", "\\'");
        Log.d("MainActivity", FormUtils.appendFourStrings(FormUtils.newBuilderWith("--------- sendWebViewResponse: ").append(this.callbackId).append("  ~  ").append(this.payload).append("\n\n ==> callFromAndroid('"), this.callbackId, "', '", xxx, "')"));
        // The value the script returns is received and ignored.
        activity.webView.evaluateJavascript(FormUtils.appendFourStrings(FormUtils.newBuilderWith("javascript:callFromAndroid('"), this.callbackId, "', '", xxx, "')"), new ValueCallback() {
            @Override
            public void onReceiveValue(Object obj) {
                String str = (String) obj;
            }
        });
    }
}

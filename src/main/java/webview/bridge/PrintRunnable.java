/*
 * Prints the web view's current page: run asks the view for a print adapter under the job name and
 * passes it to the print manager with default attributes. The bridge runs it on the UI thread.
 */
package webview.bridge;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import in.co.eko.ekopay.EkoPayActivity;

public class PrintRunnable implements Runnable {
    public final String jobName;
    public final PrintManager printManager;
    public final WebView webView;

    public PrintRunnable(EkoPayActivity activity, WebView webView, String jobName, PrintManager printManager) {
        this.webView = webView;
        this.jobName = jobName;
        this.printManager = printManager;
    }

    @Override
    public void run() {
        PrintDocumentAdapter adapter = this.webView.createPrintDocumentAdapter(this.jobName);
        this.printManager.print(this.jobName, adapter, new PrintAttributes.Builder().build());
    }
}

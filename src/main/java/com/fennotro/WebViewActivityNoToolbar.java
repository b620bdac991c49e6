/*
 * Loads the URL from the Url extra in a WebView with no toolbar. The view is kept hidden while
 * each page loads and is shown once the page has finished and a script has been sent to trim it.
 * The back key walks the page history before leaving the activity.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

public class WebViewActivityNoToolbar extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_no_toolbar);

        webView = findViewById(R.id.webview);
        // Hidden from the start so nothing shows before the first page finishes and the trimming
        // script is issued.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // The script runs inside the page through a javascript: URL, which needs JavaScript
            // enabled above; on a page with no header element it stops at the first removal and
            // the div stays.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Strip the page header and the third div before showing the page
                webView.loadUrl("javascript:(function() { " +
                        "var head = document.getElementsByTagName('header')[0];" +
                        "head.parentNode.removeChild(head);" +
                        "var first_div = document.getElementsByTagName('div')[2];" +
                        "first_div.parentNode.removeChild(first_div);" +
                        "})()");
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Hides the view again whenever navigation begins, so every new page waits for the
                // same trimming.
                webView.setVisibility(View.GONE);
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("Url")) {
            String url = intent.getStringExtra("Url");
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

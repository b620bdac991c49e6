/*
 * Shows a web page whose title and URL come from the Title and Url extras, with an up arrow in the
 * action bar. Links on the site's own host load in place, other links go to an external app, and
 * the back key steps through page history before leaving.
 */
package com.fennotro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.patil_recharge.R;

public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new UrlRedirectClient());

        Intent intent = getIntent();
        if (intent.hasExtra("Title") && intent.hasExtra("Url")) {
            String title = intent.getStringExtra("Title");
            String url = intent.getStringExtra("Url");

            getSupportActionBar().setTitle(title);
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first; once there is none, the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Calls onBackPressed directly, so the up arrow leaves the screen instead of stepping back
        // through page history.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class UrlRedirectClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Compares only the host: the website_url string must equal a link's host exactly, so
            // any other host, including a subdomain variant, opens externally.
            if (getResources().getString(R.string.website_url).equals(Uri.parse(url).getHost())) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles this link; stay on the current page.
            }
            // Returning true stops the WebView from loading the link itself.
            return true;
        }
    }
}

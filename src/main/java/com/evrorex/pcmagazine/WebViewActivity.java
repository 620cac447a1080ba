/*
 * Opens the server's payment page with the purchase details and watches navigation for the result
 * address. Each listed intent extra becomes a query parameter of that page. Reaching the result
 * page ends the activity with a code the caller can read.
 */
package com.evrorex.pcmagazine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web payment page for the purchase described by the extras. When the page reaches its
 * result address, a success returns 101 with "subscription" as given; anything else cancels.
 */
public class WebViewActivity extends Activity {
    private static final String[] EXTRAS = {"userId", "magId", "issueId", "subscDuration", "editionPrice", "subscription",
            "itemId", "isNewstand", "priceIdentifier", "countryCode"};
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPage(url);
            }
        });
        setContentView(webView);
        Uri.Builder page = Uri.parse(getString(R.string.server_url) + "/api/pay").buildUpon();
        for (String extra : EXTRAS)
            page.appendQueryParameter(extra, getIntent().getStringExtra(extra));
        webView.loadUrl(page.build().toString());
    }

    boolean onPage(String url) {
        // Any other address returns false, so the WebView loads it itself.
        if (!url.contains("/pay/result"))
            return false;
        // For example, a url containing /pay/result with status=success returns 101 with the
        // original subscription extra; a missing or different status cancels.
        if ("success".equals(Uri.parse(url).getQueryParameter("status")))
            setResult(101, new Intent().putExtra("subscription", getIntent().getStringExtra("subscription")));
        else
            setResult(RESULT_CANCELED);
        finish();
        // Returning true stops the WebView from loading the result page after the activity has
        // finished.
        return true;
    }
}

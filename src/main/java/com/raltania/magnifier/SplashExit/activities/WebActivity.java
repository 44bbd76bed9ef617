/*
 * Shows the privacy policy page: it builds a WebView in code, keeps page loads inside that view
 * through a plain WebViewClient, makes it the whole content and loads the URL held in
 * Globals.privacyPolicy.
 */
package com.raltania.magnifier.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltania.magnifier.SplashExit.Global.Globals;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a client set, a WebView hands link clicks to another app; the default
        // WebViewClient keeps navigation here.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Globals.privacyPolicy);
    }
}

/*
 * Shows the page from the "url" extra in a WebView with JavaScript enabled, titled by the "title"
 * extra. onCreate registers the activity, starts loading the page, and then installs
 * WebPageClient, which keeps every link navigation inside the same WebView. The only bound click,
 * the back button, closes the screen.
 */
package com.zenmetro.kameng.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenmetro.kameng.AppManager;
import com.zenmetro.kameng.BaseActivity;
import com.zenmetro.kameng.R;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView = null;
    private String url = null;

    public void registerActivity() {
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    public void initViews() {
        webView = (WebView)findViewById(R.id.webView);
        findViewById(R.id.btn_goback).setOnClickListener(this);
        // The send button from the shared layout is hidden with INVISIBLE, so it still takes its
        // space.
        findViewById(R.id.btn_send).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.top_title)).setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading starts here, before initWebClient installs the clients.
        webView.loadUrl(url);
    }

    public void initWebClient() {
        webView.setWebViewClient(new WebPageClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onClick(View v) {
        // Only btn_goback is bound to this listener, so any click finishes the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.registerActivity();
        this.initViews();
        this.initWebClient();

    }

    public class WebPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every URL in this WebView and returns true, so links are never handed to an
            // external browser.
            webView.loadUrl(url);
            return true;
        }
    }




}

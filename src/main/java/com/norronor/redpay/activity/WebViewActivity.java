/*
 * Loads the page named by the "url" extra into a full-screen web view with JavaScript turned on.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.widget.DetailCustWebView;

/**
 * 网页（在线客服等）
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("在线客服");
        DetailCustWebView webView = new DetailCustWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this view instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

package com.zk.chameleon.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zk.chameleon.ui.base.BaseWebView;
import com.zk.chameleon.ui.js.PayJsInterface;

/**
 * The SDK's web screen: shows the address it is started with, with the cashier bridge on it.
 */
public class WebActivity extends Activity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseWebView webView = new BaseWebView(this);
        setContentView(webView);
        PayJsInterface payJsInterface = new PayJsInterface();
        payJsInterface.setWebView(webView);
        webView.addJavascriptInterface(payJsInterface, PayJsInterface.INTERFACE_NAME);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

package com.zk.chameleon.ui.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view with JavaScript on that remembers the page it loaded last.
 */
public class BaseWebView extends WebView {
    private String mLastUrl;

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            mLastUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * @return the address of the page loaded last, javascript: callbacks aside
     */
    public String getLastUrl() {
        return mLastUrl;
    }
}

package com.zk.chameleon.ui.js;

import com.zk.chameleon.ui.base.BaseWebView;

/**
 * A bridge that a page calls; whoever registers one hands it its web view.
 */
public interface JsInterface {
    void setWebView(BaseWebView webView);
}

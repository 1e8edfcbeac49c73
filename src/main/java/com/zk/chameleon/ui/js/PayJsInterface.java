package com.zk.chameleon.ui.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.server.pay.PayManager;
import com.zk.chameleon.ui.base.BaseWebView;

/**
 * The cashier page's bridge: it reads the user and the order and pays with the platform chosen.
 */
public class PayJsInterface implements JsInterface {
    public static final String INTERFACE_NAME = "ZKPay";
    private BaseWebView mWebView;

    @Override
    public void setWebView(BaseWebView webView) {
        this.mWebView = webView;
    }

    @JavascriptInterface
    public String getUnionUserInfo() {
        return new Gson().toJson(PayManager.getInstance().getUnionUserInfo());
    }

    @JavascriptInterface
    public String getPaymentInfo() {
        return new Gson().toJson(PayManager.getInstance().getPaymentInfo());
    }

    /**
     * @param platform the pay type the page chose
     */
    @JavascriptInterface
    public void pay(int platform) {
        PayInfo payInfo = PayManager.getInstance().getPaymentInfo();
        payInfo.setPay_type(platform);
        PayManager.getInstance().pay(mWebView.getContext(), payInfo, platform, null);
    }
}

package com.zk.chameleon.httpserver;

import com.google.gson.Gson;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * Requests to the publisher's pay server, answered as {@link AccountHttpHelper} describes.
 */
public class PayHttpHelper {
    private static final String IS_PURCHASE_URL = "https://payapi.example/pay/is_purchase";
    private static final String ORDER_URL = "https://payapi.example/pay/order";
    private static final String H5_ORDER_URL = "https://payapi.example/pay/h5_order";
    private static final String H5_REPORT_URL = "https://payapi.example/pay/h5_report";
    private static PayHttpHelper sInstance;

    private PayHttpHelper() {

    }

    public static synchronized PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    /**
     * Hands on whether the order may be paid through vivo.
     */
    public void isPurchase(Map<String, Object> params, final UnionCallBack<Boolean> callBack) {
        AccountHttpHelper.post(IS_PURCHASE_URL, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callBack.onSuccess(data.optBoolean("is_purchase"));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    /**
     * Places the vivo order; its answer has zk_orderno and signature.
     */
    public void pay(Map<String, Object> params, UnionCallBack<JSONObject> callBack) {
        AccountHttpHelper.post(ORDER_URL, params, callBack);
    }

    /**
     * Places the H5 order; its answer has h5_pay_url.
     */
    public void requestOrder(Map<String, Object> params, UnionCallBack<JSONObject> callBack) {
        AccountHttpHelper.post(H5_ORDER_URL, params, callBack);
    }

    /**
     * Reports the H5 order; its answer reaches the callback as a Map.
     */
    public void uploadPay(Map<String, Object> params, final UnionCallBack callBack) {
        AccountHttpHelper.post(H5_REPORT_URL, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callBack.onSuccess(new Gson().fromJson(data.toString(), Map.class));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}

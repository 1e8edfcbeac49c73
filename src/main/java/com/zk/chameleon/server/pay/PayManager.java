/*
 * Keeps the current payment and extended user info in one lazily created shared instance, and
 * turns a PayInfo into a signed order request. pay stores the PayInfo and a soft reference to the
 * calling Activity, then builds parameters with getPayParams and sends them through
 * PayHttpHelper.requestOrder. On success it reads h5_pay_url and, on the UI thread, either opens
 * it with an external intent or hands it to InvokeUi.invokePay. uploadPay separately reports the
 * order number that AccountJsInterface.pay stored last. getUnionUserInfo depends on init having
 * been called first, because it writes into the stored user info.
 */
package com.zk.chameleon.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.InvokeUi;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.httpserver.PayHttpHelper;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.ui.js.AccountJsInterface;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PayManager mInstance = null;
    private UnionUserInfo mUnionUserInfo;//扩展的用户信息
    private PayInfo mPayInfo;//支付信息
    /**
     * Each pay call replaces this, and the order response callback reads it later to reach the UI
     * thread. Being a soft reference, it does not keep the Activity alive by itself.
     */
    private static SoftReference<Activity> mActivity;

    private PayManager() {

    }

    public static PayManager getInstance() {

        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }


    /**
     * Stores both objects as given. getUnionUserInfo later changes the stored UnionUserInfo in
     * place rather than copying it.
     */
    public void init(UnionUserInfo unionUserInfo, PayInfo payInfo) {
        mUnionUserInfo = unionUserInfo;
        mPayInfo = payInfo;
    }

    /**
     * context is cast to Activity, so passing any other Context throws ClassCastException.
     * platform is only logged.
     */
    public void pay(Context context, PayInfo payInfo, int platform, final UnionCallBack payCallBack) {
        LogUtil.d("PayManager pay, platform is = " + platform);
        // The field is replaced first because getPayParams reads mPayInfo, not the argument.
        mPayInfo = payInfo;
        mActivity = new SoftReference<Activity>((Activity) context);
        Map<String, Object> params = getPayParams();
        PayHttpHelper.getInstance().requestOrder(params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {

                // Starting the intent, the Toast and the pay view all go through runOnUiThread, so
                // they run on the main thread whatever thread delivers the response.
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // getString throws JSONException when the key is missing, and the
                            // catch below only logs it.
                            String h5_pay_url = jsonObject.getString("h5_pay_url");
                            if (h5_pay_url.contains("weixin://")) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(h5_pay_url));
                                    mActivity.get().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(mActivity.get(), "请确认已安装微信", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                InvokeUi.invokePay(mActivity.get(), null, null, h5_pay_url);
                            }
                        } catch (JSONException e) {
                            LogUtil.d("server response h5_pay_url is error : " + e.toString());
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * The public params plus access_token are signed first, and "order" is added after signing, so
     * the sign covers only the top-level fields and not the nested order map.
     */
    public Map<String, Object> getPayParams() {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", mPayInfo.getAccess_token());
        String sign = ServiceInfo.getSign(params);
        params.put("sign", sign);
        // TreeMap keeps the order keys sorted, so the nested map and its logged JSON always list
        // its fields in the same order.
        Map<String, String> orderParams = new TreeMap<>();
        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("callback_url", mPayInfo.getAsync_callback_url());
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProduct_amount()));
        orderParams.put("product_desc", mPayInfo.getProduct_desc());
        orderParams.put("product_id", mPayInfo.getProduct_id());
        orderParams.put("product_name", mPayInfo.getProduct_name());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRole_id());
        orderParams.put("role_name", mPayInfo.getRole_name());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotal_charge()));
        orderParams.put("currency_code", mPayInfo.getCurrency_code());
        orderParams.put("server_id", mPayInfo.getServer_id());
        // Appending "" turns the value into a string, as String.valueOf does for the numeric
        // fields above.
        orderParams.put("pay_type", mPayInfo.getPay_type() + "");
        orderParams.put("extend", mPayInfo.getExtend());
        LogUtil.d("orderParams = " + new Gson().toJson(orderParams));
        params.put("order", orderParams);
        return params;
    }

    public UnionUserInfo getUnionUserInfo() {
        // This needs init to have set mUnionUserInfo. Each call overwrites the app id and channel
        // from SdkInfo on that shared object.
        mUnionUserInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
        mUnionUserInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
        LogUtil.d("getUnionUserInfo " + mUnionUserInfo.toString());
        return mUnionUserInfo;
    }

    public PayInfo getPaymentInfo() {
        return mPayInfo;
    }

    /**
     * Reports the H5 order that the page paid last to the pay server.
     */
    public void uploadPay(Context context, UnionCallBack callBack) {
        // out_trade_no is the static value that AccountJsInterface.pay sets just before a
        // purchase. It is an empty string until the first pay call, and only the latest order is
        // kept.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("out_trade_no", AccountJsInterface.out_order);
        PayHttpHelper.getInstance().uploadPay(ServiceInfo.putSign(params), callBack);
    }

}

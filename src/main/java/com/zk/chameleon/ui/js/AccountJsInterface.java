/*
 * Bridge object whose @JavascriptInterface methods let an H5 game page drive the channel SDK's
 * login, logout, signing and payment. Most calls are forwarded to ZKChannelInterface on the UI
 * thread of the WebView's Activity. Results go back to the page by evaluating a JavaScript
 * function named in the "callback" field of the page's JSON argument. pay records its order number
 * in the static out_order, and PayManager.uploadPay reads it when the channel purchase finishes.
 * setWebView must be called before the methods that use mWebView.
 */
package com.zk.chameleon.ui.js;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zk.chameleon.channel.ZKChannelAccountActionListener;
import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;
import com.zk.chameleon.channel.ZKChannelUserInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.EncryptUtil;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.MapUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.pay.PayManager;
import com.zk.chameleon.ui.base.BaseWebView;
import com.zk.chameleon.ui.dialog.ProtocolActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsInterface implements JsInterface {
    private BaseWebView mWebView;
    public static final String INTERFACE_NAME = "ZKh5game";
    public final Boolean flag = false;
    /**
     * Written by pay from the JavaScript bridge thread and read by PayManager on another thread,
     * hence volatile. Each pay call overwrites it.
     */
    public static volatile String out_order = "";

    @Override
    public void setWebView(BaseWebView webView) {
        this.mWebView = webView;
    }

    @JavascriptInterface
    public void sdkInit(final String data) {
        Log.d("Union", "h5 start init");

        Log.d("Union", "AcountJsInterface init success");
    }


    /**
     * Sorts the params by key, joins them as k=v pairs with "&", drops the trailing "&", appends
     * key and MD5-hashes the result. For example, {b=2, a=1} with key K hashes "a=1&b=2K". An
     * empty map makes deleteCharAt(-1) throw StringIndexOutOfBoundsException. A null key is
     * appended as the text "null".
     */
    public static String getSign(Map<String, Object> params, String key) {
        Map<String, Object> sort_param = MapUtil.sortMapByKey(params);
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<String, Object> entry : sort_param.entrySet()) {
            stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        // 签名原文在拼接密钥前输出，避免密钥写入日志
        LogUtil.d("original_sign = " + stringBuilder.toString());
        stringBuilder.append(key);
        return EncryptUtil.md5(stringBuilder.toString());
    }


    @JavascriptInterface
    public void authroizeCode(String code) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("scope", "base");
        params.put("authorize_code", code);
        // The signing key is the tk query parameter of the page the WebView loaded last.
        // getQueryParameter returns null when tk is absent.
        String url = mWebView.getLastUrl();

        Uri uri = Uri.parse(url);
        String tk = uri.getQueryParameter("tk");
        String sign = getSign(params, tk);
        params.put("sign", sign);
        HttpUtil.getInstance().post("https://userapi.gamevendor.example/token", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure logs the channel user out instead of reporting login.
                ZKChannelInterface.logout((Activity) mWebView.getContext());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String userInfo = response.body().string();
                LogUtil.i("doSDKLogin onSuccess:" + userInfo);
                try {
                    JSONObject jsonObject = new JSONObject(userInfo);
                    // On Android, getString also turns a numeric 200 into "200", so both forms
                    // count as success.
                    if (jsonObject.getString("code").equals("200")) {
                        JSONObject userdata = jsonObject.getJSONObject("data");
                        ZKChannelUserInfo zkUserInfo = new ZKChannelUserInfo();
                        zkUserInfo.setUserId(userdata.optString("user_id"));
                        zkUserInfo.setUserAccount(userdata.optString("user_name"));
                        zkUserInfo.setAccesstoken(userdata.optString("access_token"));
                        zkUserInfo.setVip(false);
                        ZKChannelInterface.onLoginRsp(zkUserInfo);
                        // The return skips the logout below. Any other code, a missing "data"
                        // object or a parse error falls through and logs out.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZKChannelInterface.logout((Activity) mWebView.getContext());
            }
        });
    }

    @JavascriptInterface
    public String getSdkInfo() {
        Log.d("Union", "h5 getSdkInfo init");
        JSONObject json = new JSONObject();
        try {
            json.put("ad_id", SdkInfo.getInstance().getUnionChannel());
            json.put("app_id", SdkInfo.getInstance().getAppId());
            json.put("sdk_version", SdkInfo.getInstance().getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Union", "h5 getSdkInfo init:" + json.toString());
        return json.toString();
    }


    @JavascriptInterface
    public String getSign(String data) {
        Log.d("Union", "h5 getSign ");
        Map<String, Object> map = new HashMap<>();

        try {
            JSONObject dataObject = new JSONObject(data);
            Iterator<String> sIterator = dataObject.keys();
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                String value = dataObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            LogUtil.e("h5 getSign is error" + e.getMessage());
            e.printStackTrace();
        }
        Map<String, Object> sort_param = MapUtil.sortMapByKey(map);
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<String, Object> entry : sort_param.entrySet()) {
            stringBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append(SdkInfo.getInstance().getUnionServerSecret());
        return EncryptUtil.md5(stringBuilder.toString());
    }

    @JavascriptInterface
    public void login(final String data) {
        // The call is ignored until ProtocolActivity.start has set isTouch.
        if (!ProtocolActivity.isTouch) {
            return;
        }
        Log.d("Union", "AcountJsInterface login start");
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZKChannelInterface.login((Activity) mWebView.getContext(),new ZKChannelUnionCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.d("Union", "h5 login success:" + jsonObject.toString());
                        try {
                            // getCallback returns null when data is not JSON or has no "callback"
                            // field. The page then gets a call to a function named null.
                            onCallback(getCallback(data), makeCallbackParams(1, jsonObject));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // A failure reports state 0 with data as the string "{}".
                        onCallback(getCallback(data), makeCallbackParams(0, null));
                    }
                }, new ZKChannelAccountActionListener() {
                    @Override
                    public void onAccountLogout() {
                        LogUtil.d("h5 onAccountLogout");
                        // Logout always calls this fixed global function, with an empty argument
                        // list.
                        onCallback("window.zkH5gameFloatLogout", "");
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void logout(final String data) {
        LogUtil.d("h5 logout Params = " + data);
        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZKChannelInterface.logout((Activity) mWebView.getContext());
            }
        });

    }

    @JavascriptInterface
    public void onLoginRsp(final String data) {

        ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("Union", "h5 onLoginRsp = " + data);
                ZKChannelUserInfo zkChannelUserInfo = new ZKChannelUserInfo();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    zkChannelUserInfo.setAccesstoken(jsonObject.optString("token"));
                    zkChannelUserInfo.setUserAccount(jsonObject.optString("account"));
                    zkChannelUserInfo.setUserId(jsonObject.optString("uid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZKChannelInterface.onLoginRsp(zkChannelUserInfo);

            }
        });

    }

    @JavascriptInterface
    public void pay(final String data) {
        LogUtil.d("h5 buy Params = " + data);

        try {
            // Null or empty data returns after logging, and the page gets no callback.
            if (data == null || data.length() == 0) {
                LogUtil.e("h5 buy Params is null ");
                return;
            }
            JSONObject json = new JSONObject(data);
            final String out_trade_no = json.optString("out_trade_no");
            // optInt gives 0 for missing or non-numeric values, and optString gives "" for missing
            // ones.
            final int total_charge = json.optInt("total_charge");
            final String product_id = json.optString("product_id");
            final String product_name = json.optString("product_name");
            final String product_desc = json.optString("product_desc");
            final int product_amount = json.optInt("product_amount");
            final String server_id = json.optString("server_id");
            final String role_id = json.optString("role_id");
            final String role_name = json.optString("role_name");
            final String extend = json.optString("extend");
            // Runs after the order upload succeeds. It serializes the result with Gson and
            // reparses it. If that JSON is not an object, jsonObject stays null and the page gets
            // state 1 with data "{}".
            final UnionCallBack uploadPayCallBack = new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    LogUtil.d("isNeedReport callback: ");
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(new Gson().toJson(o));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d("isNeedReport " + new Gson().toJson(o));
                    onCallback(getCallback(data), makeCallbackParams(1, jsonObject));
                }

                @Override
                public void onFailure(String msg) {
                }
            };

            // Set before the purchase starts so that uploadPay reports this order.
            out_order = out_trade_no;
            ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fixed arguments "0", 0, "0", "" and "server_name" fill the slots the
                    // page does not supply, while server_id comes from the page.
                    ZKChannelInterface.buy((Activity) mWebView.getContext(),
                            out_trade_no, total_charge,
                            product_id, product_name,
                            product_amount, product_desc,
                            role_id, role_name,
                            "0", 0, "0", "", server_id, "server_name",
                            extend, new ZKChannelUnionCallBack<Integer>() {
                                @Override
                                public void onSuccess(Integer errorCode) {
                                    // Success and failure both upload the order, so the page's
                                    // callback depends only on the upload result.
                                    PayManager.getInstance().uploadPay(mWebView.getContext(), uploadPayCallBack);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {

                                    PayManager.getInstance().uploadPay(mWebView.getContext(), uploadPayCallBack);
                                }
                            });
                }
            });
        } catch (JSONException e) {
            LogUtil.e("h5 buy get json Params is error");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void uploadBuyData(String data) {

    }

    @JavascriptInterface
    public void uploadUserData(String data) {
    }

    @JavascriptInterface
    public void getHtmlContent(String html) {
        System.out.println("====>html=" + html);
    }

    /**
     * Returns the value stored under the empty-string key, or null when data is not JSON or lacks
     * that key.
     */
    private String getParams(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param method
     * @return 返回JS回调方法名
     */

    private String getCallback(String method) {
        // The argument is the page's JSON payload, despite its name. The method returns null on a
        // parse failure or when "callback" is missing.
        try {
            JSONObject jsonObject = new JSONObject(method);
            return jsonObject.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For example, state 1 with {"uid":"7"} gives {"state":1,"msg":"success","data":{"uid":"7"}}.
     * Any state other than 0 reads "success". Null data is stored as the string "{}", not an
     * object.
     */
    private String makeCallbackParams(int state, JSONObject data) {
        JSONObject callbackParams = new JSONObject();
        try {
            callbackParams.put("state", state);
            String msg = (state == 0 ? "fail" : "success");
            callbackParams.put("msg", msg);
            callbackParams.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("callbackParams = " + callbackParams);
        return callbackParams.toString();
    }

    private void onCallback(final String method, final String params) {
        // loadUrl is posted to the WebView's thread because bridge calls arrive on another thread.
        // params is inserted into the script as it stands, so it must be a valid JavaScript
        // expression. For example, method cb and {"state":1} run javascript:cb({"state":1}).
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                Log.d("Union", "js callback method = " + method + ", params = " + params);
                mWebView.loadUrl("javascript:" + method + "(" + params + ")");
            }

        });

    }


}

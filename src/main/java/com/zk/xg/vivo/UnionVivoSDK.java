/*
 * Adapts the vivo union SDK to the IUnionYSdk channel interface through one shared instance whose
 * fields carry state from login to payment. The caller must call setLogoutCallBack before init;
 * init then sends an "active" event to the account server. login registers vivo account callbacks,
 * starts the vivo login, and passes the vivo open id and channel info to the account server. The
 * caller then hands the resulting user info to onLoginRsp. pay asks the server whether the charge
 * may be bought: if so, orderPay creates a server order and opens vivo's payV2, and if not, it
 * opens a web payment page. The activity lifecycle hooks do nothing.
 */
package com.zk.xg.vivo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.common.bean.DeviceInfo;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.InvokeUi;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.TimeUtil;
import com.zk.chameleon.channel.utils.UiUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.httpserver.PayHttpHelper;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.IActivityLifecycle;
import com.zk.chameleon.interfaces.IUnionYSdk;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.zk.chameleon.server.pay.PayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UnionVivoSDK implements IUnionYSdk, IActivityLifecycle {
    /**
     * Passed to vivo as the notify URL for every order that orderPay builds, whatever async
     * callback URL the PayInfo carries.
     */
    public static final String PAY_VIVO_CALLBACK_URL = "https://pay.example/provider/vivo/payment";
    private static UnionVivoSDK sInstance;
    /**
     * Set only by onLoginRsp. Both pay and orderPay read its access token, so onLoginRsp must run
     * before any payment.
     */
    private UnionUserInfo mUserInfo;
    /**
     * Set by setLogoutCallBack. init stops while this is null, and logout calls it directly.
     */
    private UnionCallBack mLogoutUnionCallBack;
    /**
     * Open id from the most recent vivo account login, sent to vivo as the ExtUid of each payment.
     */
    private String mOpenId;

    private UnionVivoSDK() {

    }

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static UnionVivoSDK getInstance() {
        if (sInstance == null) {
            sInstance = new UnionVivoSDK();
        }
        return sInstance;
    }

    @Override
    public void init(final Context context, final UnionCallBack unionCallBack) {
        // SdkInfo and DeviceInfo are filled from the context here because the activation map below
        // reads the app id, channel, version code, extra data and IMEI from them.
        SdkInfo.getInstance().init(context);
        DeviceInfo.getInstance().init(context);
        if (unionCallBack == null || context == null) {
            String error = "UnionVivoSDK init fail,UnionCallBack or context can not be null";
            throw new RuntimeException(error);
        }
        // Enforces the call order: if setLogoutCallBack has not run yet, init reports the error
        // through the callback instead of throwing, and sends no activation.
        if (this.mLogoutUnionCallBack == null) {
            String error = "UnionSDK init fail,请把 setLogoutCallBack 放在 init 接口前调用";
            LogUtil.e(error);
            unionCallBack.onFailure(error);
            return;
        }
        LogUtil.d("===*===");
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("app_id", SdkInfo.getInstance().getAppId());
        dataMap.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        dataMap.put("action_type", "active");
        dataMap.put("app_store_type", "vivo");
        dataMap.put("time", TimeUtil.unixTimeString());
        dataMap.put("extra", DeviceInfo.getInstance().getExtraData());
        dataMap.put("app_version", DeviceInfo.getInstance().getVersionCode() + "");
        // Activation sends os as "1", while the login request below sends "android".
        dataMap.put("os", "1");
        dataMap.put("clientid", DeviceInfo.getInstance().getIMEI());
        // On success the server result reaches the caller unchanged. On failure the caller's
        // callback is never called; a blocking dialog is shown instead.
        AccountHttpHelper.getInstance().activate(dataMap, new UnionCallBack() {
            @Override
            public void onSuccess(Object obj) {
                unionCallBack.onSuccess(obj);
            }
            @Override
            public void onFailure(String s) {
                showInitFailedDialog(context);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its only button, which finishes the activity, is the one
     * way out. The context must be an Activity for that cast to work.
     */
    private void showInitFailedDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                ((Activity) context).finish();
            }
        })
                .setMessage("初始化失败").create().show();
    }


    @Override
    public void login(final Context context, final UnionCallBack<LoginResponse> unionCallBack) {
        if (unionCallBack == null || context == null) {
            String error = "UnionVivoSDK login fail,UnionCallBack or context can not be null";
            throw new RuntimeException(error);
        }
        // The account callback is registered before VivoUnionSDK.login is called at the end of
        // this method, so login, logout and cancel events all reach it. The context must be an
        // Activity.
        VivoUnionSDK.registerAccountCallback((Activity) context, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, final String openId, String authToken) {
                Log.d("ZKVV","openid:"+openId);
                // The channel info string s is sent to the account server as vivo_adid inside the
                // "oauth_info" entry of the extra data.
                VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                    @Override
                    public void onReadResult(String s) {
                        Map<String, Object> params = ServiceInfo.getServerPublicParams();
                        params.put("scope", "base");
                        params.put("os", "android");
                        params.put("oauth_type", "vivo");
                        params.put("open_id", openId);

                        Log.d("ZKVV","channel info read");
                        // putSign runs before "extra" is added, so extra is put into the map that
                        // putSign returns after signing.
                        params = ServiceInfo.putSign(params);
                        final HashMap<String, Object> extraData = DeviceInfo.getInstance().getExtraData();
                        Log.d("ZKVV","Vivo ADinfp:"+s);
                        HashMap<String, Object> vivoMap=new HashMap<>();
                        vivoMap.put("vivo_adid",s);
                        extraData.put("oauth_info",vivoMap);
                        params.put("extra", extraData);
                        Log.d("ZKVV","login success");
                        // Stored before the account server answers, so orderPay sends this open id
                        // even if the server login later fails.
                        mOpenId=openId;
                        AccountHttpHelper.getInstance().login(context, params, new UnionCallBack<LoginResponse>() {
                            @Override
                            public void onSuccess(LoginResponse loginResponse) {
                                unionCallBack.onSuccess(loginResponse);
                            }
                            @Override
                            public void onFailure(String msg) {
                                Log.d("ZKVV",msg+"");
                                // The server's message is only logged. The caller always receives
                                // the fixed code "4".
                                unionCallBack.onFailure("4");
                            }
                        });
                    }
                } );
            }
            @Override
            public void onVivoAccountLogout(int i) {
                Log.d("ZKVV","logout");
                LogUtil.e("-----" + i);
                // A vivo-side logout is passed on through logout, which fires the callback set by
                // setLogoutCallBack.
                logout(context);
            }
            @Override
            public void onVivoAccountLoginCancel() {
                Log.d("ZKVV","cancel");
                LogUtil.i("-----登录取消");
                // A cancelled login reaches the caller as a failure carrying a text message, not a
                // numeric code.
                unionCallBack.onFailure("登录取消");
            }
        });
        Log.d("ZKVV","login");
        VivoUnionSDK.login((Activity) context);
    }


    @Override
    public void logout(Context context, UnionCallBack... unionCallBacks) {
        // Both arguments are ignored; the stored callback is only told "success" with null. That
        // callback is non-null once setLogoutCallBack has run.
        mLogoutUnionCallBack.onSuccess(null);
    }

    @Override
    public void pay(final Context context, final PayInfo payInfo, final UnionCallBack unionCallBack) {
        // Builds a signed request asking the pay server whether this total charge may be bought
        // through vivo billing.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("app_version", DeviceInfo.getInstance().getVersionCode()+"");
        params.put("app_store_type","vivo");
        params.put("time",TimeUtil.unixTimeString());
        params.put("access_token",mUserInfo.getAccess_token());
        params.put("total_charge",payInfo.getTotal_charge());
        params = ServiceInfo.putSign(params);
        // When the answer is true, payment continues in orderPay. When it is false, PayManager is
        // primed and a web page opens, and unionCallBack is not called from this method.
        PayHttpHelper.getInstance().isPurchase(params, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isPurchase) {
                if (isPurchase) {
                    orderPay(context,payInfo,unionCallBack);
                } else {
                    PayManager.getInstance().init(mUserInfo, payInfo);
                    InvokeUi.invokePay(context, mUserInfo, payInfo, "https://upload.example/page/restart/");
                }
            }

            @Override
            public void onFailure(String msg) {
                // A failure of the purchase check is shown as a toast on the UI thread and
                // forwarded unchanged.
                UiUtil.showShortToastOnUiThread(context,msg);
                unionCallBack.onFailure(msg);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void exit(final Context context, final ExitCallBack exitCallBack) {
        // vivo's exit dialog decides the outcome: cancelling it continues the game and confirming
        // it exits. The context must be an Activity.
        VivoUnionSDK.exit((Activity) context, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                exitCallBack.onContinueGame();
            }
            @Override
            public void onExitConfirm() {
                exitCallBack.onExitGame();
            }
        });
    }

    @Override
    public void setLogoutCallBack(UnionCallBack unionCallBack) {
        // A null callback throws at once, so init's later check can only fail when this method was
        // never called.
        if (unionCallBack == null) {
            String error = "UnionVivoSDK logout fail,UnionCallBack can not be null";
            throw new RuntimeException(error);
        }
        this.mLogoutUnionCallBack = unionCallBack;
    }

    @Override
    public void onLoginRsp(Context context, UnionUserInfo unionUserInfo) {
        this.mUserInfo = unionUserInfo;
    }


    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }
    /**
     * Joins the entries as key=value pairs separated by "&", then deletes the trailing "&". For
     * example, {vivo_appid=123} gives "vivo_appid=123". Pairs follow the map's iteration order.
     */
    private String bindmap(Map<String, String> sortParams) {

        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> item : sortParams.entrySet()) {
            joined.append(item.getKey() + "=" + item.getValue() + "&");
        }

        joined.deleteCharAt(joined.length() - 1);

        return joined.toString();
    }

    private void orderPay(final Context context, final PayInfo payInfo, final UnionCallBack unionCallBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", mUserInfo.getAccess_token());
        // The only extension field is the vivo channel app id, which bindmap turns into the
        // order's "extend" string.
        Map<String, String> extendParams=new HashMap<>();
        extendParams.put("vivo_appid",SdkInfo.getInstance().getChannelAppId());
        // Signing happens before the nested order map is attached, so the order map is added to
        // the map returned by putSign.
        params = ServiceInfo.putSign(params);
        // A TreeMap keeps the order keys sorted alphabetically in its iteration order.
        Map<String, String> orderParams = new TreeMap<>();
        orderParams.put("out_trade_no", payInfo.getOutTradeNo());
        orderParams.put("callback_url", payInfo.getAsync_callback_url());
        orderParams.put("product_amount", String.valueOf(payInfo.getProduct_amount()));
        orderParams.put("product_desc", payInfo.getProduct_desc());
        orderParams.put("product_id", payInfo.getProduct_id());
        orderParams.put("product_name", payInfo.getProduct_name());
        orderParams.put("rate", String.valueOf(payInfo.getRate()));
        orderParams.put("role_id", payInfo.getRole_id());
        orderParams.put("role_name", payInfo.getRole_name());
        orderParams.put("total_charge", String.valueOf(payInfo.getTotal_charge()));
        orderParams.put("currency_code", payInfo.getCurrency_code());
        orderParams.put("server_id", payInfo.getServer_id());
        orderParams.put("pay_type", "93");
        orderParams.put("extend", bindmap(extendParams));
        params.put("order", orderParams);

        // A successful server response supplies the order number and vivo signature. optString
        // returns an empty string for a missing key, and the builder receives that empty value.
        PayHttpHelper.getInstance().pay(params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject contentJson) {
                String cpOrderNo=contentJson.optString("zk_orderno");
                String signature=contentJson.optString("signature");
                VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
                // The order amount is the total charge turned into text, and the ext uid is the
                // open id saved during login, which is null if no vivo login has happened.
                builder.setAppId(SdkInfo.getInstance().getChannelAppId())
                        .setNotifyUrl(PAY_VIVO_CALLBACK_URL)
                        .setCpOrderNo(cpOrderNo)
                        .setOrderAmount(payInfo.getTotal_charge()+"")
                        .setExtUid(mOpenId)
                        .setVivoSignature(signature)
                        .setProductName(payInfo.getProduct_name())
                        .setProductDes(payInfo.getProduct_desc());
                VivoPayInfo vivoPayInfo = builder.build();

                // The payment result is delivered to the callback below. The context must be an
                // Activity.
                VivoUnionSDK.payV2((Activity)context, vivoPayInfo, new VivoPayCallback() {
                    @Override
                    public void onVivoPayResult(int results, OrderResultInfo orderResultInfo) {
                        // Only result 0 reports the transaction number complete to vivo and reaches
                        // onSuccess. Every other code reaches onFailure; -1 and -100 also toast.
                        if (results == 0) {
                            // 支付成功
                            List<String> orders = new ArrayList<>();
                            // The vivo transaction number from the result is the single entry
                            // reported as complete.
                            orders.add(orderResultInfo.getTransNo());
                            VivoUnionSDK.reportOrderComplete(orders,false);
                            UiUtil.showShortToast(context,"支付成功");
                        } else if (results == -1) {//支付取消
                            UiUtil.showShortToast(context,"支付取消");
                        } else if (results == -100) {//校验未知错误
                            UiUtil.showShortToast(context,"未知错误,请重启应用或联系客服");
                        }
                        if (results == 0) {
                            unionCallBack.onSuccess(orderResultInfo);
                        } else {
                            unionCallBack.onFailure(String.valueOf(results));
                        }
                    }
                });


            }

            @Override
            public void onFailure(String s) {
                // A failure to create the server order is toasted on the UI thread and passed to
                // the caller, and vivo payment is not started.
                UiUtil.showShortToastOnUiThread(context,s);
                unionCallBack.onFailure(s);
            }
        });

    }

}

/*
 * Static front the game calls for channel work. Most account, pay, exit and lifecycle calls are
 * forwarded to the UnionVivoSDK singleton, and their results become ZKChannelUnionCallBack calls:
 * 0 or the login JSON on success, code -1 on failure. State lives in statics: init registers a
 * logout hook that reaches the listener stored by login, and onLoginRsp stores the user whose
 * token buy puts on each order. Calls should go init, login, onLoginRsp, then buy. Role reports
 * bypass the adapter and go signed to the publisher's server.
 */
package com.zk.chameleon.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.httpserver.AccountHttpHelper;
import com.zk.chameleon.interfaces.ExitCallBack;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;
import com.zk.xg.vivo.UnionVivoSDK;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's entry to the union SDK: hands each call to the vivo adapter.
 */
public class ZKChannelInterface {
    /**
     * The pay notify address; it becomes each order's callback_url.
     */
    public static String PAY_CALLBACK = "";
    /**
     * The only failure code this class passes to the game, whatever the cause.
     */
    private static final int FAIL = -1;
    /**
     * Replaced by each login call and read by the logout hook set in init.
     */
    private static ZKChannelAccountActionListener sAccountListener;
    /**
     * Set by onLoginRsp, which must run before buy.
     */
    private static UnionUserInfo sUserInfo;

    public static void init(Activity activity, ZKChannelUnionCallBack<Integer> callBack) {
        // Registered before init so any later SDK logout reaches the listener; until login stores
        // one, the logout is dropped.
        UnionVivoSDK.getInstance().setLogoutCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (sAccountListener != null) {
                    sAccountListener.onAccountLogout();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
        // Init success reaches the game as 0, and failure as FAIL with the SDK's message.
        UnionVivoSDK.getInstance().init(activity, toUnionCallBack(callBack));
    }

    public static void login(Activity activity, final ZKChannelUnionCallBack<JSONObject> callBack,
                             ZKChannelAccountActionListener accountActionListener) {
        sAccountListener = accountActionListener;
        UnionVivoSDK.getInstance().login(activity, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                try {
                    // Gson serializes the LoginResponse and the text is re-parsed, so the game
                    // sees its fields under their serialized names; a parse error is reported as a
                    // failure.
                    callBack.onSuccess(new JSONObject(new Gson().toJson(loginResponse)));
                } catch (JSONException e) {
                    callBack.onFailure(FAIL, e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(FAIL, msg);
            }
        });
    }

    public static void logout(Activity activity) {
        UnionVivoSDK.getInstance().logout(activity);
    }

    public static void onLoginRsp(ZKChannelUserInfo zkChannelUserInfo) {
        // Each call replaces the stored user; union_app_id and union_channel stay unset here.
        sUserInfo = new UnionUserInfo();
        sUserInfo.setUser_id(zkChannelUserInfo.getUserId());
        sUserInfo.setUser_name(zkChannelUserInfo.getUserAccount());
        sUserInfo.setAccess_token(zkChannelUserInfo.getAccesstoken());
        UnionVivoSDK.getInstance().onLoginRsp(null, sUserInfo);
    }

    /**
     * @param totalCharge the amount in fen
     */
    public static void buy(Activity activity, String outTradeNo, int totalCharge, String productId,
                           String productName, int productAmount, String productDesc, String roleId,
                           String roleName, String roleLevel, int gold, String vipLevel, String unionName,
                           String serverId, String serverName, String extend,
                           ZKChannelUnionCallBack<Integer> callBack) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOutTradeNo(outTradeNo);
        payInfo.setTotal_charge(totalCharge);
        payInfo.setProduct_id(productId);
        payInfo.setProduct_name(productName);
        payInfo.setProduct_amount(productAmount);
        payInfo.setProduct_desc(productDesc);
        payInfo.setRole_id(roleId);
        payInfo.setRole_name(roleName);
        payInfo.setServer_id(serverId);
        payInfo.setExtend(extend);
        payInfo.setAccess_token(sUserInfo.getAccess_token());
        // PAY_CALLBACK is read at call time, so a change applies to later orders.
        payInfo.setAsync_callback_url(PAY_CALLBACK);
        UnionVivoSDK.getInstance().pay(activity, payInfo, toUnionCallBack(callBack));
    }

    public static void exit(final Activity activity, final ZKChannelUnionCallBack<Integer> callBack) {
        // If the player stays, onContinueGame does nothing and callBack is never called.
        UnionVivoSDK.getInstance().exit(activity, new ExitCallBack() {
            @Override
            public void onContinueGame() {

            }

            @Override
            public void onExitGame() {
                // The game hears success (0) before the activity finishes.
                callBack.onSuccess(0);
                activity.finish();
            }
        });
    }

    /**
     * Reports the role information with its type to the publisher's server.
     */
    public static void uploadInformation(Activity activity, InfomationType type, JSONObject data) {
        // Starts from the shared app_id, ad_id and time fields; the type is sent as its enum name,
        // e.g. ROLE_CREATE.
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("information_type", type.name());
        Iterator<String> keys = data.keys();
        // Every key of data is copied flat into params, so a key such as time overwrites the
        // shared value; signing comes after, so the sign covers the final map.
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, data.opt(key));
        }
        // The outcome is only logged; the caller is not told.
        AccountHttpHelper.getInstance().uploadRole(ServiceInfo.putSign(params), new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                LogUtil.i("uploadInformation onSuccess");
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.e("uploadInformation: " + msg);
            }
        });
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UnionVivoSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        UnionVivoSDK.getInstance().onCreate(activity, savedInstanceState);
    }

    /**
     * onStart, onSaveInstanceState and onRequestPermissionsResult pass nothing on to the SDK.
     */
    public static void onStart(Activity activity) {

    }

    public static void onRestart(Activity activity) {
        UnionVivoSDK.getInstance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        UnionVivoSDK.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        UnionVivoSDK.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        UnionVivoSDK.getInstance().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        UnionVivoSDK.getInstance().onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        UnionVivoSDK.getInstance().onNewIntent(activity, intent);
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {

    }

    /**
     * Any success payload becomes 0 for the game, and a failure becomes FAIL plus the SDK's
     * message.
     */
    private static UnionCallBack toUnionCallBack(final ZKChannelUnionCallBack<Integer> callBack) {
        return new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                callBack.onSuccess(0);
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(FAIL, msg);
            }
        };
    }
}

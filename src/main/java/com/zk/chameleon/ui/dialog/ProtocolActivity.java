/*
 * Launch gate that may show a user agreement before handing off to the real entry Activity. If the
 * stored "isAgree" preference is true it forwards at once. Otherwise it posts a signed request
 * carrying the game id, ad channel, stored client id, a random trace id and a timestamp, and the
 * response decides whether ProtocolDialogV2 is shown. A network error, a ret other than 1, show
 * being false or unparseable JSON all forward straight away. start sets the static isTouch flag
 * that AccountJsInterface.login checks, launches the Activity named by the ZK_PROTOCOL_ACT
 * meta-data and finishes this one.
 */
package com.zk.chameleon.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.common.bean.ServiceInfo;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.interfaces.UnionCallBack;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolActivity extends Activity {
    /**
     * Becomes true only in start. Until then AccountJsInterface.login returns without doing
     * anything.
     */
    public static boolean isTouch = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class only reads the preference and never writes it.
        boolean isAgree = PreferenceUtil.getBoolean(ProtocolActivity.this, "isAgree");
        if (isAgree) {
            start();
            return;
        }

        // ZK_APPID must be an integer in the manifest meta-data. A missing key yields the text
        // "null", and parseInt then throws NumberFormatException.
        final int gameId = Integer.parseInt(getMetaData(ProtocolActivity.this, "ZK_APPID"));
        // The union channel must likewise parse as an int.
        int adId = Integer.parseInt(SdkInfo.getInstance().getUnionChannel());
        String clientId = PreferenceUtil.getString(ProtocolActivity.this, "zkOaid");
        // A new random id for each request, lowercased.
        String traceId = UUID.randomUUID().toString().toLowerCase();
        // Seconds since the epoch, truncated to int.
        int ts = (int) (System.currentTimeMillis() / 1000);
        // TreeMap keeps the keys sorted. The sign is computed before "sign" is added, so it does
        // not cover itself.
        Map<String, Object> map = new TreeMap<>();
        map.put("game_id", gameId);
        map.put("ad_id", adId);
        map.put("client_id", clientId);
        map.put("trace_id", traceId);
        map.put("ts", ts);
        String sign = ServiceInfo.getSign(map);
        map.put("sign", sign);
        HttpUtil.getInstance().post("https://ares.gamevendor.example/api/v1/agreement/get", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error does not block the game. It forwards as if no agreement had to
                // be shown.
                start();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once, and the text is parsed from this copy.
                String body = response.body().string();
                Log.d("Union", "response body = " + body);
                try {
                    JSONObject bodyJson = new JSONObject(body);
                    JSONObject data = bodyJson.optJSONObject("data");
                    // If "ret" is missing, getInt throws, and the catch below forwards.
                    if (bodyJson.getInt("ret") == 1) {
                        String main_title = data.optString("main_title");
                        String main_content = data.optString("main_content");
                        String agree_button = data.optString("agree_button");
                        String disagree_button = data.optString("disagree_button");
                        String confirm_content = data.optString("confirm_content");
                        String review_button = data.optString("review_button");
                        String exit_button = data.optString("exit_button");
                        // optBoolean gives false when "show" is absent, so a missing field
                        // forwards without a dialog.
                        boolean show = data.optBoolean("show");
                        if (show) {
                            show(main_title, main_content, agree_button, disagree_button, confirm_content, review_button, exit_button);
                        }else{
                            start();
                        }

                    } else {
                        start();
                    }
                } catch (JSONException e) {
                    start();
                }
            }
        });
    }

    /**
     * The dialog texts come straight from the server response. start runs only when the dialog
     * calls onSuccess, and onFailure leaves this Activity open.
     */
    private void show(String main_title, String main_content, String agree_button, String disagree_button, String confirm_content, String review_button, String exit_button) {
        ProtocolDialogV2 dialog = new ProtocolDialogV2();
        dialog.setContext(ProtocolActivity.this);
        dialog.setAgree_button(agree_button);
        dialog.setMain_content(main_content);
        dialog.setMain_title(main_title);
        dialog.setDisagree_button(disagree_button);
        dialog.setConfirm_content(confirm_content);
        dialog.setExit_button(exit_button);
        dialog.setReview_button(review_button);
        dialog.setCallBack(new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                start();
            }

            @Override
            public void onFailure(String msg) {

            }
        });
        dialog.show(getFragmentManager(), "ProtocolDialog");
    }
    /**
     * isTouch is set before the next Activity starts, so the WebView there already sees it as
     * true. doOutAction runs before the launch. If the class name cannot be found, the error is
     * only logged, finish still runs, and nothing is started.
     */
    private void start() {
        isTouch = true;
        doOutAction();
        try {
            String activityName = getMetaData(ProtocolActivity.this, "ZK_PROTOCOL_ACT");
            Class clz = Class.forName(activityName);
            startActivity(new Intent(ProtocolActivity.this, clz));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.d("error", e.toString());
        }
        finish();
    }

    /**
     * Empty hook that start calls just before the launch. A subclass can override it to run code
     * at that point.
     */
    public void doOutAction() {

    }

    /**
     * Returns null when the package info or its meta-data bundle is unavailable. A missing key
     * gives the text "null", and a numeric value such as 1001 gives "1001" through String.valueOf.
     */
    public String getMetaData(Context mContext, String key) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 获取application中的metaData
        String value = null;
        if (applicationInfo != null && applicationInfo.metaData != null) {
            value = String.valueOf(applicationInfo.metaData.get(key));
        }
        return value;
    }
}

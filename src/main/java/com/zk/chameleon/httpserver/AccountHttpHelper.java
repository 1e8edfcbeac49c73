/*
 * Lazily created singleton that posts parameter maps as JSON through HttpUtil to the user server's
 * activate, login and role endpoints. The shared post, also used by PayHttpHelper, parses each
 * reply and hands the result to deliver, which always calls back on the main thread. login also
 * maps the data object onto LoginResponse.
 */
package com.zk.chameleon.httpserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zk.chameleon.channel.utils.HttpUtil;
import com.zk.chameleon.interfaces.UnionCallBack;
import com.zk.chameleon.server.login.LoginResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the publisher's user server. Every answer is {code, msg, data}: code 200 hands data
 * to the callback, any other answer its msg; both on the main thread.
 */
public class AccountHttpHelper {
    private static final String ACTIVATE_URL = "https://userapi.example/sdk/active";
    private static final String LOGIN_URL = "https://userapi.example/sdk/login";
    private static final String ROLE_URL = "https://userapi.example/sdk/role";
    private static AccountHttpHelper sInstance;

    private AccountHttpHelper() {

    }

    public static synchronized AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    public void activate(Map<String, Object> params, UnionCallBack callBack) {
        post(ACTIVATE_URL, params, callBack);
    }

    public void login(Context context, Map<String, Object> params, final UnionCallBack<LoginResponse> callBack) {
        post(LOGIN_URL, params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callBack.onSuccess(new Gson().fromJson(data.toString(), LoginResponse.class));
            }

            @Override
            public void onFailure(String msg) {
                callBack.onFailure(msg);
            }
        });
    }

    public void uploadRole(Map<String, Object> params, UnionCallBack callBack) {
        post(ROLE_URL, params, callBack);
    }

    /**
     * Package-private so PayHttpHelper can reuse the same reply handling.
     */
    static void post(String url, Map<String, Object> params, final UnionCallBack<JSONObject> callBack) {
        HttpUtil.getInstance().post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network error reaches onFailure with its message, or with the text "null" when
                // it has none.
                deliver(callBack, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole body on OkHttp's callback thread.
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    // A missing code reads as 0, which counts as failure; e.g.
                    // {"code":200,"data":{"uid":"7"}} hands {"uid":"7"} to onSuccess, while
                    // {"code":401,"msg":"bad sign"} hands "bad sign" to onFailure.
                    if (json.optInt("code") == 200) {
                        JSONObject data = json.optJSONObject("data");
                        // A success without a data object still succeeds, with an empty object,
                        // since deliver treats null data as failure.
                        deliver(callBack, data == null ? new JSONObject() : data, null);
                    } else {
                        deliver(callBack, null, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, such as an HTML error page, is passed to onFailure
                    // as it came.
                    deliver(callBack, null, body);
                }
            }
        });
    }

    /**
     * Non-null data means success; otherwise msg goes to onFailure.
     */
    private static void deliver(final UnionCallBack<JSONObject> callBack, final JSONObject data, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFailure(msg);
                }
            }
        });
    }
}

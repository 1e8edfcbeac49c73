/*
 * Hosts a web game in a BaseWebView and routes the page's calls to abstract SDK hooks that a
 * subclass supplies. onCreate first lets the subclass set the package and game ids. It then builds
 * the page address from the ZK_GAME_URL manifest meta-data plus those ids, registers two
 * JavaScript bridges, loads the page and only then starts SDK init. The GYGame bridge parses any
 * JSON arguments and turns login, logout, pay and role-report calls into the doSDK hooks, and the
 * back key goes to the exit hook.
 */
package com.syvotix.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.ui.base.BaseWebView;
import com.zk.chameleon.ui.js.AccountJsInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game screen: shows the game page and hands the page's calls to the SDK hooks.
 */
public abstract class GYActivity extends Activity {
    public static final String BRIDGE_NAME = "GYGame";
    protected String _packageId;
    protected String _gameId;
    protected boolean _isInitSuccess;
    protected boolean _isLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because _packageId and _gameId are read into the page address below.
        doPackageVarsInit();
        BaseWebView webView = new BaseWebView(this);
        setContentView(webView);
        webView.addJavascriptInterface(new GameJsInterface(), BRIDGE_NAME);
        AccountJsInterface accountJsInterface = new AccountJsInterface();
        accountJsInterface.setWebView(webView);
        webView.addJavascriptInterface(accountJsInterface, AccountJsInterface.INTERFACE_NAME);
        // Adds the ids as encoded query parameters; e.g. ids p1 and g1 add
        // package_id=p1&game_id=g1 to the game URL's query, after any query it already has.
        webView.loadUrl(Uri.parse(getGameUrl()).buildUpon()
                .appendQueryParameter("package_id", _packageId)
                .appendQueryParameter("game_id", _gameId).toString());
        doSDKInit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the default finish never runs and leaving is up to
        // doSDKExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doSDKExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void makeToastText(final String text) {
        // Bridge calls arrive on a WebView background thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GYActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getGameUrl() {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("ZK_GAME_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package should not fail; if it does, onCreate stops with
            // this unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    protected abstract void doPackageVarsInit();

    protected abstract void doSDKInit();

    protected abstract void doSDKLogin();

    protected abstract void doSDKLogout();

    protected abstract void doSDKPay(JSONObject jsonObject);

    protected abstract void doSDKUploadUserInfo(String flag, JSONObject objInfo);

    protected abstract void doSDKExit();

    /**
     * What the game page calls.
     */
    private class GameJsInterface {
        @JavascriptInterface
        public void login() {
            doSDKLogin();
        }

        @JavascriptInterface
        public void logout() {
            doSDKLogout();
        }

        @JavascriptInterface
        public void pay(String json) {
            // Malformed JSON is only logged; doSDKPay is not called and the page gets no error
            // back.
            try {
                doSDKPay(new JSONObject(json));
            } catch (JSONException e) {
                LogUtil.e("pay params error: " + e.getMessage());
            }
        }

        @JavascriptInterface
        public void uploadUserInfo(String flag, String json) {
            try {
                doSDKUploadUserInfo(flag, new JSONObject(json));
            } catch (JSONException e) {
                LogUtil.e("uploadUserInfo params error: " + e.getMessage());
            }
        }
    }
}

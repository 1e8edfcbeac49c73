/*
 * Robolectric tests of the H5 page's ZKh5game bridge and the cashier page's ZKPay bridge. Each
 * call goes through Host.call. The test then reads the javascript: callback the app loaded into
 * the web view, the server's recorded requests, logs and toasts. setUp clears
 * ProtocolActivity.isTouch and stores isAgree, so a normal launch reaches the game screen. ORDER
 * drives both pay tests, with its charge changed to pick the path.
 */
package com.zk.chameleon.ui.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.syvotix.zkfaxing.MainActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.ui.WebActivity;
import com.zk.chameleon.ui.dialog.ProtocolActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {
    /**
     * With total_charge 90000 the order opens the cashier page, while the same order at 600 goes
     * through vivo and is reported; callback names the page function that receives the result.
     */
    private static final String ORDER = "{\"out_trade_no\":\"H1\",\"total_charge\":90000,\"product_id\":\"p\","
            + "\"product_name\":\"big\",\"product_amount\":1,\"server_id\":\"s\",\"callback\":\"onPay\"}";
    private Host host;

    @Before
    public void setUp() throws Exception {
        ProtocolActivity.isTouch = false;
        host = new Host();
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
    }

    @After
    public void tearDown() {
        host.server.stop();
        // cancelLogin is static and one test sets it, so it is reset for the tests after.
        VivoUnionSDK.cancelLogin = false;
    }

    /**
     * The app answers the page by loading javascript: addresses, so the last loaded address of the
     * top web view is also its latest callback.
     */
    private String lastPage() {
        return shadowOf(host.webView()).getLastLoadedUrl();
    }

    /**
     * True if any log line under the tag has exactly this message.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sdkInfoAndSignature() throws Exception {
        host.launch();
        JSONObject info = new JSONObject((String) host.call("ZKh5game", "getSdkInfo", ""));
        // ad_id and app_id are the channel and app id that SdkInfo holds.
        assertEquals("2001", info.getString("ad_id"));
        assertEquals("1001", info.getString("app_id"));
        assertEquals("1.0.0", info.getString("sdk_version"));
        // md5("a=1&b=2zk5ecret9a7c"), worked out by hand
        assertEquals("fd6a73c48cb56d4062f8b3d6747d8360", host.call("ZKh5game", "getSign", "{\"b\":\"2\",\"a\":\"1\"}"));
        // sdkInit with an empty object is checked only by its log line.
        host.call("ZKh5game", "sdkInit", "{}");
        assertTrue(logged("Union", "h5 start init"));
    }

    @Test
    public void h5LoginWaitsForTheAgreement() throws Exception {
        // the game screen brought back without the launcher, as after the process was ended
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Host.webView(game) is needed because this activity is not in Host's list, and the bridge
        // is called directly, so settle is run by hand; with isTouch cleared, no login request
        // goes out.
        AccountJsInterface bridge = (AccountJsInterface) shadowOf(Host.webView(game))
                .getJavascriptInterface(AccountJsInterface.INTERFACE_NAME);
        bridge.login("{\"callback\":\"onLogin\"}");
        host.settle();
        assertNull(host.server.lastRequest("/sdk/login"));
    }

    @Test
    public void h5LoginHandsTheCodeToThePageAndExchangesIt() throws Exception {
        host.launch();
        host.call("ZKh5game", "login", "{\"callback\":\"onLogin\"}");
        String callback = lastPage();
        assertTrue(callback, callback.startsWith("javascript:onLogin({\"state\":1,\"msg\":\"success\",\"data\":{\"code\":"));
        // The regex keeps only the value of the code field from the callback.
        String code = callback.replaceAll(".*\"code\":\"([^\"]+)\".*", "$1");
        host.call("ZKh5game", "authroizeCode", code);
        JSONObject token = host.server.lastRequest("/token");
        assertEquals(code, token.getString("authorize_code"));
        // Page token requests are signed with the tk key from the game address, not with the app
        // key of the native login.
        assertEquals(AccountJsInterface.getSign(ServerStandIn.signedFields(token), "h5key7f3a"), token.getString("sign"));
        host.call("ZKh5game", "logout", "{}");
        assertEquals("javascript:window.zkH5gameFloatLogout()", lastPage());
        // cancelLogin makes the vivo login fail, which reaches the page as state 0 with an empty
        // data object.
        VivoUnionSDK.cancelLogin = true;
        host.call("ZKh5game", "login", "{\"callback\":\"onLogin\"}");
        assertEquals("javascript:onLogin({\"state\":0,\"msg\":\"fail\",\"data\":\"{}\"})", lastPage());
        // the code was used: refused
        host.call("ZKh5game", "authroizeCode", code);
        // A refused code ends in the same float logout call as logout.
        assertEquals("javascript:window.zkH5gameFloatLogout()", lastPage());
    }

    @Test
    public void h5PayTakesThePageOrderAndRefusesAnEmptyOne() throws Exception {
        host.launch();
        // onLoginRsp stores the session whose token t1 and uid 9 come back later as access_token
        // and user_id.
        host.call("ZKh5game", "onLoginRsp", "{\"token\":\"t1\",\"account\":\"acc\",\"uid\":\"9\"}");
        // An empty order is rejected with a log line, before any request is sent.
        host.call("ZKh5game", "pay", "");
        assertTrue(logged("ZKUnion", "h5 buy Params is null "));
        assertNull(host.server.lastRequest("/pay/is_purchase"));
        // paid through vivo (unpaid), then reported
        host.call("ZKh5game", "pay", ORDER.replace("90000", "600"));
        assertEquals("H1", host.server.lastRequest("/pay/h5_report").getString("out_trade_no"));
        assertEquals("javascript:onPay({\"state\":1,\"msg\":\"success\",\"data\":{\"out_trade_no\":\"H1\"}})", lastPage());
        host.call("ZKh5game", "pay", ORDER);
        JSONObject isPurchase = host.server.lastRequest("/pay/is_purchase");
        assertEquals("t1", isPurchase.getString("access_token"));
        assertEquals(90000, isPurchase.getInt("total_charge"));
        assertTrue(host.top() instanceof WebActivity);
    }

    @Test
    public void cashierPagePaysInWeChatOrOnTheWeb() throws Exception {
        host.launch();
        host.call("ZKh5game", "onLoginRsp", "{\"token\":\"t1\",\"account\":\"acc\",\"uid\":\"9\"}");
        // Paying the large order opens WebActivity, whose ZKPay bridge the following calls use.
        host.call("ZKh5game", "pay", ORDER);
        JSONObject user = new JSONObject((String) host.call("ZKPay", "getUnionUserInfo", ""));
        assertEquals("9", user.getString("user_id"));
        assertEquals("1001", user.getString("union_app_id"));
        assertEquals("H1", new JSONObject((String) host.call("ZKPay", "getPaymentInfo", "")).getString("out_trade_no"));
        // pay 1 sends an h5_order with pay_type 1 and loads the cashier address, whose path ends
        // in ZK and digits; the comparison strips that ending.
        host.call("ZKPay", "pay", "1");
        assertEquals("1", host.server.lastRequest("/pay/h5_order").getJSONObject("order").getString("pay_type"));
        assertEquals("/cashier/", Uri.parse(lastPage()).getPath().replaceAll("ZK\\d+$", ""));
        // pay 2 opens a weixin: link, which Host records as an intent for another app.
        host.call("ZKPay", "pay", "2");
        assertTrue(host.report().contains("intent android.intent.action.VIEW weixin://wap/pay?prepayid="));
        // checkActivities(true) makes Robolectric throw when no activity takes a started intent,
        // as on a phone without WeChat, so the next pay 2 ends in the install toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        host.call("ZKPay", "pay", "2");
        assertEquals("请确认已安装微信", ShadowToast.getTextOfLatestToast());
    }
}

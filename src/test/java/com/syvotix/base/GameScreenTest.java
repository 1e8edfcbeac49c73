/*
 * Robolectric tests of the game screen that the launcher opens once the agreement flag is stored.
 * Each test drives the screen through Host: it calls the page's GYGame bridge as the game page
 * would, then checks the requests the server recorded, toasts, ZKUnion logs and static fields of
 * VivoUnionSDK. setUp creates Host first, whose constructor points HttpUtil's server property at
 * the server it starts, and then stores isAgree so the launcher skips the agreement dialog. The
 * helpers start, login and pay build on each other, and most tests open with one of them.
 */
package com.syvotix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syvotix.zkfaxing.MainActivity;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.ui.WebActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Role fields the page sends after the report flag; serverId s1 is the value the role test
     * expects back as server_id.
     */
    private static final String ROLE = "{\"serverId\":\"s1\",\"roleLv\":3,\"roleName\":\"hero\",\"roleId\":\"r1\","
            + "\"serverName\":\"one\",\"createTime\":\"1700000000\",\"levelTime\":\"1700000100\",\"ext\":\"0\"}";
    private Host host;
    private GYActivity game;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "isAgree", true);
    }

    /**
     * payResult is static, so it is put back to -1 here; otherwise the next test would pay with
     * the result code the last one set.
     */
    @After
    public void tearDown() {
        host.server.stop();
        VivoUnionSDK.payResult = -1;
    }

    private void start() {
        host.launch();
        // The cast needs the launcher's newest unfinished activity to be a GYActivity, which
        // exposes the _isInitSuccess and _isLogin flags the tests read.
        game = (GYActivity) host.top();
    }

    private void login() throws Exception {
        start();
        host.call("GYGame", "login", "");
    }

    /**
     * The price is in yuan and the app sends it times 100: pay(6) is recorded as total_charge 600,
     * and the vivo order amount becomes "600".
     */
    private void pay(int yuan) throws Exception {
        host.call("GYGame", "pay", "{\"bill\":\"B1\",\"price\":" + yuan + ",\"pId\":\"p1\",\"pName\":\"gems\"}");
    }

    @Test
    public void startLoadsTheGamePageWithBothBridgesAndActivates() throws Exception {
        start();
        WebView webView = host.webView();
        assertTrue(game instanceof MainActivity);
        // The tk value here is the key that H5BridgeTest expects on the page's own token requests.
        assertEquals("https://h5.gamevendor.example/game/index.html?tk=h5key7f3a&package_id=3&game_id=88",
                shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("GYGame"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("ZKh5game"));
        // Start alone sends the activation request, and _isInitSuccess is true only after it
        // succeeded, as the next test shows with the server down.
        assertEquals("active", host.server.lastRequest("/sdk/active").getString("action_type"));
        assertTrue(game._isInitSuccess);
    }

    @Test
    public void failedActivationShowsADialogThatOnlyLeaves() {
        // Stopping the server before start makes activation fail, which brings up the init failure
        // dialog whose only button leaves the game.
        host.server.stop();
        start();
        assertEquals("初始化失败", shadowOf(host.dialog()).getMessage().toString());
        host.tap("退出游戏");
        assertFalse(game._isInitSuccess);
        assertTrue(game.isFinishing());
    }

    @Test
    public void loginExchangesTheAuthorizeCodeForTheUser() throws Exception {
        login();
        JSONObject login = host.server.lastRequest("/sdk/login");
        // Both ids contain 105500123, the channel app id that UnionVivoApplicationTest reads from
        // SdkInfo.
        assertEquals("vivo", login.getString("oauth_type"));
        assertEquals("vivo_open_105500123", login.getString("open_id"));
        assertEquals("vivo_store_105500123",
                login.getJSONObject("extra").getJSONObject("oauth_info").getString("vivo_adid"));
        JSONObject token = host.server.lastRequest("/token");
        // The sign is checked by recomputing it from the recorded fields with MainActivity.getSign
        // and the app key, so any change in the signed fields makes the two differ.
        assertEquals(MainActivity.getSign(ServerStandIn.signedFields(token), "zk5ecret9a7c"), token.getString("sign"));
        assertTrue(game._isLogin);
    }

    @Test
    public void refusedTokenLogsOut() throws Exception {
        // Listing the open id as closed makes the server refuse the token exchange; the app
        // answers with a logout toast and stays logged out.
        host.server.closedOpenIds.add("vivo_open_105500123");
        login();
        assertEquals("logout", ShadowToast.getTextOfLatestToast());
        assertFalse(game._isLogin);
    }

    @Test
    public void logoutReachesTheAccountListener() throws Exception {
        login();
        // Logout is tried two ways: from the page here, and from the SDK side after a new login.
        host.call("GYGame", "logout", "");
        assertEquals("logout", ShadowToast.getTextOfLatestToast());
        assertFalse(game._isLogin);
        host.call("GYGame", "login", "");
        // signOut is called outside Host.call, which settles by itself, so settle is needed to run
        // the main looper and wait for open requests before the flag is read.
        VivoUnionSDK.signOut();
        host.settle();
        assertFalse(game._isLogin);
    }

    @Test
    public void vivoPayReportsOnlyAPaidOrderComplete() throws Exception {
        login();
        // Each row holds the vivo pay result code, the expected toast, how many orders become
        // complete (1 only for code 0) and the last ZKUnion log line.
        Object[][] results = {{0, "支付成功", 1, "buy onSuccess0"}, {-1, "支付取消", 0, "buy-1 -1"},
                {-100, "未知错误,请重启应用或联系客服", 0, "buy-1 -100"}};
        for (Object[] result : results) {
            // completedOrders only grows across the loop, so the count is taken before each pay
            // and compared with it afterwards.
            int completed = VivoUnionSDK.completedOrders.size();
            VivoUnionSDK.payResult = (Integer) result[0];
            pay(6);
            assertEquals(600, host.server.lastRequest("/pay/is_purchase").getInt("total_charge"));
            JSONObject order = host.server.lastRequest("/pay/order").getJSONObject("order");
            assertEquals("93", order.getString("pay_type"));
            // extend carries the same vivo app id that the login ids contain.
            assertEquals("vivo_appid=105500123", order.getString("extend"));
            assertEquals("600", VivoUnionSDK.lastPayInfo.getOrderAmount());
            assertEquals(result[1], ShadowToast.getTextOfLatestToast());
            assertEquals(completed + (Integer) result[2], VivoUnionSDK.completedOrders.size());
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ZKUnion");
            assertEquals(result[3], logs.get(logs.size() - 1).msg);
        }
    }

    @Test
    public void payWithoutVivoOpensTheCashierAndAServerErrorIsToasted() throws Exception {
        login();
        // A zero price ends in a toast; 900 yuan, sent as 90000, opens the cashier WebActivity
        // instead of vivo, and the test checks the address it loaded.
        pay(0);
        assertEquals("订单金额错误", ShadowToast.getTextOfLatestToast());
        pay(900);
        assertTrue(host.top() instanceof WebActivity);
        assertEquals("https://upload.example/page/restart/", shadowOf(host.webView()).getLastLoadedUrl());
    }

    @Test
    public void roleReportsSendTheirTypeAndFields() throws Exception {
        start();
        String[][] flags = {{"upgradeRole", "ROLE_LEVEL_UP"}, {"loginLogin", "ENTER_LOGIN_SERVER"},
                {"loginRole", "ENTER_GAME_SERVER"}, {"createRole", "ROLE_CREATE"}};
        for (String[] flag : flags) {
            // Flag and role JSON go as one space-joined argument, and Host.call splits it into as
            // many parts as uploadUserInfo takes.
            host.call("GYGame", "uploadUserInfo", flag[0] + " " + ROLE);
            JSONObject report = host.server.lastRequest("/sdk/role");
            assertEquals(flag[1], report.getString("information_type"));
            assertEquals("s1", report.getString("server_id"));
        }
        // A second loginLogin report is checked to carry has_role 0.
        host.call("GYGame", "uploadUserInfo", "loginLogin " + ROLE);
        assertEquals(0, host.server.lastRequest("/sdk/role").getInt("has_role"));
    }

    @Test
    public void backAsksTheVivoExitDialog() {
        start();
        // Back brings up vivo's exit dialog: continue keeps the screen open, exit finishes it.
        host.back();
        host.tap("继续游戏");
        assertFalse(game.isFinishing());
        host.back();
        host.tap("退出");
        assertTrue(game.isFinishing());
    }
}

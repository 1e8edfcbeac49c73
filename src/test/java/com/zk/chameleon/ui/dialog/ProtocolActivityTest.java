/*
 * Robolectric tests of the agreement step at launch. Host starts the launcher, and each test reads
 * the agreement request the server recorded, taps the dialog's buttons, then checks where the app
 * ended up, the stored isAgree flag and ProtocolActivity.isTouch. Only the last test stores
 * isAgree beforehand. In the others Robolectric's fresh preferences mean the agreement is fetched
 * first.
 */
package com.zk.chameleon.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.syvotix.zkfaxing.MainActivity;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.ui.js.AccountJsInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // isTouch is static and outlives a test, so it is cleared before each one; the tests
        // expect it set once the game may start, and still false after leaving.
        ProtocolActivity.isTouch = false;
        host = new Host();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    @Test
    public void agreeingIsRememberedAndStartsTheGame() throws Exception {
        host.launch();
        JSONObject request = host.server.lastRequest("/api/v1/agreement/get");
        // 1001 and 2001 are the app id and channel that UnionVivoApplicationTest reads from
        // SdkInfo; client_id must equal the stored zkOaid.
        assertEquals(1001, request.getInt("game_id"));
        assertEquals(2001, request.getInt("ad_id"));
        assertEquals(PreferenceUtil.getString(app, "zkOaid"), request.getString("client_id"));
        // The sign is recomputed from the recorded fields with AccountJsInterface.getSign and the
        // app key.
        assertEquals(AccountJsInterface.getSign(ServerStandIn.signedFields(request), "zk5ecret9a7c"),
                request.getString("sign"));
        assertEquals("用户协议", shadowOf(host.dialog()).getTitle().toString());
        host.tap("同意");
        assertTrue(PreferenceUtil.getBoolean(app, "isAgree"));
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(ProtocolActivity.isTouch);
    }

    @Test
    public void disagreeingOffersTheAgreementAgainOrLeaves() {
        host.launch();
        // Disagree does not leave at once: the confirm offers review, which brings the agreement
        // back, or exit, which finishes the only activity, so top() gives null and nothing is
        // stored.
        host.tap("不同意");
        assertEquals("不同意将无法进入游戏", shadowOf(host.dialog()).getMessage().toString());
        host.tap("查看协议");
        assertEquals("用户协议", shadowOf(host.dialog()).getTitle().toString());
        host.tap("不同意");
        host.tap("退出");
        assertNull(host.top());
        assertFalse(PreferenceUtil.getBoolean(app, "isAgree"));
        assertFalse(ProtocolActivity.isTouch);
    }

    @Test
    public void noAgreementToShowGoesStraightToTheGame() {
        // Each of these server answers skips the dialog and goes to the game; launching again for
        // each answer still works because top() returns the newest unfinished activity.
        for (String answer : new String[]{"hidden", "refused", "broken"}) {
            host.server.agreement = answer;
            host.launch();
            assertTrue(answer, host.top() instanceof MainActivity);
            assertNull(answer, host.dialog());
        }
    }

    @Test
    public void anUnreachableAgreementServerGoesStraightToTheGame() {
        // With the server stopped, the failed agreement request also leads straight to the game.
        host.server.stop();
        host.launch();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void agreedBeforeGoesStraightToTheGame() throws Exception {
        PreferenceUtil.putBoolean(app, "isAgree", true);
        host.launch();
        // A stored agreement skips the request entirely, so the server has none to return.
        assertNull(host.server.lastRequest("/api/v1/agreement/get"));
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(ProtocolActivity.isTouch);
    }
}

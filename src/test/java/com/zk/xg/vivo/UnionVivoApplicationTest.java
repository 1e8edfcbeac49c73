/*
 * Robolectric tests of the manifest's UnionVivoApplication, which runs before each test: it loads
 * SdkInfo and stores the device ids under zkOaid, zkAaid and zkVaid, and startup still finishes
 * when the id library reports no support.
 */
package com.zk.xg.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bun.miitmdid.core.MdidSdkHelper;

import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnionVivoApplicationTest {
    @Test
    public void startReadsSdkInfoAndStoresTheDeviceIds() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(UnionVivoApplication.class, app.getClass());
        assertEquals("1001", SdkInfo.getInstance().getAppId());
        assertEquals("2001", SdkInfo.getInstance().getUnionChannel());
        assertEquals("105500123", SdkInfo.getInstance().getChannelAppId());
        for (String key : new String[]{"zkOaid", "zkAaid", "zkVaid"}) {
            assertFalse(key, PreferenceUtil.getString(app, key).isEmpty());
        }
    }

    @Test
    public void aDeviceWithoutTheIdsStillStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // The stored ids are cleared and onCreate is run again by hand with
        // MdidSdkHelper.supported off. idle runs the work posted to the main looper, and the
        // finally block restores the flag for the tests after; zkOaid then stays empty.
        app.getSharedPreferences("zk_union", Context.MODE_PRIVATE).edit().clear().commit();
        MdidSdkHelper.supported = false;
        try {
            app.onCreate();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            MdidSdkHelper.supported = true;
        }
        assertEquals("", PreferenceUtil.getString(app, "zkOaid"));
    }
}

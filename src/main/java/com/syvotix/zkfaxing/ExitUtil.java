/*
 * Ends the app by first asking the ZK channel SDK to run its exit step for the given activity and
 * then killing the process. Both SDK callbacks are left empty.
 */
package com.syvotix.zkfaxing;

import android.app.Activity;
import android.util.Log;

import com.zk.chameleon.channel.ZKChannelInterface;
import com.zk.chameleon.channel.ZKChannelUnionCallBack;

public class ExitUtil {
    /**
     * SDK退出
     *
     * @param activity activity对象
     */
    public static void exit(Activity activity) {
        Log.d("ZKFX", "exit");

        ZKChannelInterface.exit(activity, new ZKChannelUnionCallBack() {
            @Override
            public void onSuccess(Object exitInfo) {

            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
        // Runs as soon as exit returns, without waiting for either callback, so the process ends
        // whatever the SDK reports.
        System.exit(0);
    }
}

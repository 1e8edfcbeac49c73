/*
 * Stand-in for the vivo union SDK (sign-in and billing), which no registry serves here. It keeps
 * only the members this app calls and lets its code run: sign-in answers a signed-in account, pay
 * answers unpaid.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {
    /** What payV2 answers: -1, not paid. Only a test sets it to 0, paid. */
    public static int payResult = -1;
    /** Whether the user cancels the sign-in; only a test sets it. */
    public static boolean cancelLogin = false;
    /** The order payV2 was given last. */
    public static VivoPayInfo lastPayInfo;
    /** The transaction numbers reported complete. */
    public static final List<String> completedOrders = new ArrayList<>();
    private static String sAppId;
    private static VivoAccountCallback sAccountCallback;

    public static void initSdk(Context context, String appId, boolean debug) {
        sAppId = appId;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    /**
     * Signs in the device's vivo account, or the user cancels, and answers the registered account
     * callback.
     */
    public static void login(Activity activity) {
        final VivoAccountCallback callback = sAccountCallback;
        post(new Runnable() {
            @Override
            public void run() {
                if (cancelLogin) {
                    callback.onVivoAccountLoginCancel();
                } else {
                    callback.onVivoAccountLogin("vivo_player", "vivo_open_" + sAppId, "vivo_token_" + sAppId);
                }
            }
        });
    }

    /**
     * The user signs out in vivo's account screen: the registered account callback hears it.
     */
    public static void signOut() {
        sAccountCallback.onVivoAccountLogout(0);
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult("vivo_store_" + sAppId);
    }

    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        lastPayInfo = payInfo;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(payResult, new OrderResultInfo("vivo_" + payInfo.getCpOrderNo()));
            }
        });
    }

    public static void reportOrderComplete(List<String> transNos, boolean debug) {
        completedOrders.addAll(transNos);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

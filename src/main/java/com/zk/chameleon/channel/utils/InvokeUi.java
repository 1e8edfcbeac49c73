package com.zk.chameleon.channel.utils;

import android.content.Context;
import android.content.Intent;

import com.zk.chameleon.channel.common.bean.PayInfo;
import com.zk.chameleon.channel.common.bean.UnionUserInfo;
import com.zk.chameleon.ui.WebActivity;

public class InvokeUi {
    /**
     * Opens the address in the SDK's web screen; the user and order are read there from PayManager.
     */
    public static void invokePay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo, String url) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra(WebActivity.EXTRA_URL, url));
    }
}

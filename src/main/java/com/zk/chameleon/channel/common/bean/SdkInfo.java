/*
 * Lazily created singleton holding the union SDK's settings, which init reads once from the
 * manifest meta-data; the getters return null until init succeeds.
 */
package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zk.chameleon.channel.utils.LogUtil;

/**
 * The union SDK's settings, read from the manifest's meta-data.
 */
public class SdkInfo {
    /**
     * Fixed here, not read from the manifest.
     */
    private static final String SDK_VERSION = "1.0.0";
    private static SdkInfo sInstance;
    private String mAppId;
    private String mUnionChannel;
    private String mChannelAppId;
    private String mUnionServerSecret;

    private SdkInfo() {

    }

    public static synchronized SdkInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SdkInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("SdkInfo init fail: " + e.getMessage());
            // On failure all settings keep their earlier values, which are null on a first call.
            return;
        }
        // String.valueOf accepts meta-data stored as a number; a missing key becomes the text
        // "null", not null.
        mAppId = String.valueOf(metaData.get("ZK_APPID"));
        mUnionChannel = String.valueOf(metaData.get("ZK_AD_ID"));
        mChannelAppId = String.valueOf(metaData.get("ZK_VIVO_APPID"));
        // getString gives null for a missing or non-string value, unlike the three lines above.
        mUnionServerSecret = metaData.getString("ZK_SERVER_SECRET");
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * @return the ad id
     */
    public String getUnionChannel() {
        return mUnionChannel;
    }

    /**
     * @return the vivo app id
     */
    public String getChannelAppId() {
        return mChannelAppId;
    }

    public String getUnionServerSecret() {
        return mUnionServerSecret;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}

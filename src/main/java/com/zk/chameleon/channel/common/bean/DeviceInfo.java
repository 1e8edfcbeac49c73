package com.zk.chameleon.channel.common.bean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zk.chameleon.channel.utils.LogUtil;
import com.zk.chameleon.channel.utils.PreferenceUtil;

import java.util.HashMap;

/**
 * The device facts that requests carry.
 */
public class DeviceInfo {
    private static DeviceInfo sInstance;
    private Context mContext;
    private int mVersionCode;

    private DeviceInfo() {

    }

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        try {
            mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("DeviceInfo init fail: " + e.getMessage());
        }
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * @return the device id: the oaid stored at start-up, the client id of every request
     */
    public String getIMEI() {
        return PreferenceUtil.getString(mContext, "zkOaid");
    }

    /**
     * @return a new map of the device ids stored at start-up, the model and the OS version
     */
    public HashMap<String, Object> getExtraData() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("oaid", PreferenceUtil.getString(mContext, "zkOaid"));
        extra.put("aaid", PreferenceUtil.getString(mContext, "zkAaid"));
        extra.put("vaid", PreferenceUtil.getString(mContext, "zkVaid"));
        extra.put("model", Build.MODEL);
        extra.put("os_version", Build.VERSION.RELEASE);
        return extra;
    }
}

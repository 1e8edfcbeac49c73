package com.zk.chameleon.channel.common.bean;

import com.zk.chameleon.channel.utils.TimeUtil;
import com.zk.chameleon.ui.js.AccountJsInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields every request to the publisher's server carries, and their signature.
 */
public class ServiceInfo {
    public static Map<String, Object> getServerPublicParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", SdkInfo.getInstance().getAppId());
        params.put("ad_id", SdkInfo.getInstance().getUnionChannel());
        params.put("time", TimeUtil.unixTimeString());
        return params;
    }

    /**
     * @return the md5 of the params sorted by key as key=value&..., with the server secret appended
     */
    public static String getSign(Map<String, Object> params) {
        return AccountJsInterface.getSign(params, SdkInfo.getInstance().getUnionServerSecret());
    }

    public static Map<String, Object> putSign(Map<String, Object> params) {
        params.put("sign", getSign(params));
        return params;
    }
}

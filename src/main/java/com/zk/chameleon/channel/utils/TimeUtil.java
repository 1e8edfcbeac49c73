package com.zk.chameleon.channel.utils;

public class TimeUtil {
    /**
     * @return the current unix time in seconds
     */
    public static String unixTimeString() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}

/*
 * Holder that the game fills and passes to ZKChannelInterface.onLoginRsp, which copies only the
 * id, account and access token into the SDK's user record.
 */
package com.zk.chameleon.channel;

/**
 * The user the game got from the token server.
 */
public class ZKChannelUserInfo {
    private String userId;
    private String userAccount;
    private String accesstoken;
    /**
     * Write-only: it has no getter, and onLoginRsp ignores it.
     */
    private boolean vip;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}

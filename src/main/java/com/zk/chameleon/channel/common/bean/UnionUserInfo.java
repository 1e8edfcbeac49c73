/*
 * User record that ZKChannelInterface.onLoginRsp builds and passes to the vivo adapter; apart from
 * the access token, its fields can only be set here.
 */
package com.zk.chameleon.channel.common.bean;

/**
 * The logged-in user, as the cashier page reads it.
 */
public class UnionUserInfo {
    private String user_id;
    private String user_name;
    private String access_token;
    private String union_app_id;
    private String union_channel;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public void setUnion_channel(String union_channel) {
        this.union_channel = union_channel;
    }

    @Override
    public String toString() {
        // Leaves access_token out; a user built by onLoginRsp prints e.g. UnionUserInfo{user_id=7,
        // user_name=player1, union_app_id=null, union_channel=null}.
        return "UnionUserInfo{user_id=" + user_id + ", user_name=" + user_name + ", union_app_id=" + union_app_id
                + ", union_channel=" + union_channel + "}";
    }
}

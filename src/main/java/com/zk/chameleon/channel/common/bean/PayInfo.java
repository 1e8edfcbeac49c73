/*
 * One order as sent to the publisher's pay server; ZKChannelInterface.buy fills it and hands it to
 * the vivo adapter. Field names are the server's snake_case keys, which Gson would emit unchanged
 * by default, while the accessors mix styles, e.g. getOutTradeNo for out_trade_no.
 */
package com.zk.chameleon.channel.common.bean;

/**
 * One order, as the publisher's pay server takes it. Amounts are in fen.
 */
public class PayInfo {
    private String out_trade_no;
    /**
     * Price in fen, so 6 yuan is 600; as an int it tops out at 2147483647 fen.
     */
    private int total_charge;
    /**
     * Set by buy from ZKChannelInterface.PAY_CALLBACK at the time of the call.
     */
    private String async_callback_url;
    private String product_id;
    private String product_name;
    /**
     * Number of items, kept separate from the price above.
     */
    private int product_amount;
    private String product_desc;
    private String role_id;
    private String role_name;
    private String server_id;
    /**
     * Passed through unchanged from the game's extend argument.
     */
    private String extend;
    /**
     * Copied from the user that onLoginRsp stored.
     */
    private String access_token;
    /**
     * Has a setter, but buy never sets it, so its orders carry 0.
     */
    private int pay_type;
    /**
     * rate and currency_code have no setter, so an object built with new keeps 0 and null for
     * them.
     */
    private int rate;
    private String currency_code;

    public String getOutTradeNo() {
        return out_trade_no;
    }

    public void setOutTradeNo(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getAsync_callback_url() {
        return async_callback_url;
    }

    public void setAsync_callback_url(String async_callback_url) {
        this.async_callback_url = async_callback_url;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public int getRate() {
        return rate;
    }

    public String getCurrency_code() {
        return currency_code;
    }
}

/*
 * Stand-in for the vivo union SDK (sign-in and billing), which no registry serves here. It keeps
 * only the members this app calls and lets its code run: sign-in answers a signed-in account, pay
 * answers unpaid.
 */
package com.vivo.unionsdk.open;

/**
 * Holds the order payV2 is given; build returns the builder's one instance, so setters called
 * after build still change it, and toString leaves out the product description.
 */
public class VivoPayInfo {
    private String mAppId;
    private String mNotifyUrl;
    private String mCpOrderNo;
    private String mOrderAmount;
    private String mExtUid;
    private String mVivoSignature;
    private String mProductName;
    private String mProductDes;

    public String getCpOrderNo() {
        return mCpOrderNo;
    }

    public String getOrderAmount() {
        return mOrderAmount;
    }

    @Override
    public String toString() {
        return "VivoPayInfo{appId=" + mAppId + ", cpOrderNo=" + mCpOrderNo + ", orderAmount=" + mOrderAmount
                + ", extUid=" + mExtUid + ", signature=" + mVivoSignature + ", product=" + mProductName
                + ", notifyUrl=" + mNotifyUrl + "}";
    }

    public static class Builder {
        private final VivoPayInfo mInfo = new VivoPayInfo();

        public Builder setAppId(String appId) {
            mInfo.mAppId = appId;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            mInfo.mNotifyUrl = notifyUrl;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            mInfo.mCpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            mInfo.mOrderAmount = orderAmount;
            return this;
        }

        public Builder setExtUid(String extUid) {
            mInfo.mExtUid = extUid;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            mInfo.mVivoSignature = vivoSignature;
            return this;
        }

        public Builder setProductName(String productName) {
            mInfo.mProductName = productName;
            return this;
        }

        public Builder setProductDes(String productDes) {
            mInfo.mProductDes = productDes;
            return this;
        }

        public VivoPayInfo build() {
            return mInfo;
        }
    }
}

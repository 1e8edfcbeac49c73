/*
 * Stand-in for the vivo union SDK (sign-in and billing), which no registry serves here. It keeps
 * only the members this app calls and lets its code run: sign-in answers a signed-in account, pay
 * answers unpaid.
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String mTransNo;

    OrderResultInfo(String transNo) {
        mTransNo = transNo;
    }

    public String getTransNo() {
        return mTransNo;
    }
}

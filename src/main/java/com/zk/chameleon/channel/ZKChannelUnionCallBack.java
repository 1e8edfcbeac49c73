/*
 * Outcome of a channel call: a value, or an error code and message.
 */
package com.zk.chameleon.channel;

public interface ZKChannelUnionCallBack<T> {
    void onSuccess(T t);

    void onFailure(int errCode, String errMsg);
}

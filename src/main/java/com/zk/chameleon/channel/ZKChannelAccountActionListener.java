/*
 * Told by ZKChannelInterface when the channel SDK reports a logout.
 */
package com.zk.chameleon.channel;

public interface ZKChannelAccountActionListener {
    void onAccountLogout();
}

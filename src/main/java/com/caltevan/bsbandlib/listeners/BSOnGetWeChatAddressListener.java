/*
 * Receives the status and the address as colon-separated uppercase hex, null on failure.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.EnumCmdStatus;

/**
 * The band's WeChat address.
 */
public interface BSOnGetWeChatAddressListener {
    void onGetWeChatAddress(EnumCmdStatus status, String address);
}

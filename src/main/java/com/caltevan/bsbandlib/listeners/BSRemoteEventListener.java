package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSRemoteMode;

/**
 * Events the band sends while in remote mode.
 */
public interface BSRemoteEventListener {
    void onRemoteEvent(BSRemoteMode.RemoteEvent event);
}

package com.caltevan.bsbandlib.listeners;

/**
 * Connection events of one connectDevice call.
 */
public interface BSConnectDeviceListener {
    void onConnectSucceed();

    void onFailedToConnect();

    void onDisconnect();

    /**
     * Asked when a new bind starts; returns the 6-digit code the band shows.
     */
    String onReuqestVerificationCode();
}

package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDevFuncManager;

/**
 * A connect listener that is asked to accept the band (from its capabilities) before binding.
 */
public interface BSConnectDeviceListener2 extends BSConnectDeviceListener {
    void onRequestCheckDevice(BSDevFuncManager.BSDevFunc devFunc, BSDeviceConnectCheckListener checkListener);

    interface BSDeviceConnectCheckListener {
        /**
         * @param allowConnect     false drops the connection.
         * @param authenticateCode 32 hex characters (16 bytes); other text gives a random code.
         */
        void onDeviceConnectChecked(boolean allowConnect, String authenticateCode);
    }
}

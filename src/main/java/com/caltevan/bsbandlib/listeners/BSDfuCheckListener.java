/*
 * Callback for a firmware version check: a failure arrives as an EnumDfuCheckErr reason with a
 * message text, and a completed check arrives as a BSDfuCheckResult.
 */
package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;

/**
 * Result of a firmware version check.
 */
public interface BSDfuCheckListener {
    void onCheckFirmwareError(EnumDfuCheckErr err, String message);

    void onCheckFirmwareVersion(BSDfuCheckResult result);

    enum EnumDfuCheckErr {
        ERR_CHECK_DFU_INVALID_APP_ID_KEY,
        ERR_CHECK_DFU_IS_DOING_DFU,
        ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE,
        ERR_CHECK_DFU_UNSUPPORT_DEVICE,
        ERR_CHECK_DFU_FIRMWARE_IS_NEW,
        ERR_CHECK_DFU_SERVER_ERROR,
        ERR_CHECK_DFU_NETWORK_ERR
    }
}

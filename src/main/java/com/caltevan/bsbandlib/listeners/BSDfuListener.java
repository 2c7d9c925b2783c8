/*
 * Callback for one firmware update run. The stage is reported as one of the three EnumDfuStatus
 * values, onDfuSetupProgress gives an integer percent while setup runs, and any failure arrives as
 * an EnumDfuErr reason with a message text.
 */
package com.caltevan.bsbandlib.listeners;

import android.app.Activity;

/**
 * Progress of a firmware update.
 */
public interface BSDfuListener {
    void onDfuStatusChanged(EnumDfuStatus status);

    void onDfuOccurError(EnumDfuErr err, String message);

    void onDfuSetupProgress(int percent);

    /**
     * The activity the update notification opens.
     */
    Class<? extends Activity> getRootActivityClass();

    enum EnumDfuStatus {
        DFU_STATUS_PREPARING,
        DFU_STATUS_SETUP_START,
        DFU_STATUS_SETUP_FINISH
    }

    enum EnumDfuErr {
        DFU_ERR_OTHER_ERROR,
        DFU_ERR_CAN_NOT_FIND_DEVICE,
        DFU_ERR_SETUP_ERROR,
        DFU_ERR_GET_FIRMWARE_FAILED,
        DFU_ERR_CHANGED_UPDATE_MODE_FAILED,
        DFU_ERR_ALREADY_UPDATING,
        DFU_ERR_DEVICE_IN_REMOTE_MODE,
        DFU_ERR_NOT_CHECKED,
        DFU_ERR_CHECKED_OVERTIME
    }
}

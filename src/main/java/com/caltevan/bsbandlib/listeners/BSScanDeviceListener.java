package com.caltevan.bsbandlib.listeners;

import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

/**
 * Receives each band found while scanning.
 */
public interface BSScanDeviceListener {
    void onScanDevice(BSBluetoothDevice device);
}

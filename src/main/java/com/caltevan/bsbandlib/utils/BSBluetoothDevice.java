/*
 * Holds a found Bluetooth device's name, address, signal strength and last-modified time, along
 * with an enum of connection states. Name and address are fixed at construction, while RSSI and
 * the timestamp can be updated.
 */
package com.caltevan.bsbandlib.utils;

public class BSBluetoothDevice {

    /**
     * States run from fully disconnected, through searching and connecting, to connected both on
     * the device side and the local side.
     */
    public enum BSDeviceStatus {
        BLE_DEVICE_DISCONNECTED,  // 设备未连接，断开状态
        BLE_DEVICE_SEARCHING,  // 设备未连接，搜索中，正在发现
        BLE_DEVICE_CONNECTING, // 设备未连接，正在连接中
        BLE_DEVICE_BLE_CONNECTED,  // 设备已连接，但是本地client未连接BLE
        BLE_DEVICE_CONNECTED // 设备和本地连接都连上
    }

    private String mName;
    private String mAddress;

    private String mLabel;
    private int mRssi;
    /**
     * Set to the current time in milliseconds when the object is built.
     */
    private long mModTime;

    public BSBluetoothDevice(String name, String address) {
        this(name, address, 0);
    }

    public BSBluetoothDevice(String name, String address, int rssi) {
        mName = name;
        mAddress = address;
        mRssi = rssi;
        mModTime = System.currentTimeMillis();
    }

    public String getmName() {
        return mName;
    }

    public String getmAddress() {
        return mAddress;
    }

    public int getmRssi() {
        return mRssi;
    }

    public void setmRssi(int mRssi) {
        this.mRssi = mRssi;
    }


    public long getmModTime() {
        return mModTime;
    }

    public void setmModTime(long mModTime) {
        this.mModTime = mModTime;
    }

    /**
     * Copies the name, address and RSSI. The copy gets a fresh timestamp rather than the source's,
     * and the label is not carried over.
     */
    public static BSBluetoothDevice copy(BSBluetoothDevice src) {
        if (src == null) {
            return null;
        }
        return new BSBluetoothDevice(src.getmName(), src.getmAddress(), src.getmRssi());
    }
}

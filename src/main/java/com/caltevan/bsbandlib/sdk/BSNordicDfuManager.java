/*
 * Updates a band's firmware over Bluetooth LE with the Nordic DFU library, after first finding the
 * target device with a scan. startDfu stores the caller's listener and starts a scan through
 * bandCore plus a watchdog thread. The scan callback sets deviceFound when a result matches the
 * stored name and address, stops the scan and queues a delayed startFirmwareSetup on a
 * single-thread executor. startFirmwareSetup hands the zip file to DfuServiceInitiator, and the
 * library's progress callbacks are passed on to the listener. The watchdog reads the shared
 * volatile deviceFound flag and reports a lookup error if it is still false at the timeout.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.utils.FileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Only one instance exists per process, and it is built by obtainInstance. bandCore is filled by
 * init; if it is still null, startDfu reports DFU_ERR_SDK_IS_DESTROIED.
 */
public final class BSNordicDfuManager extends BSDfuBaseManager {

    private Runnable setupTask;
    private ExecutorService executor;
    /**
     * The callback can run for many advertisements, so deviceFound keeps the same device from
     * being handled twice within one startDfu call.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // A result counts only if its scan record has at least 18 bytes and both its name and
            // its address equal the stored ones exactly. A device without a name never matches,
            // because equals(null) is false.
            if (scanRecord != null
                    && scanRecord.length >= 18
                    && !deviceFound
                    && deviceName.equals(device.getName())
                    && deviceAddress.equals(device.getAddress())) {
                {
                    // The flag is set first, so the watchdog polling this volatile flag stops
                    // without reporting a timeout.
                    deviceFound = true;
                }
                BSLogger.log(tag, "Dfu device--->" + device.getName() + " " + device.getAddress());
                bandCore.stopScanBleDev();
                // startDfu resets setupTask to null, so each startDfu call schedules at most one
                // setup task.
                if (setupTask == null) {
                    setupTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The 3000 ms wait runs on the executor thread, not on the scan
                                // callback thread. If that thread is interrupted during the wait,
                                // the setup is skipped and only the stack trace is printed.
                                Thread.sleep(3000);
                                startFirmwareSetup();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    executor.execute(setupTask);
                }
            }
        }
    };
    private String deviceName;
    private String deviceAddress;
    /**
     * The scan callback writes this flag and the watchdog thread reads it; volatile makes the
     * write visible across the two threads.
     */
    private volatile boolean deviceFound = false;
    /**
     * Records whether progressListener is registered with DfuServiceListenerHelper, so setup
     * registers it only once and release unregisters it only once.
     */
    boolean progressRegistered = false;
    /**
     * Four callbacks reach the caller. Process starting becomes DFU_STATUS_START_SETUP, progress
     * becomes onDfuProgress with the percent, completion becomes DFU_STATUS_SETUP_FINISH, and
     * errors become DFU_ERR_DFU_ERROR; the rest only log, aborts included.
     */
    private DfuProgressListener progressListener = new DfuProgressListener() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            BSLogger.log("Dialog", "onDeviceConnecting--->deviceAddress=" + deviceAddress);

        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            BSLogger.log("Dialog", "onDeviceConnected--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            BSLogger.log("Dialog", "onDfuProcessStarting--->deviceAddress=" + deviceAddress);
            listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_START_SETUP);
        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            BSLogger.log("Dialog", "onDfuProcessStarted--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            BSLogger.log("Dialog", "onEnablingDfuMode--->");
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            BSLogger.log("Dialog",
                    "onProgressChanged--->"
                            + "deviceAddress=" + deviceAddress + " percent=" + percent + " speed=" + speed
                            + " avgSpeed=" + avgSpeed + " currentPart=" + currentPart + " partsTotal=" + partsTotal);
            listener.onDfuProgress(percent);
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            BSLogger.log("Dialog", "onFirmwareValidating--->deviceAddress=" + deviceAddress);

        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            BSLogger.log("Dialog", "onDeviceDisconnecting--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(final String deviceAddress) {
            BSLogger.log("Dialog", "onDeviceDisconnected--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            BSLogger.log("Dialog", "onDfuCompleted--->deviceAddress=" + deviceAddress);
            listener.onDfuStatusChanged(OnDfuManagerListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH);
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            BSLogger.log("Dialog", "onDfuAborted--->deviceAddress=" + deviceAddress);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {

            BSLogger.log("Dialog", "onError--->" + "error=" + error + " errorType=" + errorType + " message=" + message);
            OnDfuManagerListener.EnumDfuErr err = OnDfuManagerListener.EnumDfuErr.DFU_ERR_DFU_ERROR;
            err.setErrMsg("errCode:" + error + "\nmsg: " + message);
            listener.onDfuOccurError(err);
        }


    };

    private BSNordicDfuManager(Context context, File downloadFile, String deviceName, String deviceAddress) {
        super(context, downloadFile);
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        executor = Executors.newSingleThreadExecutor();
    }

    private static volatile BSNordicDfuManager instance = null;


    /**
     * Returns null, leaving any existing instance alone, if the file is null or absent or the name
     * or address is empty. Otherwise it creates the instance at most once, using double-checked
     * locking. While an instance exists, later calls get it back and their arguments are ignored.
     */
    static BSNordicDfuManager obtainInstance(Context context, File downloadFile, String deviceName, String deviceAddress) {
        if (downloadFile == null || !downloadFile.exists() || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceAddress))
            return null;
        if (instance == null) {
            synchronized (BSNordicDfuManager.class) {
                if (instance == null)
                    instance = new BSNordicDfuManager(context, downloadFile, deviceName, deviceAddress);
            }
        }
        return instance;
    }

    @Override
    protected void init() {
        bandCore = BSBandCore.getInstance(context);
    }

    /**
     * Runs on the executor thread. With no file it reports DFU_ERR_FILE_IS_WRONG. Otherwise it
     * registers the progress listener if needed and starts BSDfuService for the stored address,
     * giving the file as a zip both as a Uri and as a path, with keepBond off.
     */
    private void startFirmwareSetup() {
        if (downloadFile == null) {
            listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_FILE_IS_WRONG);
            return;
        }
        BSLogger.log(tag, "startSetupFirmware--->");
        if (!progressRegistered) {
            DfuServiceListenerHelper.registerProgressListener(context, progressListener);
            progressRegistered = true;
        }
        DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress)
                .setDeviceName(deviceName)
                .setKeepBond(false);
        Uri uri = Uri.fromFile(downloadFile);
        starter.setZip(uri, downloadFile.getPath());
        starter.start(context, BSDfuService.class);
    }

    /**
     * Returns true only when the scan starts. A null listener returns false with no callback, and
     * each other failure returns false after reporting its error. Resetting setupTask and
     * deviceFound lets a repeated call find the device and schedule the setup again.
     */
    @Override
    protected synchronized boolean startDfu(OnDfuManagerListener listener) {
        boolean ret = false;
        if (listener != null) {
            this.listener = listener;
            setupTask = null;
            deviceFound = false;
            if (bandCore != null) {
                if (bandCore.startScanBleDev(scanCallback)) {
                    // The watchdog uses its default timeout of 20000 ms.
                    new Thread(new RunFindUpdateDevice()).start();
                    ret = true;
                } else
                    this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
            } else {
                this.listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_SDK_IS_DESTROIED);
            }
        }
        return ret;
    }

    @Override
    protected void release() {
        // Deletes the firmware file, so this instance cannot start another setup, and stops its
        // worker thread. Clearing instance lets obtainInstance build a new one.
        if (downloadFile != null && downloadFile.exists())
            FileUtil.deleteFileCleanly(downloadFile);
        if (progressRegistered) {
            DfuServiceListenerHelper.unregisterProgressListener(context, progressListener);
            progressRegistered = false;
        }
        executor.shutdown();
        instance = null;
    }

    /**
     * Checks deviceFound once a second. If the device has not turned up when the timeout passes,
     * it stops the scan and reports DFU_ERR_CAN_NOT_FIND_DEVICE. The check can overshoot the
     * timeout by up to one 1000 ms sleep.
     */
    private class RunFindUpdateDevice implements Runnable {
        private int timeoutMs = 20000;

        RunFindUpdateDevice() {
        }

        RunFindUpdateDevice(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        @Override
        public void run() {
            long startTime = SystemClock.elapsedRealtime();
            while (!deviceFound && SystemClock.elapsedRealtime() - startTime < timeoutMs) {
                SystemClock.sleep(1000);
            }
            if (!deviceFound) {
                bandCore.stopScanBleDev();
                listener.onDfuOccurError(OnDfuManagerListener.EnumDfuErr.DFU_ERR_CAN_NOT_FIND_DEVICE);
            }
        }
    }
}

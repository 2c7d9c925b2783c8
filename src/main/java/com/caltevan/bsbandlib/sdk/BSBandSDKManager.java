/*
 * Public entry point of the band SDK: a singleton that initSDK builds once a license check passes,
 * fronting a BSBandCore for scanning, connecting, band commands and firmware update. A connection
 * runs through onConnect, a delayed device-type check on the single worker thread, a manufacturer
 * match against IDs taken from the license, then an authentication step that ends in onBind. Most
 * commands answer FUNCTION_UNSUPPORTED when a known devFunc lacks the feature, then
 * OTHER_CMD_IS_EXECUTING while updating is true, and otherwise pass to the core. A firmware update
 * needs checkDeviceFirmwareUpdate first; updateDeviceFirmware then downloads the file and starts a
 * DFU manager.
 */
package com.caltevan.bsbandlib.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.caltevan.bsbandlib.SdkConfig;
import com.caltevan.bsbandlib.listeners.BSApduListener;
import com.caltevan.bsbandlib.listeners.BSAtrListener;
import com.caltevan.bsbandlib.listeners.BSChangeDfuModeListener;
import com.caltevan.bsbandlib.listeners.BSClearActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener;
import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener2;
import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSDfuListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetActualSportDataListener;
import com.caltevan.bsbandlib.listeners.BSGetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetDeviceBatteryListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener2;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetTimeListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSGetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSModifiyMissedCallListener;
import com.caltevan.bsbandlib.listeners.BSModifiyUnreadSmsListener;
import com.caltevan.bsbandlib.listeners.BSNoticeCallListener;
import com.caltevan.bsbandlib.listeners.BSNoticeSmsListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSeListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetLocBroadcastSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetTimeListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSSetUserInfoListener;
import com.caltevan.bsbandlib.listeners.BSStopNoticeCallListener;
import com.caltevan.bsbandlib.c.AesCipher;
import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.request.CheckDeviceVersionRequest;
import com.caltevan.bsbandlib.request.NetworkRequest;
import com.caltevan.bsbandlib.request.RequestCallback;
import com.caltevan.bsbandlib.sleepalgo.AlgoType;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;
import com.caltevan.bsbandlib.utils.BaseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For BS Band SDK library invoking.
 */
public class BSBandSDKManager {
    private static final String TAG = "BSBandSDKManager";

    /**
     * 标记 SDK 是否处于 debug 模式.
     */
    private static boolean debugMode = false;

    /**
     * SDK版本信息
     */
    public static String SDK_VERSION = "2.1.7";

    /**
     * 睡眠算法版本.
     */
    public static String SLEEP_ALGO_VERSION = AlgoType.VCOMB_NEW_V001.getVersion();

    /**
     * SDK实例.
     */
    private static BSBandSDKManager sdkInstance = null;

    /**
     * 标记 SDK 是否初始化成功.
     */
    private static boolean sdkInitialized = false;

    /**
     * Preset license chosen by loadConfig. When it is set, the constructor skips the key stream
     * and the manifest meta-data and checks this license instead. Because it is static, it must be
     * loaded before initSDK to have any effect, and it survives destroySDK, so a later initSDK
     * checks the same license again.
     */
    private static BSLicense license = null;

    /**
     * Package name, app ID and app key of the host app, filled in by the constructor. checkLicense
     * matches the package name against the license, and requestFirmwareVersion sends all three to
     * the version server. Being static, it is overwritten by each new construction.
     */
    private static BSApplicationInfo applicationInfo = null;

    /**
     * 应用端实现的升级接口.
     */
    private static BSDfuListener dfuListener = null;

    /**
     * Context handed to initSDK. It registers and unregisters the Bluetooth state receiver, reads
     * manifest meta-data, creates the cache and the DFU managers, and supplies the external files
     * directory that firmware downloads go into.
     */
    private Context context;
    /**
     * Core that owns the BLE link and every band command. It is null after a failed core init and
     * again after destroySDK; getDeviceInfo, disconnectDevice, checkDeviceConnStatus and
     * getConnectedDevice test for that, while the other public methods expect an initialized SDK.
     */
    private BSBandCore bandCore;
    /**
     * Handler bound to the main looper. Early refusals, connection events and DFU events meant for
     * the app are posted through it, so those listener calls run on the main thread rather than on
     * the worker or a Bluetooth thread.
     */
    private Handler mainHandler;
    /**
     * Single-thread executor shared by the delayed device-type check, both authentication sends,
     * the multi-alarm runners, the firmware version request and the firmware download. These tasks
     * therefore run one at a time in submission order, and a task that sleeps holds back every
     * task queued behind it.
     */
    private ExecutorService executor;
    /**
     * Persistent cache; in this class it keeps the hex authentication code under AUTH_CODE_KEY so
     * a later connection that is not marked first can send the same code again.
     */
    private BSBandCache bandCache;
    /**
     * Listener passed to startScanDevice. leScanCallback calls it for each advertisement whose
     * service UUID matches BSBandCore.serviceUuidBytes; the next startScanDevice replaces it.
     */
    private BSScanDeviceListener scanListener = null;
    /**
     * DFU manager of the current update. It is created in onDownloadFinish or switchToNordicDfu
     * and released after any DFU error, on setup finish, and in destroySDK.
     */
    private BSDfuBaseManager dfuManager = null;
    /**
     * Set by setBleStateListener; BleStatusReceiver calls it when the adapter reaches the on or
     * off state.
     */
    private BSBleStatusListener bleStatusListener = null;
    /**
     * Native helper loaded by loadJni. It supplies the password used to decrypt the key file and
     * the host of the version server, and destroySDK destroys it.
     */
    private BSBandJniHelper jniHelper = null;
    /**
     * Receiver for adapter state changes. It is registered only when the key or license check
     * passes, the same moment sdkInitialized becomes true, which is what lets destroySDK
     * unregister it whenever sdkInitialized is set.
     */
    private BleStatusReceiver bleStatusReceiver;

    /**
     * 标记是否由应用端主动断开连接.
     */
    private boolean disconnecting = false;

    /**
     * 连接类实体.
     */
    private BSConnectHandler connectHandler;

    /**
     * 封装的内部回调监听.
     */
    private BSBandCore.BSBandInternalCallback coreCallback = new BSBandCore.BSBandInternalCallback() {

        @Override
        public void onFailToConnect() {
            // Tells the listener of the most recent connectDevice or connectDeviceWithCheck that
            // the link failed, posting the call to the main thread.
            BSLogger.info(TAG, "onFailToConnect");
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    connectHandler.listener.onFailedToConnect();
                }
            });
        }

        @Override
        public void onDisconnect() {
            BSLogger.info(TAG, "onDisconnect");
            // While updating is true the drop is neither reported nor allowed to clear
            // dfuCheckResult, so an update in progress keeps its check result and the app sees DFU
            // events instead of a disconnect. Otherwise the cleared result forces a new version
            // check on the next link.
            if (!updating) {
                dfuCheckResult = null;
                if (connectHandler != null && connectHandler.listener != null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            connectHandler.listener.onDisconnect();
                        }
                    });
                }
            }
        }

        @Override
        public void onConnect() {
            // A new link resets the update, disconnect and check state; dfuCheckResult is built
            // again by onCheckDevType once the delayed type check answers.
            updating = false;
            disconnecting = false;
            dfuCheckResult = null;
            // The connection is not reported to the app at this point: postDelayedConnect waits
            // 500 ms on the worker, then asks the core for the device type, and the answer comes
            // back through onCheckDevType.
            postDelayedConnect();
        }

        @Override
        public void onBind() {
            // The app's onConnectSucceed is posted only from here, not from onConnect, so a
            // connection counts as succeeded once binding is reported rather than when the raw
            // link comes up.
            BSLogger.info(TAG, "onConnect");
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    connectHandler.listener.onConnectSucceed();
                }
            });
        }

        @Override
        public void onCheckDevType(BSDevFuncManager.BSDevFunc device) {
            BSLogger.info(TAG, "onCheckDevType");
            // A check result is built only when type and both version numbers are known, none of
            // them -1. Example: type 5 with version 2.3 gives a result holding old version 2.3,
            // which requestFirmwareVersion later compares with the server's version.
            if (bandCore.devFunc != null
                    && bandCore.devFunc.getDeviceType() != -1
                    && bandCore.devFunc.getVerMajor() != -1
                    && bandCore.devFunc.getVerMinor() != -1) {
                dfuCheckResult = new BSDfuCheckResult();
                dfuCheckResult.setDeviceType(bandCore.devFunc.getDeviceType());
                dfuCheckResult.setOldMajorVersion(bandCore.devFunc.getVerMajor());
                dfuCheckResult.setOldMinorVersion(bandCore.devFunc.getVerMinor());
                BSLogger.debug(TAG, "onCheckDevType--->mBSDevFunc.manufacturerID = " + bandCore.devFunc.manufacturerId);
                for (int manufacturer : BSDevFuncManager.cachedIds) {
                    BSLogger.debug(TAG, "onCheckDevType--->MANUFACTURER_SUPPORT = " + manufacturer);
                }
                if (BSDevFuncManager.cachedIds == null) {
                    bandCore.disconnectAndNotify();
                    return;
                }
                // An empty ID list from the license accepts any manufacturer. Otherwise the band's
                // manufacturerId must equal one listed ID; for example IDs 0x0102 and 0x0304
                // accept a band reporting 0x0304 and reject one reporting 0x0506.
                if (BSDevFuncManager.cachedIds.isEmpty()) {
                    startConnectCheck();
                    return;
                }
                for (int manufacturer : BSDevFuncManager.cachedIds) {
                    if (manufacturer == bandCore.devFunc.manufacturerId) {
                        startConnectCheck();
                        return;
                    }
                }
            }
            // Reached when type or version is unknown or the manufacturer is not listed. Without a
            // recorded bluetoothDevice a plain disconnect is done; with one, disconnectAndNotify
            // is used so the drop is reported.
            if (bandCore.bluetoothDevice == null) {
                bandCore.disconnect();
            }
            else {
                bandCore.disconnectAndNotify();
            }
        }
    };

    /**
     * 扫描设备监听.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BSLogger.info(TAG, "onLeScan--->" + device.getName());
            // Eighteen bytes is the least that can hold a length byte, a type byte and a 16-byte
            // UUID, so shorter records are dropped before any search.
            if ((scanRecord != null) && (scanRecord.length >= 18)) { // 数据太短则视为非BS设备.
                int len = scanRecord.length;
                int start = 0;
                int end = 0;
                for (int i = 0; i < len - 1; i++) { // 数据中检索 Complete list of 128-bit UUIDs
                    // Matches the byte pair 0x11, 0x06, where 0x11 (17) is an advertising length
                    // covering one type byte plus a 16-byte UUID. The loop does not break, so the
                    // last matching pair in the record wins. Example: a match at i = 9 gives start
                    // 11 and end 26.
                    if ((((scanRecord[i] & 0xFF) == 0x11))
                            && ((scanRecord[i + 1] & 0xFF) == 0x06)) {
                        if (len - (i + 1) >= 16) {
                            start = i + 2;
                            end = start + 16 - 1;
                        }
                    }
                }
                if (start == 0 && end == 0) { // 接收数据中不存在 Complete list of 128-bit UUIDs.
                    return;
                }
                if (end + 1 >= len) { // 检索出的UUID 长度不够 16 字节.
                    return;
                }
                //若扫描记录中UUID的值等于serviceUuidBytes的值，则为BS设备，并回调onScanDevice方法
                byte[] record = new byte[16];
                // Advertising data carries UUIDs least-significant byte first. Reading from end
                // down to start reverses them into the byte order of BSBandCore.serviceUuidBytes, so
                // record[0] is scanRecord[end] and record[15] is scanRecord[start].
                for (int i = 0; i < 16; i++) {
                    record[i] = scanRecord[end - i];
                }
                boolean isDevice = true;
                for (int i = 0; i < 16; i++) {
                    // 挨个比较数组元素值.
                    if ((record[i] & 0xFF) != (BSBandCore.serviceUuidBytes[i] & 0xFF)) {
                        isDevice = false;
                        break;
                    }
                }
                if (isDevice) {
                    // A band advertising the same UUID again is reported again; no duplicate
                    // filtering happens here, so the listener must merge repeated devices itself.
                    scanListener.onScanDevice(new BSBluetoothDevice(device.getName(), device.getAddress(), rssi));
                }
            }
        }
    };

    private boolean scanRunning = false;

    private boolean connectRunning = false;

    private boolean sportsDataFlag = false;
    private boolean sleepDataFlag = false;

    private ArrayList<Byte> atrBytes = null;
    private ArrayList<Byte> apduBytes = null;

    /**
     * 更新固件缓存的数据.
     */
    private BSDfuCheckResult dfuCheckResult = null;

    /**
     * 当前是否正在更新状态.
     */
    private boolean updating = false;

    /**
     * 获取固件回调
     */
    private BSDfuCheckListener dfuCheckListener = null;

    /**
     * 升级操作回调
     */
    private BSDfuBaseManager.OnDfuManagerListener dfuManagerListener = new BSDfuBaseManager.OnDfuManagerListener() {
        @Override
        public void onDfuOccurError(final EnumDfuErr err) {
            // Maps each internal DFU error to the app's enum and clears updating so commands work
            // again. CAN_NOT_FIND_DEVICE keeps its meaning, DFU_ERROR becomes SETUP_ERROR, and
            // destroyed SDK, wrong file, protocol error and no space all become OTHER_ERROR, each
            // carrying the internal error message.
            BSLogger.error(TAG, "DfuManager.onDfuOccurError--->" + err.name());
            switch (err) {
                case DFU_ERR_SDK_IS_DESTROIED:
                    updating = false;
                    mainHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    dfuListener.onDfuOccurError(
                                            BSDfuListener.EnumDfuErr
                                                    .DFU_ERR_OTHER_ERROR,
                                            err.getErrMsg());
                                }
                            });
                    break;
                case DFU_ERR_CAN_NOT_FIND_DEVICE:
                    updating = false;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuOccurError(
                                            BSDfuListener.EnumDfuErr
                                                    .DFU_ERR_CAN_NOT_FIND_DEVICE,
                                            err.getErrMsg()
                                    );
                                }
                            }
                    );
                    break;
                case DFU_ERR_FILE_IS_WRONG:
                    updating = false;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuOccurError(
                                            BSDfuListener.EnumDfuErr
                                                    .DFU_ERR_OTHER_ERROR,
                                            err.getErrMsg()
                                    );
                                }
                            }
                    );
                    break;
                case DFU_ERR_DFU_PROTOCOL_ERROR:
                    updating = false;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuOccurError(
                                            BSDfuListener.EnumDfuErr
                                                    .DFU_ERR_OTHER_ERROR,
                                            err.getErrMsg()
                                    );
                                }
                            }
                    );
                    break;
                case DFU_ERR_NO_MORE_SPACE:
                    updating = false;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuOccurError(
                                            BSDfuListener.EnumDfuErr
                                                    .DFU_ERR_OTHER_ERROR,
                                            err.getErrMsg()
                                    );
                                }
                            }
                    );
                    break;
                case DFU_ERR_DFU_ERROR:
                    updating = false;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuOccurError(
                                            BSDfuListener.EnumDfuErr
                                                    .DFU_ERR_SETUP_ERROR,
                                            err.getErrMsg()
                                    );
                                }
                            }
                    );
                    break;
            }
            // The manager is released after every error, whichever case the switch took, so a new
            // update starts with a fresh manager.
            if (dfuManager != null) {
                dfuManager.release();
            }
        }

        @Override
        public void onDfuStatusChanged(BSDfuBaseManager.OnDfuManagerListener.EnumDfuStatus status) {
            switch (status) {
                // Preparing and start-setup both reach the app as SETUP_START; the app's PREPARING
                // status comes from the download callback instead, earlier in the flow.
                case DFU_STATUS_PREPARING:
                    updating = true;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuStatusChanged(
                                            BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_START
                                    );
                                }
                            }
                    );
                    break;
                case DFU_STATUS_START_SETUP:
                    updating = true;
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuStatusChanged(
                                            BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_START
                                    );
                                }
                            }
                    );
                    break;
                case DFU_STATUS_SETUP_FINISH:
                    // On finish the manager is released but updating stays true; only onConnect or
                    // one of the error paths clears it.
                    if (dfuManager != null) {
                        dfuManager.release();
                    }
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuListener.onDfuStatusChanged(
                                            BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH
                                    );
                                }
                            }
                    );
                    break;
            }
        }

        @Override
        public void onDfuProgress(final int percent) {
            // Progress is forwarded as an int percent; dfuListener was set by updateDeviceFirmware
            // before the download began.
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuSetupProgress(percent);
                        }
                    }
            );
        }
    };

    /**
     * 固件下载回调.
     */
    private BSDownloadRequest.BSDownloadCallback downloadCallback = new BSDownloadRequest.BSDownloadCallback() {
        @Override
        public void onDownloadStart(int totalLen) {
            // Start of the download reaches the app as PREPARING; updating was already set by
            // startFirmwareDownload before the request was queued.
            BSLogger.info(TAG, "onDownloadStart--->" + totalLen);
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (dfuListener != null) {
                                dfuListener.onDfuStatusChanged(
                                        BSDfuListener.EnumDfuStatus.DFU_STATUS_PREPARING
                                );
                            }
                        }
                    }
            );
        }

        @Override
        public void onDownloadProgress(float progress) {
            // Download progress is only logged; the app sees percentages only during the DFU
            // stage, through onDfuProgress.
            BSLogger.info(TAG, "onDownloadProgress--->" + progress);
        }

        @Override
        public void onDownloadError() {
            BSLogger.info(TAG, "onDownloadError--->");
            // A failed download ends the update: updating is cleared so commands work again, and
            // the app is told GET_FIRMWARE_FAILED.
            updating = false;
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            dfuListener.onDfuOccurError(
                                    BSDfuListener.EnumDfuErr.DFU_ERR_GET_FIRMWARE_FAILED,
                                    "Getting firmware file occur error !"
                            );
                        }
                    }
            );
        }

        @Override
        public void onDownloadFinish(File localFile) {
            BSLogger.info(TAG, "onDownloadFinish--->");
            // The downloaded file is kept in dfuCheckResult for whichever DFU manager runs next.
            dfuCheckResult.setFirmwareFile(localFile);
            updating = true;
            if (bandCore.devFunc == null) {
                // switch to nordic dfu
                switchToNordicDfu();
            }
            else {
                // A socIcId of 3 hands the file straight to BSYiChipDfuManager without changing
                // band mode; any other value, like an unknown devFunc above, goes through
                // switchToNordicDfu, which first asks the band to change mode.
                switch (bandCore.devFunc.socIcId) {
                    case 3:
                        dfuManager = BSYiChipDfuManager.getInstance(
                                context,
                                dfuCheckResult.getFirmwareFile());
                        dfuManager.startDfu(dfuManagerListener);
                        break;
                    default:
                        // switch to nordic dfu
                        switchToNordicDfu();
                        break;
                }
            }
        }
    };

    /**
     * static method for singleton mode.
     */
    public static BSBandSDKManager getSDKManager() {
        // Null until initSDK succeeds and null again after destroySDK, so callers must check the
        // result before use.
        return sdkInstance;
    }

    // init method
    private BSBandSDKManager(Context context, InputStream key) {
        // Performs the whole initialization for initSDK. With a preset license the app info
        // follows the license type; otherwise it comes from this package's manifest meta-data keys
        // appid and appkey. Either way the executor and cache exist before the check runs, and
        // sdkInitialized tells initSDK whether to keep this instance.
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());

        if (license != null) {
            // Each of the two preset license types selects its own fixed app info; other types
            // leave applicationInfo untouched.
            switch (license.getLicenseType()) {
                case LICENSE_TYPE_FORCE_BHSDK:
                    applicationInfo = BSApplicationInfo.forSdkApp();
                    break;
                case LICENSE_TYPE_FORCE_TONGLIAN:
                    applicationInfo = BSApplicationInfo.forWalletApp();
                    break;
                default:
                    break;
            }
            // A missing app ID or key only logs a warning and init continues;
            // checkDeviceFirmwareUpdate later refuses with INVALID_APP_ID_KEY.
            if (!isAppIdAndKeyValid()) {
                BSLogger.error(TAG, "INIT WARNING: some function is not supported without valid appID and appKey");
            }
            this.executor = Executors.newSingleThreadExecutor();
            bandCache = BSBandCache.getInstance(this.context);
            initWithLicense(license);
        }
        else {
            applicationInfo = new BSApplicationInfo(this.context.getPackageName());
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Android stores a numeric manifest value as an Integer, so getString returns
                    // null for it and getInt is tried next. An int of 0, or no key at all, leaves
                    // the app ID null. Example: appid 1234 gives the string "1234".
                    String appId = appInfo.metaData.getString("appid", null);
                    if (appId == null) {
                        appId = Integer.toString(appInfo.metaData.getInt("appid", 0));
                        if (appId.equals("0")) {
                            appId = null;
                        }
                    }
                    applicationInfo.setAppId(appId);
                    String appKey = appInfo.metaData.getString("appkey", null);
                    applicationInfo.setAppKey(appKey);
                    BSLogger.info(TAG, "BSBandSDKManager--->appid=" + appId);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // When the package's own info cannot be read, both values are cleared; that only
                // disables the firmware-version check.
                applicationInfo.setAppId(null);
                applicationInfo.setAppKey(null);
            }
            if (!isAppIdAndKeyValid()) {
                BSLogger.error(TAG, "INIT WARNING: some function is not supported without valid appID and appKey");
            }
            this.executor = Executors.newSingleThreadExecutor();
            bandCache = BSBandCache.getInstance(this.context);
            initWithKeyStream(key);
        }
    }

    /**
     * 初始化 SDK 并读取 key 文件.
     */
    private void initWithKeyStream(InputStream key) {
        // Runs only while sdkInitialized is false. Order matters: the native library supplies the
        // decryption password, the core must initialize before the key is read, and the Bluetooth
        // receiver is registered only when the decrypted key passes checkKeyContent.
        if (!sdkInitialized) {
            // load jni so
            boolean jniRes = loadJni();
            BSLogger.info(TAG, "JNI init--->" + jniRes);
            if (!jniRes) {
                BSLogger.error(TAG, "INIT FAILED: can not load native lib");
            }
            else {
                boolean coreRes;
                // bandCore is null on first init and after destroySDK or a failed core init, so a
                // new core is obtained and initialized; an existing one is taken as ready.
                if (bandCore == null) {
                    bandCore = BSBandCore.getInstance(context);
                    coreRes = bandCore.init(coreCallback, bandCache);
                }
                else {
                    coreRes = true;
                }
                if (!coreRes) {
                    BSLogger.error(TAG, "INIT FAILED: init core failed");
                    // Dropping the core leaves sdkInitialized false, so initSDK discards this
                    // instance and its executor.
                    bandCore = null;
                }
                else {
                    // Reading also closes the stream; a null or undecodable result makes
                    // checkKeyContent return false.
                    byte[] content = readKeyFileBytes(key);
                    boolean checkKeyRes = checkKeyContent(content);

                    if (checkKeyRes) {
                        bleStatusReceiver = new BleStatusReceiver();
                        IntentFilter bleFilter = new IntentFilter();
                        bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                        context.registerReceiver(bleStatusReceiver, bleFilter);
                    }
                    // Success is recorded only here; initSDK reads this flag right after the
                    // constructor returns to decide whether to keep the instance.
                    sdkInitialized = checkKeyRes;
                }
            }
        }
    }

    /**
     * Loads the native helper. Without its library the class fails to load, and init fails here
     * instead of throwing out of initSDK.
     */
    private boolean loadJni() {
        try {
            this.jniHelper = BSBandJniHelper.getInstance();
            // initialize() reports whether the native side is usable; false stops init in the same
            // way a missing library does.
            return jniHelper.initialize();
        } catch (LinkageError e) {
            BSLogger.error(TAG, "loadJni--->" + e);
            return false;
        }
    }

    /**
     * 使用预置的 license 初始化 SDK.
     */
    private void initWithLicense(BSLicense license) {
        // Same sequence as initWithKeyStream, except that the preset license is checked directly
        // instead of a decrypted key file.
        if (!sdkInitialized) {
            // load jni so
            boolean jniRes = loadJni();
            BSLogger.info(TAG, "JNI init--->" + jniRes);
            if (!jniRes) {
                BSLogger.error(TAG, "INIT FAILED: can not load native lib");
            }
            else {
                boolean coreRes;
                if (bandCore == null) {
                    bandCore = BSBandCore.getInstance(context);
                    coreRes = bandCore.init(coreCallback, bandCache);
                }
                else {
                    coreRes = true;
                }
                if (!coreRes) {
                    BSLogger.error(TAG, "INIT FAILED: init core failed");
                    bandCore = null;
                }
                else {
                    boolean checkKeyRes = checkLicense(license);
                    if (checkKeyRes) {
                        bleStatusReceiver = new BleStatusReceiver();
                        IntentFilter bleFilter = new IntentFilter();
                        bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                        context.registerReceiver(bleStatusReceiver, bleFilter);
                    }
                    sdkInitialized = checkKeyRes;
                }
            }
        }
    }

    // 加载设置, 多项设置以 "|" 分隔
    public static void loadConfig(String config) {
        // Null or empty input does nothing. Items are split on a literal bar, escaped because
        // split takes a regex, and empty pieces are skipped, so "A||B" applies A and B. Settings
        // are static: logging and debug mode take effect at once, while the license matters only
        // to the next initSDK.
        if (!TextUtils.isEmpty(config)) {
            BSLogger.debug(TAG, "loadConfig--->" + config);
            if (config.contains("|")) {
                String[] conf = config.split("\\|");
                for (String item : conf) {
                    if (!TextUtils.isEmpty(item)) {
                        applyConfigItem(item);
                    }
                }
            }
            else {
                applyConfigItem(config);
            }
        }
    }

    private static void applyConfigItem(String config) {
        BSLogger.debug(TAG, "loadSingleConfig--->" + config);
        // Each item must equal an SdkConfig constant exactly; unknown items are ignored. Both
        // license items write the same field, so whichever is applied last wins.
        if (config.equals(SdkConfig.LOG_ENABLED)) {
            BSLogger.setEnabled(true);
        }
        if (config.equals(SdkConfig.DEBUG_MODE)) {
            debugMode = true;
        }
        if (config.equals(SdkConfig.PRESET_LICENSE)) {
            license = BSLicense.createWalletAppLicense();
        }
        if (config.equals(SdkConfig.SDK_PRESET_LICENSE)) {
            license = BSLicense.createBhsdkLicense();
        }
    }

    /**
     * init sdk.
     *
     * @param context Activity context, eg: Application's context.
     * @param key     Raw stream of the license key file, required when no preset license is loaded.
     * @return {@code true} if the SDK was initialized.
     */
    public static synchronized boolean initSDK(Context context, InputStream key) {
        // Android versions below API 18 (4.3) are refused before any argument is examined.
        if (Build.VERSION.SDK_INT < 18) {
            BSLogger.error(TAG, "INIT FAILED: Android sdk must be upper " + Build.VERSION_CODES.JELLY_BEAN_MR2 + " (4.3)");
        }
        else {
            try {
                // Without a preset license a readable key stream is required. A rejected stream is
                // closed here, so the caller need not close it, and available() returning 0 counts
                // as an empty key.
                if (context == null || ((license == null) && (key == null || key.available() <= 0))) {
                    if (key != null) {
                        key.close();
                    }
                    BSLogger.error(TAG, "INIT FAILED: attrs are invalid");
                    return false;
                }
            } catch (IOException e) {
                BSLogger.error(TAG, "INIT FAILED: attrs are invalid");
                return false;
            }
            // A second initSDK while an instance exists fails without touching the first;
            // destroySDK must run before initializing again.
            if (sdkInstance != null || sdkInitialized) {
                BSLogger.error(TAG, "INIT FAILED: can not init duplicately");
            }
            else {
                // The constructor runs the whole initialization. If the key or license check
                // fails, the half-built instance is dropped, with its worker thread, so a later
                // initSDK can try again.
                sdkInstance = new BSBandSDKManager(context, key);
                if (!sdkInitialized) {
                    sdkInstance.executor.shutdown();
                    sdkInstance = null;
                }
                if (sdkInstance != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 读取 key 文件并解密得到二进制数组.
     */
    private byte[] readKeyFileBytes(InputStream keyIS) {
        // Reads the whole stream in 1024-byte chunks, growing buff by copying. Example: 2500 bytes
        // arrive as 1024, 1024 and 452 and end as one 2500-byte array. The bytes are then
        // AES-decrypted with a password from the native helper. Returns null for an empty stream
        // or an I/O error.
        byte[] bs = null;
        byte[] buff = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(keyIS);
            if (bis != null && bis.available() > 0) {
                byte[] cache = new byte[1024];
                byte[] tmp = null;
                int len = 0;
                while ((len = bis.read(cache)) > 0) {
                    if (buff == null) {
                        buff = Arrays.copyOf(cache, len);
                    }
                    else {
                        tmp = new byte[buff.length + len];
                        System.arraycopy(buff, 0, tmp, 0, buff.length);
                        System.arraycopy(cache, 0, tmp, buff.length, len);
                        buff = Arrays.copyOf(tmp, tmp.length);
                    }
                }
                bis.close();
                keyIS.close();
                // Decryption runs only when something was read; an empty read returns null, which
                // checkKeyContent treats as an invalid key.
                if (buff != null && buff.length != 0) {
                    String password = jniHelper.getConfigValue(
                            BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_AES256_KEY_SDK);
                    buff = AesCipher.decrypt(password, buff);
                    bs = buff;
                }
                return bs;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * 检测 key 文件是否合法.
     */
    private boolean checkKeyContent(byte[] content) {
        // The decrypted bytes must form a JSON object; it is turned into a license and checked
        // exactly as a preset license would be. Malformed JSON, including an apps or devices entry
        // that is not an object, makes parseLicenseJson throw and this method return false.
        if (content != null && content.length != 0) {
            try {
                JSONObject json = new JSONObject(new String(content));
                BSLogger.info(TAG, "keyFile--->" + json.toString());
                // go to parse key file.
                return checkLicense(parseLicenseJson(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean checkLicense(BSLicense license) {
        // Accepts only license version 1 for platform "Android" whose package list contains this
        // app's package name. On success it replaces BSDevFuncManager.cachedIds with the license's
        // manufacturer IDs, the list that onCheckDevType compares each connected band against.
        if (license != null) {
            switch (license.getLicenseVersion()) {
                case 1:
                    if (license.getPlatform().equals("Android")) {
                        boolean isContainPkg = false;
                        for (String packageName : license.getPackageNames()) {
                            if (!TextUtils.isEmpty(packageName) &&
                                    packageName.equals(applicationInfo.getPackageName())) {
                                isContainPkg = true;
                                break;
                            }
                        }
                        if (isContainPkg) {
                            List<Integer> manufacturerIDs = license.getManufacturerIDs();
                            if (manufacturerIDs == null) {
                                BSLogger.error(TAG, "PARSE FAILED: no devices supported");
                            }
                            else {
                                // The list is replaced before it is filled; a null ID stops the
                                // check with false after the IDs before it were added.
                                BSDevFuncManager.cachedIds = new ArrayList<Integer>();
                                for (Integer manufacturerID : manufacturerIDs) {
                                    if (manufacturerID != null) {
                                        // Example: ID 4660 is logged as 1234, its four-digit hex
                                        // form.
                                        BSLogger.info(TAG, "parseKeyFile--->device id=" + manufacturerID + " " + String.format("%04x", (int) manufacturerID));
                                        BSDevFuncManager.cachedIds.add((int) manufacturerID);
                                    }
                                    else {
                                        return false;
                                    }
                                }
                                return true;
                            }
                        }
                        else {
                            BSLogger.error(TAG, "PARSE FAILED: package name isn't supported");
                        }
                    }
                    else {
                        BSLogger.error(TAG, "PARSE FAILED: platform is not supported");
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * 解析出 key 文件的数据.
     */
    private BSLicense parseLicenseJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        else {
            BSLogger.info(TAG, "parseKeyFile--->" + json.toString());
            // A missing version reads as 0, so only documents that state version 1 are parsed; any
            // other version, or a missing platform, apps or devices key, yields null.
            int version = json.optInt("version", 0);
            switch (version) {
                case 1: // only support version 1.
                    // apps must be a non-empty array of objects whose id strings become package
                    // names; an entry with no id adds an empty string, which checkLicense skips
                    // when matching.
                    if (json.has("platform") && json.has("apps") && json.has("devices")) {
                        BSLicense license = new BSLicense();
                        license.setDescription(json.optString("desc", ""));
                        license.setPlatform(json.optString("platform", ""));
                        license.setLicenseVersion(version);
                        JSONArray jArrPkg = json.optJSONArray("apps");
                        if (jArrPkg == null || jArrPkg.length() == 0) {
                            BSLogger.error(TAG, "PARSE FAILED: can not parse package name");
                            return null;
                        }
                        int len = jArrPkg.length();
                        JSONObject jobjID = null;
                        List<String> packageNames = new ArrayList<String>();
                        for (int i = 0; i < len; i++) {
                            jobjID = jArrPkg.getJSONObject(i);
                            if (jobjID != null) {
                                packageNames.add(jobjID.optString("id", ""));
                            }
                        }
                        license.setPackageNames(packageNames);
                        JSONArray jArrDevice = json.getJSONArray("devices");
                        if (jArrDevice == null) {
                            BSLogger.error(TAG, "PARSE FAILED: can not parse devices support");
                            return null;
                        }
                        len = jArrDevice.length();
                        List<Integer> manufacturerIDs = new ArrayList<Integer>();
                        JSONObject jobjDev = null;
                        for (int i = 0; i < len; i++) {
                            jobjDev = jArrDevice.getJSONObject(i);
                            if (jobjDev != null) {
                                // Device IDs are cut to their low 16 bits, e.g. 0x12345 becomes
                                // 0x2345, and an entry with no id becomes 0.
                                int id = 0x0000FFFF & jobjDev.optInt("id", 0x00000000);
                                manufacturerIDs.add(id);
                            }
                        }
                        license.setManufacturerIDs(manufacturerIDs);

                        return license;
                    }
                    else {
                        BSLogger.error(TAG, "PARSE FAILED: license format is wrong");
                    }
                    break;
            }
        }
        return null;
    }

    /**
     * 判断 appID 和 key 是否都不为空.
     */
    private boolean isAppIdAndKeyValid() {
        // Both the app ID and the app key must be non-empty; in this class only the
        // firmware-version check depends on the result.
        return !(TextUtils.isEmpty(applicationInfo.getAppId()) || TextUtils.isEmpty(applicationInfo.getAppKey()));
    }

    public void setBleStateListener(BSBleStatusListener callback) {
        // Replaces any earlier listener, and null stops notifications. BleStatusReceiver calls it
        // on the main thread, since the receiver is registered without a handler.
        this.bleStatusListener = callback;
    }

    /**
     * 销毁 SDK 的所有资源.
     */
    public synchronized void destroySDK() {
        // Does nothing unless initialized, so a second call does nothing. It releases DFU,
        // unregisters the receiver, destroys the JNI helper and stops the worker thread, then drops
        // bandCore and the singleton so initSDK can run again. The static settings from loadConfig,
        // the license and the DFU listener survive.
        if (sdkInitialized) {
            if (dfuManager != null) {
                dfuManager.release();
            }
            // The receiver was registered exactly when sdkInitialized became true, so this
            // unregister is always paired with that registration.
            context.unregisterReceiver(bleStatusReceiver);
            sdkInitialized = false;
            if (jniHelper != null) {
                jniHelper.destroy();
            }
            // shutdown lets tasks already queued finish but accepts no new ones; a later initSDK
            // builds a new instance with a fresh executor.
            executor.shutdown();
            bandCore = null;
            sdkInstance = null;
        }
    }

    /**
     * 异步延迟500ms检查设备类型.
     */
    private void postDelayedConnect() {
        // The 500 ms sleep runs on the shared worker, so it also delays every task queued after
        // it. An interrupt skips the type check, and that connection then never reaches
        // onCheckDevType.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    bandCore.checkDevType();
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * 开启一次连接校验.
     */
    private void startConnectCheck() {
        // Does nothing without a connect handler or a recorded bluetoothDevice. For
        // connectDeviceWithCheck the app decides through onRequestCheckDevice and may supply its
        // own code; otherwise sendDefaultAuth builds the code from the cache.
        if (connectHandler != null && bandCore.bluetoothDevice != null) {
            if (connectHandler.isCheckDevice) {
                // The cast holds because isCheckDevice is set only by connectDeviceWithCheck,
                // which always installs a BSConnectDeviceListener2.
                BSConnectDeviceListener2 listener = (BSConnectDeviceListener2) connectHandler.listener;
                listener.onRequestCheckDevice(bandCore.devFunc,
                        new BSConnectDeviceListener2.BSDeviceConnectCheckListener() {
                            @Override
                            public void onDeviceConnectChecked(boolean allowConnect, String authenticateCode) {
                                if (!allowConnect) {
                                    // 应用端认为此设备不可连接,断开设备.
                                    disconnectDevice();
                                    // disconnectDevice has already marked the drop as
                                    // app-initiated before onFailedToConnect is posted.
                                    mainHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    connectHandler.listener.onFailedToConnect();
                                                }
                                            }
                                    );
                                }
                                else {
                                    // 应用端允许此设备连接,开始验证过程
                                    byte[] arrAuthCode = null;
                                    // The app's code must be exactly 32 hex characters, parsed
                                    // into 16 bytes; for example
                                    // "000102030405060708090A0B0C0D0E0F" gives bytes 0x00 through
                                    // 0x0F. Any other length, or a parse that does not yield 16
                                    // bytes, falls back to a random code.
                                    if (!TextUtils.isEmpty(authenticateCode)
                                            && authenticateCode.length() == 32) {
                                        arrAuthCode = BaseUtil.formatHexString2ByteArray(authenticateCode);
                                        if (arrAuthCode == null
                                                || arrAuthCode.length != 16) {
                                            arrAuthCode = generateRandomAuthCode();
                                        }
                                    }
                                    else { // 认证码格式问题，使用随机认证码
                                        arrAuthCode = generateRandomAuthCode();
                                    }
                                    // buildAuthCommandWithCode stores the chosen code in the
                                    // cache, so a later connectDevice with isDevFirstConn false
                                    // sends it again.
                                    sendAuthCodeAsync(arrAuthCode);
                                }
                            }
                        });
            }
            else {
                sendDefaultAuth();
            }
        }
    }

    /**
     * 异步延迟500ms发送绑定指令.
     */
    private void sendDefaultAuth() {
        // Queued on the worker behind the device-type check, then waits another 500 ms before
        // sending; an interrupt drops the bind command for this connection.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    byte[] cmd = buildAuthCommand();
                    if (cmd != null) {
                        bandCore.sendBindCode(cmd);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * 异步延迟500ms发送绑定指令.
     */
    private void sendAuthCodeAsync(final byte[] authenticateCode) {
        // Same timing as sendDefaultAuth, but the 16-byte code comes from the app or from
        // generateRandomAuthCode rather than from the cache.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    byte[] cmd = buildAuthCommandWithCode(authenticateCode);
                    if (cmd != null) {
                        bandCore.sendBindCode(cmd);
                    }
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * 创建绑定指令.
     */
    private byte[] buildAuthCommand() {
        // A first connection, or a cache with no stored code, gets a fresh random code and asks
        // the app for the number to show. Otherwise the cached hex code is reused and, with no
        // number asked for, the default "888888" is sent.
        byte[] authenticationCode = null;
        String cachedCode = "";
        String showNum = "";
        if (connectHandler.isFirstConnect) {
            authenticationCode = generateRandomAuthCode();
            showNum = connectHandler.listener.onReuqestVerificationCode();
        }
        else {
            cachedCode = bandCache.getStringData(BSBandCache.AUTH_CODE_KEY, "");
            if (TextUtils.isEmpty(cachedCode)) {
                authenticationCode = generateRandomAuthCode();
                showNum = connectHandler.listener.onReuqestVerificationCode();
            }
            else {
                authenticationCode = BaseUtil.formatHexString2ByteArray(cachedCode);
            }
        }
        // The command is the 6 digit bytes followed by the 16 code bytes, 22 bytes in all.
        byte[] num = formatVerificationCode(showNum, 6);
        byte[] cmd = new byte[num.length + authenticationCode.length];
        System.arraycopy(num, 0, cmd, 0, num.length);
        System.arraycopy(authenticationCode, 0, cmd, num.length, authenticationCode.length);
        // Saving here makes the code sent on this connection the one reused next time; 16 bytes
        // become 32 hex characters.
        bandCache.saveStringData(BSBandCache.AUTH_CODE_KEY,
                BaseUtil.formatByteArray2HexString(authenticationCode, true));
        return cmd;
    }

    /**
     * 创建绑定指令-外部传入认证码
     */
    private byte[] buildAuthCommandWithCode(byte[] authenticationCode) {
        // Unlike buildAuthCommand, this always asks the app for a display number and overwrites
        // the cached code with the one given.
        String showNum = connectHandler.listener.onReuqestVerificationCode();
        byte[] num = formatVerificationCode(showNum, 6);
        byte[] cmd = new byte[num.length + authenticationCode.length];
        System.arraycopy(num, 0, cmd, 0, num.length);
        System.arraycopy(authenticationCode, 0, cmd, num.length, authenticationCode.length);
        bandCache.saveStringData(BSBandCache.AUTH_CODE_KEY, BaseUtil.formatByteArray2HexString(authenticationCode, true));
        return cmd;
    }

    /**
     * 验证码：<br/>
     * 1. 指定位数的纯数字字符串
     * 2. 否则使用预设的数字串。
     */
    private byte[] formatVerificationCode(String showNum, int codeLength) {
        // A length below 1 falls back to 6. Anything that is not exactly codeLength digits, such
        // as "12a456" or null, is replaced by a run of "8", which for length 6 is "888888".
        if (codeLength < 1) {
            codeLength = 6;
        }
        String formatString = "";
        if (isDigitString(showNum, codeLength)) {
            formatString = showNum;
        }
        if (TextUtils.isEmpty(formatString)) {
            for (int i = 0; i < codeLength; i++) {
                formatString += "8";
            }
        }
        BSLogger.debug(TAG, "formatShowNum--->" + formatString);
        // Digits are sent as their character codes, e.g. "123456" becomes 0x31 to 0x36 and the
        // default becomes six 0x38 bytes.
        byte[] arr = new byte[codeLength];
        for (int i = 0; i < codeLength; i++) {
            int n = formatString.charAt(i);
            arr[i] = (byte) (n & 0XFF);
        }
        return arr;
    }

    /**
     * 判断字符串是否为指定位数的纯数字.
     *
     * @param str       原始字符串.
     * @param maxLength 指定的字节长度.
     */
    private boolean isDigitString(String str, int maxLength) {
        // True only for exactly maxLength characters, each from '0' to '9'. With 6, "012345"
        // passes while "12345" and "12 345" fail; null and empty give false.
        if (!TextUtils.isEmpty(str) && str.length() == maxLength) {
            for (int i = 0; i < maxLength; i++) {
                int n = str.charAt(i);
                if (n < '0' || n > '9') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 随机生成认证码.
     */
    private byte[] generateRandomAuthCode() {
        // Each call makes a new 16-byte code from SecureRandom, the same length startConnectCheck
        // requires of an app-supplied code.
        SecureRandom rad = new SecureRandom();
        byte[] code = new byte[16];
        for (int i = 0; i < 16; i++) {
            code[i] = (byte) (rad.nextInt(255) & 0XFF);
        }
        return code;
    }

    /**
     * 开始扫描附近的设备.
     *
     * @param scanListener 扫描监听
     * @return {@code true} 启动扫描流程.
     */
    public boolean startScanDevice(BSScanDeviceListener scanListener) {
        // A null listener is refused before scanning starts. Otherwise it replaces the previous
        // listener and the core's start result is returned; matching devices reach it through
        // leScanCallback's UUID filter.
        if (scanListener == null) {
            return false;
        }
        this.scanListener = scanListener;
        return bandCore.startScanBleDev(leScanCallback);
    }

    /**
     * 停止扫描动作.
     */
    public void stopScanDevice() {
        // Stops the core's scan; scanListener stays set until the next startScanDevice.
        bandCore.stopScanBleDev();
    }

    /**
     * 连接指定的设备（通过 macAddress）.
     *
     * @param macAddress 设备 mac 地址.
     * @param callback   连接状态回调.
     * @return {@code true} 启动连接流程.
     */
    public synchronized boolean connectDeviceWithCheck(String macAddress, @NonNull BSConnectDeviceListener2 callback) {
        // An empty address is refused; the device is built with an empty name, so only the address
        // identifies it.
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }
        return connectDeviceWithCheck(new BSBluetoothDevice("", macAddress), callback);
    }

    /**
     * 连接指定的设备（通过 device 对象）.
     *
     * @param device   设备 {@linkplain BSBluetoothDevice}对象
     * @param callback 连接状态回调.
     * @return {@code true} 启动连接流程.
     */
    public synchronized boolean connectDeviceWithCheck(BSBluetoothDevice device, @NonNull BSConnectDeviceListener2 callback) {
        BSLogger.info(TAG, "connectDevice--->stop scan");
        // Each call replaces connectHandler with one marked check-device but not first-connect, so
        // startConnectCheck asks the app to approve the band before binding.
        if (callback == null) {
            return false;
        }
        else {
            connectHandler = new BSConnectHandler(
                    callback, BSConnectHandler.checkDeviceFlag);
            return bandCore.connect(device);
        }
    }

    /**
     * 连接指定的设备（通过 macAddress）.
     *
     * @param macAddress     设备 mac 地址.
     * @param isDevFirstConn 标记是否为第一次连接.
     * @param callback       连接状态回调.
     * @return {@code true} 启动连接流程.
     */
    public synchronized boolean connectDevice(String macAddress, boolean isDevFirstConn, @NonNull BSConnectDeviceListener callback) {
        // An empty address is refused; as with connectDeviceWithCheck, the device is built with an
        // empty name.
        if (TextUtils.isEmpty(macAddress)) {
            return false;
        }
        return connectDevice(new BSBluetoothDevice("", macAddress), isDevFirstConn, callback);
    }

    /**
     * 连接指定的设备（通过 device 对象）.
     *
     * @param device         设备 {@linkplain BSBluetoothDevice}对象
     * @param isDevFirstConn 标记是否为第一次连接.
     * @param callback       连接状态回调.
     * @return {@code true} 启动连接流程.
     */
    public synchronized boolean connectDevice(BSBluetoothDevice device, boolean isDevFirstConn, @NonNull BSConnectDeviceListener callback) {
        if (callback == null) {
            return false;
        }
        else {
            // Flags become firstConnectFlag (1) when isDevFirstConn is true, else 0. isCheckDevice
            // stays false, so startConnectCheck goes straight to sendDefaultAuth.
            int flags = 0;
            if (isDevFirstConn) {
                flags |= BSConnectHandler.firstConnectFlag;
            }
            connectHandler = new BSConnectHandler(callback, flags);
            return bandCore.connect(device);
        }
    }

    /**
     * 断开已连接的设备.
     *
     * @return 是否调用成功.
     */
    public synchronized boolean disconnectDevice() {
        // disconnecting is set even when there is no core, and onConnect clears it on the next
        // link; the call returns false after destroySDK.
        disconnecting = true;
        return bandCore == null ? false : bandCore.disconnect();
    }

    /**
     * 同步操作：SE卡开关操作.
     *
     * @param isOpen  {@code true}打开 SE卡. {@code false}关闭SE卡.
     * @param timeout 接口调用超时时间.
     * @return 开关SE卡返回操作状态
     */
    public synchronized boolean switchSE(boolean isOpen, int timeout) {
        // An unknown devFunc counts as supporting APDU. A known band without apduSupport, or a
        // running update, returns false without contacting the band.
        if (bandCore.devFunc == null || bandCore.devFunc.apduSupport) {
            if (!updating) {
                return bandCore.switchSe(isOpen, timeout);
            }
        }
        return false;
    }

    /**
     * 异步操作：SE卡开关操作.
     *
     * @param isOpen   {@code true}打开 SE卡. {@code false}关闭SE卡.
     * @param callback SE 卡操作返回值
     */
    public void switchSE_Async(final boolean isOpen, final int timeout, final BSSeListener callback) {
        // Refusals follow switchSE but reach the callback on the main thread: UNSUPPORTED first,
        // then OTHER_CMD_IS_EXECUTING while updating. A null callback is allowed and simply hears
        // nothing.
        if (bandCore.devFunc != null && !bandCore.devFunc.apduSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSwitchSE_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.switchSeAsync(isOpen, timeout, new BSBandCore.BSSeInternalListener() {
                    @Override
                    public void onSwitchSE_Async(EnumCmdStatus status, boolean isOpen) {
                        if (callback != null) {
                            callback.onSwitchSE_Async(status, isOpen);
                        }
                    }
                });
            }
        }
    }

    /**
     * 同步操作：执行智能手环 ATR 流程.
     *
     * @param timeout 接口调用超时时间.
     * @return 返回 ATR 流程的数据.
     */
    public synchronized ArrayList<Byte> doATR(int timeout) {
        // Returns null without contacting the band when a known band lacks APDU support or an
        // update runs; an unknown devFunc is let through.
        if (bandCore.devFunc == null || bandCore.devFunc.apduSupport) {
            if (!updating) {
                return bandCore.readAtr(timeout);
            }
        }
        return null;
    }

    /**
     * 异步操作：执行智能手环 ATR 流程.
     *
     * @param timeout  接口调用超时时间.
     * @param callback 返回 ATR 流程的数据.
     */
    public void doATR_Async(final int timeout, final BSAtrListener callback) {
        // Same gating as doATR; refusals are posted with null data and successes forwarded
        // unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.apduSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onATR_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onATR_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.readAtrAsync(timeout, new BSBandCore.BSAtrInternalListener() {
                    @Override
                    public void onATR_Async(EnumCmdStatus status, ArrayList<Byte> res) {
                        if (callback != null) {
                            callback.onATR_Async(status, res);
                        }
                    }
                });
            }
        }
    }

    /**
     * 同步操作：执行智能手环 APDU 流程(数据发送).
     *
     * @param cmdData APDU 交易的起始数据.
     * @param timeout 接口调用超时时间.
     * @return 返回 APDU 流程的数据.
     */
    public synchronized ArrayList<Byte> doAPDU(ArrayList<Byte> cmdData, int timeout) {
        // Same gating as doATR; cmdData goes to the core unchanged.
        if (bandCore.devFunc == null || bandCore.devFunc.apduSupport) {
            if (!updating) {
                return bandCore.transmitApdu(cmdData, timeout);
            }
        }
        return null;
    }

    /**
     * 异步操作：执行智能手环 APDU 流程(数据发送).
     *
     * @param cmdData  APDU 交易的起始数据.
     * @param timeout  接口调用超时时间.
     * @param callback 返回 APDU 流程的数据.
     */
    public void doAPDU_Async(ArrayList<Byte> cmdData, int timeout, final BSApduListener callback) {
        // Same refusals as doATR_Async; the core's status and response bytes are forwarded
        // unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.apduSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onAPDU_Async(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onAPDU_Async(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.sendApdu(cmdData, timeout, new BSBandCore.BSApduInternalListener() {
                    @Override
                    public void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> res) {
                        if (callback != null) {
                            callback.onAPDU_Async(status, res);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取已连接设备的信息
     *
     * @return 当前连接的设备功能对象，未初始化时返回 {@code null}.
     */
    public BSDevFuncManager.BSDevFunc getDeviceInfo() {
        // devFunc is what onCheckDevType inspects; null after destroySDK and whenever the core
        // holds none.
        return bandCore == null ? null : bandCore.devFunc;
    }

    /**
     * 请求获取设备的电池电量.
     *
     * @param callback 操作结果回调对象.
     */
    public void getDeviceBattery(final BSGetDeviceBatteryListener callback) {
        // The battery level comes from the band info read through getAlarm(true), the same read
        // the alarm getters use. A failed read, or an update in progress, reports -1.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetDeviceBattery(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, -1);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.getAlarm(true, new BSBandCore.BSGetAlarmInternalListener() {
                @Override
                public void onGetAlarm(EnumCmdStatus status, BSBandInfo info) {
                    // Any status other than success reports -1 rather than reading the info
                    // object.
                    if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                        if (callback != null) {
                            callback.onGetDeviceBattery(status, -1);
                        }
                    }
                    else if (callback != null) {
                        callback.onGetDeviceBattery(status, info.getBattery());
                    }
                }
            });
        }
    }

    /**
     * 请求对设备进行基本信息设定，例如： 身高等.
     *
     * @param info     需要设定的基本信息内容.
     * @param callback 操作结果回调对象.
     */
    public void setUserInfoSetting(BSUserInfo info, final BSSetUserInfoListener callback) {
        // No feature gate applies; only a running update is refused, and info goes to the core as
        // given.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetUserInfo(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.setUserInfo(info, new BSBandCore.BSSetUserInfoInternalListener() {
                @Override
                public void onSetUserInfo(EnumCmdStatus status) {
                    if (callback != null) {
                        callback.onSetUserInfo(status);
                    }
                }
            });
        }
    }

    /**
     * 请求对设备进行闹铃设定.
     *
     * @param alarm    闹铃设备信息.
     * @param callback 操作结果回调对象.
     */
    public void setSleepAlarmSetting(final BSSleepAlarm alarm, final BSSetSleepAlarmListener callback) {
        // Needs oldAlarmSupport when devFunc is known and writes slot 0 through
        // setSleepAlarmSettingByIndex, which also needs a known devFunc with sleepAlarmSupport.
        // With devFunc null this gate passes but the indexed call reports UNSUPPORTED.
        if (bandCore.devFunc != null && !bandCore.devFunc.oldAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (this.updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                setSleepAlarmSettingByIndex(0, alarm, callback);
            }
        }
    }

    /**
     * 设置运动提醒的闹钟.
     *
     * @param alarm    运动提醒闹钟实体.
     * @param callback 设置操作结果.
     */
    public void setSitAlarmSetting(final BSSitAlarm alarm, final BSSetSitAlarmListener callback) {
        // Works as a read-modify-write: the band info is read, its five sport-alarm fields are
        // replaced, and the whole info is written back, so the sleep-alarm fields read from the
        // band are kept. A null alarm is refused as ILLEGAL_ARGUMENTS before any read.
        if (bandCore.devFunc != null && !bandCore.devFunc.sitAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                if (alarm == null) {
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSetSitAlarm(
                                                EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                    }
                                }
                            }
                    );
                }
                else {
                    // Reads with getAlarm(false), unlike the getters in this class, which read
                    // with true.
                    bandCore.getAlarm(false, new BSBandCore.BSGetAlarmInternalListener() {
                        @Override
                        public void onGetAlarm(EnumCmdStatus status, BSBandInfo info) {
                            // A failed read stops here with that status, and nothing is written.
                            if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                if (callback != null) {
                                    callback.onSetSitAlarm(status);
                                }
                            }
                            else {
                                info.setSportStartHour(alarm.getmStartTimeOfSportAlarm_24H());
                                info.setSportEndHour(alarm.getmEndTimeOfSportAlarm_24H());
                                info.setSportRepeat(alarm.getmSportAlarmRepeat_week());
                                info.setSportInterval(alarm.getmSportInterval());
                                info.setSportOpen(alarm.isSportAlarmOpen());

                                if (info == null) {
                                    if (callback != null) {
                                        callback.onSetSitAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                    }
                                }
                                else {
                                    bandCore.setAlarm(info, true, new BSBandCore.BSSetAlarmInternalListener() {
                                        @Override
                                        public void onSetAlarm(EnumCmdStatus status) {
                                            if (callback != null) {
                                                callback.onSetSitAlarm(status);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 获取设备的基本信息.
     *
     * @param callback 操作结果回调对象.
     */
    public void getUserInfoSetting(final BSGetUserInfoListener callback) {
        // Only a running update is refused; refusals report a null user info.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetUserInfo(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.getUserInfo(new BSBandCore.BSGetUserInfoInternalListener() {
                @Override
                public void onGetUserInfo(EnumCmdStatus status, BSUserInfo info) {
                    if (callback != null) {
                        callback.onGetUserInfo(status, info);
                    }
                }
            });
        }
    }

    /**
     * 获取设备的闹铃设置信息.
     *
     * @param callback 操作结果回调对象.
     */
    public void getSleepAlarmSetting(final BSGetSleepAlarmListener callback) {
        // Reads slot 0 through getSleepAlarmSettingByIndex and adapts the answer for the
        // single-alarm listener.
        if (bandCore.devFunc != null && !bandCore.devFunc.oldAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (this.updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                // Only onGetSleepAlarmByIndex is used, forwarding its status and alarm; the other
                // two methods are never called by the indexed getter.
                getSleepAlarmSettingByIndex(0, new BSGetSleepAlarmListener2() {
                    @Override
                    public void onGetSleepAlarmArray(EnumCmdStatus status, BSSleepAlarm[] alarm) {

                    }

                    @Override
                    public void onGetSleepAlarm(EnumCmdStatus status, BSSleepAlarm alarm) {

                    }

                    @Override
                    public void onGetSleepAlarmByIndex(EnumCmdStatus status, int index, BSSleepAlarm alarm) {
                        if (callback != null) {
                            callback.onGetSleepAlarm(status, alarm);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取运动提醒的闹钟.
     *
     * @param callback 操作结果回调对象.
     */
    public void getSitAlarmSetting(final BSGetSitAlarmListener callback) {
        // Reads the band info with getAlarm(true) and copies its five sport fields into a new
        // BSSitAlarm; a failed read passes its status with a null alarm.
        if (bandCore.devFunc != null && !bandCore.devFunc.sitAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSitAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSitAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getAlarm(true, new BSBandCore.BSGetAlarmInternalListener() {
                    @Override
                    public void onGetAlarm(EnumCmdStatus status, BSBandInfo info) {
                        if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            if (callback != null) {
                                callback.onGetSitAlarm(status, null);
                            }
                        }
                        else {
                            BSSitAlarm alarm = new BSSitAlarm();
                            alarm.setmStartTimeOfSportAlarm_24H(info.getSportStartHour());
                            alarm.setmEndTimeOfSportAlarm_24H(info.getSportEndHour());
                            alarm.setSportAlarmOpen(info.isSportOpen());
                            alarm.setmSportAlarmRepeat_week(info.getSportRepeat());
                            alarm.setmSportInterval(info.getSportInterval());
                            if (callback != null) {
                                callback.onGetSitAlarm(status, alarm);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 对指定位置的闹钟设置.
     *
     * @param index    闹钟在设备中存储位置索引.<br/>
     *                 索引区间在{@linkplain BSDevFuncManager.BSDevFunc#sleepAlarmMaxSupportSize()}之内.
     * @param alarm    闹钟信息实体.
     * @param callback 操作结果回调对象.
     */
    public synchronized void setSleepAlarmSettingByIndex(final int index, final BSSleepAlarm alarm, final BSSetSleepAlarmListener callback) {
        // Gating order: a known devFunc with sleepAlarmSupport, no update running, then an index
        // from 0 to sleepAlarmMaxSupportSize() - 1 with a non-null alarm. Example: a maximum of 4
        // allows indices 0 to 3.
        if (bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (this.updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                if (index < 0 || index > bandCore.devFunc.sleepAlarmMaxSupportSize() - 1
                        || alarm == null) {
                    mainHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSetSleepAlarm(
                                                EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS
                                        );
                                    }
                                }
                            }
                    );
                }
                else {
                    // Slot 0 is the old single alarm when the band has oldAlarmSupport, written by
                    // a read-modify-write of the band info that keeps its sport fields; otherwise
                    // slot 0 is the first new-style alarm.
                    if (index == 0) {
                        if (bandCore.devFunc.oldAlarmSupport) {
                            bandCore.getAlarm(false, new BSBandCore.BSGetAlarmInternalListener() {
                                @Override
                                public void onGetAlarm(EnumCmdStatus status, BSBandInfo info) {
                                    if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                        if (callback != null) {
                                            callback.onSetSleepAlarm(status);
                                        }
                                    }
                                    else {
                                        info.setAlarmHour(alarm.getmSleepAlarmHour());
                                        info.setAlarmMinute(alarm.getmSleepAlarmMinute());
                                        info.setAlarmOpen(alarm.isSleepAlarmOpen());
                                        info.setAlarmRepeat(alarm.getmSleepAlarmRepeat_week());

                                        bandCore.setAlarm(info, true, new BSBandCore.BSSetAlarmInternalListener() {
                                            @Override
                                            public void onSetAlarm(EnumCmdStatus status) {
                                                if (callback != null) {
                                                    callback.onSetSleepAlarm(status);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            return;
                        }
                        // Slot 0 on a band with only new-style alarms goes to band slot 0 with no
                        // shift.
                        if (bandCore.devFunc.newAlarmSupport) {
                            bandCore.setMultipleSleepAlarm(index, alarm, new BSBandCore.BSSetMultipleSleepAlarmInternalListener() {
                                @Override
                                public void onSetMultipleSleepAlarm(EnumCmdStatus status) {
                                    if (callback != null) {
                                        callback.onSetSleepAlarm(status);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    else {
                        if (bandCore.devFunc.newAlarmSupport) {
                            // 设备支持旧闹钟时，索引 0 为旧闹钟，新闹钟索引需前移一位
                            int bandIndex = index - (!bandCore.devFunc.oldAlarmSupport ? 0 : 1);
                            // Example: with old support, index 3 writes band slot 2; without it,
                            // index 3 writes slot 3.
                            bandCore.setMultipleSleepAlarm(bandIndex, alarm, new BSBandCore.BSSetMultipleSleepAlarmInternalListener() {
                                @Override
                                public void onSetMultipleSleepAlarm(EnumCmdStatus status) {
                                    if (callback != null) {
                                        callback.onSetSleepAlarm(status);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    // Reached when the chosen slot has no matching alarm protocol, for example
                    // index 2 on a band with only oldAlarmSupport.
                    mainHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSetSleepAlarm(
                                                EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED
                                        );
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * 获取指定位置的闹钟信息.
     *
     * @param index    闹钟在设备中存储位置索引.<br/>
     *                 索引区间在{@linkplain BSDevFuncManager.BSDevFunc#sleepAlarmMaxSupportSize()}之内.
     * @param callback 操作结果回调对象.
     */
    public synchronized void getSleepAlarmSettingByIndex(final int index, final BSGetSleepAlarmListener2 callback) {
        // Same gating and slot mapping as setSleepAlarmSettingByIndex. The index reported back is
        // always the caller's index, never the shifted band slot.
        if (bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSleepAlarmByIndex(
                                        EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                        index, null
                                );
                            }
                        }
                    }
            );
        }
        else {
            if (this.updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSleepAlarmByIndex(
                                            EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                            index, null
                                    );
                                }
                            }
                        }
                );
            }
            else {
                if (index < 0 || index > bandCore.devFunc.sleepAlarmMaxSupportSize() - 1) {
                    mainHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onGetSleepAlarmByIndex(
                                                EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS,
                                                index, null
                                        );
                                    }
                                }
                            }
                    );
                }
                else {
                    if (index == 0) {
                        if (bandCore.devFunc.oldAlarmSupport) {
                            // Slot 0 with oldAlarmSupport is built from the band info's four alarm
                            // fields into a new BSSleepAlarm.
                            bandCore.getAlarm(true, new BSBandCore.BSGetAlarmInternalListener() {
                                @Override
                                public void onGetAlarm(EnumCmdStatus status, BSBandInfo info) {
                                    if (!status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                        if (callback != null) {
                                            callback.onGetSleepAlarmByIndex(status, index, null);
                                        }
                                    }
                                    else {
                                        BSSleepAlarm alarm = new BSSleepAlarm();
                                        alarm.setmSleepAlarmHour(info.getAlarmHour());
                                        alarm.setmSleepAlarmMinute(info.getAlarmMinute());
                                        alarm.setSleepAlarmOpen(info.isAlarmOpen());
                                        alarm.setmSleepAlarmRepeat_week(info.getAlarmRepeat());
                                        BSLogger.debug(TAG, "is UIThread:" + Looper.myLooper().equals(Looper.getMainLooper()));
                                        if (callback != null) {
                                            callback.onGetSleepAlarmByIndex(status, index, alarm);
                                        }
                                    }
                                }
                            });
                            return;
                        }
                        // Slot 0 without old support reads band slot 0 directly.
                        if (bandCore.devFunc.newAlarmSupport) {
                            bandCore.getMultipleSleepAlarm(index, new BSBandCore.BSGetMultipleSleepAlarmInternalListener() {
                                @Override
                                public void onGetMultipleSleepAlarm(EnumCmdStatus status, int id, BSSleepAlarm alarm) {
                                    if (callback != null) {
                                        callback.onGetSleepAlarmByIndex(status, index, alarm);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    else {
                        // Same shift as the setter: with old support, index i reads band slot i -
                        // 1.
                        if (bandCore.devFunc.newAlarmSupport) {
                            // 设备支持旧闹钟时，索引 0 为旧闹钟，新闹钟索引需前移一位
                            int bandIndex = index - (!bandCore.devFunc.oldAlarmSupport ? 0 : 1);
                            bandCore.getMultipleSleepAlarm(bandIndex, new BSBandCore.BSGetMultipleSleepAlarmInternalListener() {
                                @Override
                                public void onGetMultipleSleepAlarm(EnumCmdStatus status, int id, BSSleepAlarm alarm) {
                                    if (callback != null) {
                                        callback.onGetSleepAlarmByIndex(status, index, alarm);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    mainHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onGetSleepAlarmByIndex(
                                                EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED,
                                                index, null
                                        );
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * 请求对设备设置闹铃设置信息.
     *
     * @param alarms   闹铃设置信息数组，数组长度需要在{@linkplain BSDevFuncManager.BSDevFunc#sleepAlarmMaxSupportSize()}
     *                 范围之内.
     * @param callback 操作结果回调对象.
     */
    public void setMultipleSleepAlarmArray(final BSSleepAlarm[] alarms, final BSSetSleepAlarmListener callback) {
        // Validation happens before any band traffic: a supported band, no update, a non-empty
        // array no longer than sleepAlarmMaxSupportSize(), and no null entry. Array position i
        // becomes index i, so the first entry lands in slot 0.
        if (bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                if (alarms == null || alarms.length == 0) {
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                    }
                                }
                            }
                    );
                }
                else {
                    // Example: with a maximum of 4, an array of 5 alarms is refused as
                    // ILLEGAL_ARGUMENTS.
                    if (alarms.length > bandCore.devFunc.sleepAlarmMaxSupportSize()) {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                        }
                                    }
                                }
                        );
                    }
                    else {
                        // One null entry rejects the whole array; nothing has been sent yet.
                        for (BSSleepAlarm alarm : alarms) {
                            if (alarm == null) {
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onSetSleepAlarm(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                                                }
                                            }
                                        }
                                );
                                return;
                            }
                        }
                        // The runner goes on the worker, so the per-index calls are issued off the
                        // caller's thread; it reports once, on the main thread.
                        RunSetMultipleSleepAlarm runner = new RunSetMultipleSleepAlarm(callback, alarms);
                        executor.execute(runner); // 在工作线程中运行.
                    }
                }
            }
        }
    }

    /**
     * 请求获取设备的闹铃设置信息.
     *
     * @param callback 操作结果回调对象.
     */
    public void getMultipleSleepAlarmArray(final BSGetSleepAlarmListener2 callback) {
        // Requires a known devFunc with sleepAlarmSupport, as the indexed getter does.
        if (bandCore.devFunc == null || !bandCore.devFunc.sleepAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSleepAlarmArray(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                // The runner asks for every index from 0 to sleepAlarmMaxSupportSize() - 1, with
                // the size read at the time of this call.
                RunGetMultipleSleepAlarm runner = new RunGetMultipleSleepAlarm(callback, bandCore.devFunc.sleepAlarmMaxSupportSize());
                executor.execute(runner); // 在工作线程中运行.
            }
        }
    }

    /**
     * 请求将系统当前时间同步到设备.
     *
     * @param callback 操作结果回调对象.
     */
    public void setDeviceTime(final BSSetTimeListener callback) {
        // Only a running update is refused; the core sends the current system time and zone.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetDeviceTime(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.setDeviceTimeAndZone(new BSBandCore.BSSetTimeInternalListener() {
                @Override
                public void onSetDeviceTime(EnumCmdStatus status) {
                    if (callback != null) {
                        callback.onSetDeviceTime(status);
                    }
                }
            });
        }
    }

    /**
     * 向设备请求当前系统时间.
     *
     * @param callback 操作结果回调对象.
     */
    public void getDeviceTime(final BSGetTimeListener callback) {
        // A refusal reports time 0 and a null time zone.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetDeviceTime(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, 0, null);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.getDeviceTimeAndZone(new BSBandCore.BSGetTimeInternalListener() {
                @Override
                public void onGetDeviceTime(EnumCmdStatus status, long longTime, TimeZone timeZone) {
                    if (callback != null) {
                        callback.onGetDeviceTime(status, longTime, timeZone);
                    }
                }
            });
        }
    }

    /**
     * 向设备请求运动数据.
     *
     * @param callback 操作结果监听对象.
     */
    private void getSportsDataInternal(final BSGetSportsDataListener callback) {
        // Private. A running update is refused first, then a known band without
        // newProtocolSportsSupport; the callback goes to the core unchanged.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSportsData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                            }
                        }
                    }
            );
        }
        else {
            // An unknown devFunc is let through to the core.
            if (bandCore.devFunc != null && !bandCore.devFunc.newProtocolSportsSupport) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSportsData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getSportsData(true, callback);
            }
        }
    }

    /**
     * 获取设备睡眠数据.
     *
     * @param callback 操作结果回调.
     */
    private void getSleepDataInternal(final BSGetSleepDataListener callback) {
        // Private counterpart of getSportsDataInternal for sleep data, gated on
        // newSleepProtocolSupport; refusals report null for both data arguments.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSleepData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null, null);
                            }
                        }
                    }
            );
        }
        else {
            // An unknown devFunc is let through to the core.
            if (bandCore.devFunc != null && !bandCore.devFunc.newSleepProtocolSupport) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSleepData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getSleepData(true, callback);
            }
        }
    }

    /**
     * 向设备请求获取健康数据.
     *
     * @param callback 操作结果监听对象.
     */
    public void getHealthData(final BSGetHealthDataListener callback) {
        // Needs healthDataProtocolSupport when devFunc is known. The callback goes to the core directly,
        // so results are not reposted here.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetHealthData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                            }
                        }
                    }
            );
        }
        else {
            if (bandCore.devFunc != null && !bandCore.devFunc.healthDataProtocolSupport) {
                mainHandler.post(
                        new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetHealthData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getHealthData(true, callback);
            }
        }
    }

    /**
     * 从手环获取运动和睡眠数据. 若回调实现了 onGetSportsAndSleepDataWithOriData 方法，
     * 则通过反射同时回调原始数据.
     */
    public void getSportsAndSleepData(final BSGetSportsAndSleepDataListener callback) {
        // If the callback's class itself declares a method named
        // onGetSportsAndSleepDataWithOriData, that method is called by reflection instead of
        // onGetSportsAndSleepData. It receives (status, sports, original sleep data, sleep
        // result). getDeclaredMethods sees only methods declared directly on that class, not
        // inherited ones, and the first method with that name is taken whatever its parameters.
        // If the invocation fails (a mismatched signature, or the method throws), the result
        // goes to onGetSportsAndSleepData instead.
        final Method method = findCallbackMethod(callback, "onGetSportsAndSleepDataWithOriData");
        if (this.updating) {
            if (method == null) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                callback.onGetSportsAndSleepData(
                                        EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                        null, null
                                );
                            }
                        }
                );
            }
            else {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(callback, EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                            null, null, null);
                                } catch (Exception e) {
                                    callback.onGetSportsAndSleepData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING,
                                            null, null);
                                }
                            }
                        }
                );
            }
        }
        else {
            // The two-step path needs both new protocols on a known band: sports first, and sleep
            // only after sports succeed. Any other band, including an unknown devFunc, uses the
            // single getHealthDataInternal call that returns both.
            if (bandCore.devFunc != null && bandCore.devFunc.newProtocolSportsSupport
                    && bandCore.devFunc.newSleepProtocolSupport) {
                bandCore.getSportsData(false, new BSGetSportsDataListener() {
                    @Override
                    public void onGetSportsData(EnumCmdStatus status, final List<BSSportsData> sportsData) {
                        if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            // Only runs after a successful sports read; a sports failure is
                            // reported at once with null data and no sleep request.
                            bandCore.getSleepData(true, new BSGetSleepDataListener() {
                                @Override
                                public void onGetSleepData(EnumCmdStatus status, BSSleepAlgoData sleepData, List<BSSleepDataParser.Data> oriData) {
                                    if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                                        if (method == null) {
                                            callback.onGetSportsAndSleepData(status, sportsData, sleepData);
                                        }
                                        else {
                                            try {
                                                method.invoke(callback, status, sportsData, oriData, sleepData);
                                            } catch (Exception e) {
                                                callback.onGetSportsAndSleepData(status, sportsData, sleepData);
                                            }
                                        }
                                    }
                                    else {
                                        if (method == null) {
                                            callback.onGetSportsAndSleepData(status, null, null);
                                        }
                                        else {
                                            try {
                                                method.invoke(callback, status, null, null, null);
                                            } catch (Exception e) {
                                                callback.onGetSportsAndSleepData(status, null, null);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                        else if (method == null) {
                            if (callback != null) {
                                callback.onGetSportsAndSleepData(status, null, null);
                            }
                        }
                        else {
                            try {
                                method.invoke(callback, status, null, null, null);
                            } catch (Exception e) {
                                callback.onGetSportsAndSleepData(status, null, null);
                            }
                        }
                    }
                });
            }
            else {
                // The older call supplies its own original sleep records, which the reflective
                // method receives in place of the new parser's data.
                bandCore.getHealthDataInternal(new BSBandCore.BSGetHealthDataInternalListener() {
                    @Override
                    public void onGetHealthData(EnumCmdStatus status, List<BSSportsData> sportsData,
                                                List<BSSleepDataOld> oriSleepData, BSSleepAlgoData sleepData) {
                        if (method == null) {
                            if (callback != null) {
                                callback.onGetSportsAndSleepData(status, sportsData, sleepData);
                            }
                        }
                        else {
                            try {
                                method.invoke(callback, status, sportsData, oriSleepData, sleepData);
                            } catch (Exception e) {
                                callback.onGetSportsAndSleepData(status, sportsData, sleepData);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 在回调类中查找指定名称的方法.
     */
    private Method findCallbackMethod(BSGetSportsAndSleepDataListener callback, String methodName) {
        Method method = null;
        // A null callback gives null, so the plain listener method is used.
        if (callback != null) {
            Class<? extends BSGetSportsAndSleepDataListener> cb = callback.getClass();
            if (cb != null) {
                Method[] methods = cb.getDeclaredMethods();
                if (methods != null && methods.length != 0) {
                    for (Method m : methods) {
                        if (m.getName().equals(methodName)) {
                            method = m;
                            break;
                        }
                    }
                }
            }
        }
        return method;
    }

    /**
     * 获取设备当前实时的运动数据.
     *
     * @param callback 操作结果监听对象.
     */
    public void getActualSportData(final BSGetActualSportDataListener callback) {
        // Only a running update is refused; a refusal reports -1 for step, heat and distance.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetActualSportData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, -1, -1, -1);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.getActualSportData(new BSBandCore.BSGetActualSportDataInternalListener() {
                @Override
                public void onGetActualSportData(EnumCmdStatus status, int step, int heat, int distance) {
                    if (callback != null) {
                        callback.onGetActualSportData(status, step, heat, distance);
                    }
                }
            });
        }
    }

    /**
     * 清除设备的运动与睡眠数据.
     *
     * @param callback 操作结果监听对象.
     */
    public void clearSportsAndSleepData(final BSClearDataListener callback) {
        // With both new protocols the clear is done as two typed clears; any other band, including
        // an unknown devFunc, uses one clearHealthData call.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onClearData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                            }
                        }
                    }
            );
        }
        else {
            if (bandCore.devFunc != null && bandCore.devFunc.newProtocolSportsSupport
                    && bandCore.devFunc.newSleepProtocolSupport) {
                // 先清除运动数据(1)，成功后再清除睡眠数据(2)
                bandCore.clearData(BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_SPORTS, new BSClearDataListener() {
                    @Override
                    public void onClearData(EnumCmdStatus status) {
                        if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            // The sleep clear gets the app callback directly, so its status is the
                            // final result; a failed sports clear ends the chain with that status
                            // instead.
                            bandCore.clearData(BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_SLEEP, callback);
                        }
                        else {
                            if (callback != null) {
                                callback.onClearData(status);
                            }
                        }
                    }
                });
            }
            else {
                // One call on older bands; its status is forwarded unchanged.
                bandCore.clearHealthData(new BSBandCore.BSClearHealthDataInternalListener() {
                    @Override
                    public void onClearHealthData(EnumCmdStatus status) {
                        if (callback != null) {
                            callback.onClearData(status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 清除设备的健康数据.
     *
     * @param callback 操作结果监听对象.
     */
    public void clearHealthData(final BSClearDataListener callback) {
        // Needs healthDataProtocolSupport on a known band and clears only the health data type.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onClearData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                            }
                        }
                    }
            );
        }
        else {
            if (bandCore.devFunc != null && !bandCore.devFunc.healthDataProtocolSupport) {
                mainHandler.post(
                        new Runnable() {

                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onClearData(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.clearData(BSNewProtocolDataParser.NEW_PROTOCOL_DATA_TYPE_HEALTH, callback);
            }
        }
    }

    /**
     * 清除设备当前实时的运动数据.
     *
     * @param callback 操作结果监听对象.
     */
    public void clearActualSportData(final BSClearActualSportDataListener callback) {
        // Only a running update is refused; the core's status is forwarded unchanged.
        if (this.updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onClearActualSportData(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.clearActualSportData(new BSBandCore.BSClearActualSportDataInternalListener() {
                @Override
                public void onClearActualSportData(EnumCmdStatus status) {
                    if (callback != null) {
                        callback.onClearActualSportData(status);
                    }
                }
            });
        }
    }

    /**
     * 请求获取来电提醒和短信提醒是否打开，前提是设备支持 ANCS.
     *
     * @param callback 操作结果监听对象.
     */
    public void getAncsSwitchSetting(final BSGetAncsSwitchListener callback) {
        // The notice methods that follow are all gated on ancsSupport when devFunc is known, then
        // on a running update; here refusals report both switches as false.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, false);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetAncsSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, false);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getAncsSwitch(new BSBandCore.BSGetAncsSwitchInternalListener() {
                    @Override
                    public void onGetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen) {
                        if (callback != null) {
                            callback.onGetAncsSwitch(status, isCallOpen, isSmsOpen);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求设置来电提醒和短信提醒是否打开，前提是设备支持 ANCS.
     *
     * @param isCallOpen 是否打开来电消息提醒.
     * @param isSmsOpen  是否打开短信提醒.
     * @param callback   操作结果监听对象.
     */
    public void setAncsSwitchSetting(boolean isCallOpen, boolean isSmsOpen, final BSSetAncsSwitchListener callback) {
        // On refusal both switches are reported false; otherwise the callback gets the values the
        // core reports.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, false);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetAncsSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, false);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setAncsSwitch(isCallOpen, isSmsOpen, new BSBandCore.BSSetAncsSwitchInternalListener() {
                    @Override
                    public void onSetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen) {
                        if (callback != null) {
                            callback.onSetAncsSwitch(status, isCallOpen, isSmsOpen);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求设置设备的未接来电数量.
     *
     * @param missCount 未接来电数量.
     * @param callback  操作结果监听对象.
     */
    public void ancsModifiyMissCall(int missCount, final BSModifiyMissedCallListener callback) {
        // Gated on ancsSupport, then a running update; the count goes to the core unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onModifiyMissedCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.modifyMissedCall(missCount, new BSBandCore.BSModifiyMissedCallInternalListener() {
                    @Override
                    public void onModifiyMissedCall(EnumCmdStatus status) {
                        if (callback != null) {
                            callback.onModifiyMissedCall(status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求设备进行短信提醒.
     *
     * @param unreadCount 未读短信数量.
     * @param callback    操作结果监听对象.
     */
    public void ancsNoticeSms(int unreadCount, final BSNoticeSmsListener callback) {
        // Gated like the other notice methods; unreadCount goes to the core unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onNoticeSms(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onNoticeSms(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.noticeSms(unreadCount, new BSBandCore.BSNoticeSmsInternalListener() {
                    @Override
                    public void onNoticeSms(EnumCmdStatus status) {
                        if (callback != null) {
                            callback.onNoticeSms(status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求设置设备的未读短信数量.
     *
     * @param unreadCount 未读短信数量.
     * @param callback    操作结果监听对象.
     */
    public void ancsModifiyUnreadSms(int unreadCount, final BSModifiyUnreadSmsListener callback) {
        // Gated on ancsSupport, then a running update; the core's status is forwarded.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onModifiyUnreadSms(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.modifyUnreadSms(unreadCount, new BSBandCore.BSModifiyUnreadSmsInternalListener() {
                    @Override
                    public void onModifiyUnreadSms(EnumCmdStatus status) {
                        if (callback != null) {
                            callback.onModifiyUnreadSms(status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求设备停止来电提醒.
     *
     * @param callback 操作结果监听对象.
     */
    public void ancsStopNoticeCall(final BSStopNoticeCallListener callback) {
        // Gated on ancsSupport, then a running update; takes no arguments besides the listener.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onStopNoticeCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.stopNoticeCall(new BSBandCore.BSStopNoticeCallInternalListener() {
                    @Override
                    public void onStopNoticeCall(EnumCmdStatus status) {
                        if (callback != null) {
                            callback.onStopNoticeCall(status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求对设备进行来电提醒.
     *
     * @param showStr  来电提醒显示的内容.
     * @param callback 操作结果监听对象.
     */
    public void ancsNoticeCall(String showStr, final BSNoticeCallListener callback) {
        // Gated on ancsSupport, then a running update; showStr goes to the core unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.ancsSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onNoticeCall(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onNoticeCall(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.noticeCall(showStr, new BSBandCore.BSNoticeCallInternalListener() {
                    @Override
                    public void onNoticeCall(EnumCmdStatus status) {
                        if (callback != null) {
                            callback.onNoticeCall(status);
                        }
                    }
                });
            }
        }
    }

    /**
     * 检查当前APP端的蓝牙是否打开.
     */
    public boolean isBluetoothEnable() {
        // Asks the core on demand whether the adapter is ready; BleStatusReceiver pushes changes
        // instead.
        return bandCore.isBluetoothReady();
    }

    /**
     * 检查是否完成绑定操作.
     *
     * @return {@code true}已绑定.
     */
    private boolean isBound() {
        return bandCore.bound;
    }


    /**
     * 异步请求获取微信地址.
     *
     * @param callback 操作结果监听对象.
     * @return {@code true}请求已提交.
     */
    private boolean sendWeChatAddressAsync(final BSOnGetWeChatAddressListener callback) {
        // Private. Returns false at once while updating or without a callback; otherwise it queues
        // the core call on the worker and returns true before that call runs.
        if (this.updating || callback == null) {
            return false;
        }
        else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    bandCore.getWeChatAddress(callback);
                }
            });
            return true;
        }
    }

    /**
     * 异步请求设置微信开关状态.
     *
     * @param isOpen   设置目标开关状态.
     * @param callback 操作开关状态回调.
     * @return {@code true}请求已提交.
     */
    private boolean sendWeChatSwitchAsync(final boolean isOpen, final BSOnWeChatSwitchListener callback) {
        // Same rules as sendWeChatAddressAsync; isOpen is captured for the queued task.
        if (this.updating || callback == null) {
            return false;
        }
        else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    bandCore.setWeChatSwitch(
                            isOpen,
                            callback);
                }
            });
            return true;
        }
    }

    /**
     * 异步请求获取微信开关状态.
     */
    private boolean checkWeChatSwitchAsync(final BSOnWeChatSwitchListener callback) {
        // Unlike the two helpers above, a null callback is still queued and only a running update
        // is refused.
        if (this.updating) {
            return false;
        }
        else {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    bandCore.checkWeChatSwitch(callback);
                }
            });
            return true;
        }
    }

    /**
     * 向设备推送活动通知.
     *
     * @param notification 通知内容实体
     * @param listener     操作结果监听对象
     */
    public void pushActivityNotification(BSActivityNotification notification, final BSPushActivityNotificationListener listener) {
        // Has no feature gate, and the listener goes to the core unchanged.
        if (updating) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPushActivityNotification(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                            }
                        }
                    }
            );
        }
        else {
            bandCore.pushActivityNotification(notification, listener);
        }
    }

    /**
     * 请求进入远程模式.
     *
     * @param callback 远程操作基础监听对象.
     * @param listener 远程操作事件监听对象.
     */
    public void enterRemoteMode(BSRemoteMode.RemoteMode mode, final BSEnterRemoteModeListener callback,
                                final BSRemoteEventListener listener) {
        // Both listeners are required; if either is null the call does nothing and no one is told.
        // Once the band leaves normal command mode, checkDeviceFirmwareUpdate and
        // updateDeviceFirmware refuse with their remote-mode errors.
        if (callback != null && listener != null) {
            if (bandCore.devFunc != null && !bandCore.devFunc.remoteModeSupport) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                                }
                            }
                        }
                );
            }
            else {
                if (updating) {
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onEnterRemoteMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                    }
                                }
                            }
                    );
                }
                else {
                    bandCore.enterRemoteMode(mode, callback, listener);
                }
            }
        }
    }

    /**
     * 请求退出远程模式.
     *
     * @param callback 退出远程模式操作监听对象.
     */
    public void exitRemoteMode(final BSExitRemoteModeListener callback) {
        // Gated on remoteModeSupport, then a running update; the callback goes to the core
        // unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.remoteModeSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onExitRemoteMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.exitRemoteMode(callback);
            }
        }
    }

    /**
     * 请求设置蓝牙断开报警开关设置.
     *
     * @param isOpen   开关状态.
     * @param mode     报警模式.
     * @param callback 操作结果监听对象.
     */
    public void setDisconnectAlarmSwitch(boolean isOpen, BSDisconnectAlarmMode mode, final BSSetDisconnectAlarmSwitchListener callback) {
        // Gated on disconnectAlarmSupport; refusals report the switch off with a null mode.
        if (bandCore.devFunc != null && !bandCore.devFunc.disconnectAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setDisconnectAlarmSwitch(isOpen, mode, callback);
            }
        }
    }

    /**
     * 请求获取蓝牙断开报警开关信息.
     *
     * @param callback 操作结果监听对象.
     */
    public void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener callback) {
        // Same gating and refusal values as setDisconnectAlarmSwitch.
        if (bandCore.devFunc != null && !bandCore.devFunc.disconnectAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetDisconnectAlarmSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getDisconnectAlarmSwitch(callback);
            }
        }
    }

    /**
     * 请求设置位置广播开关.
     *
     * @param enable   开关状态.
     * @param callback 操作结果监听对象.
     */
    public void setLocBroadcastSwitch(final boolean enable, final BSSetLocBroadcastSwitchListener callback) {
        // Gated on locateSupport, then a running update. Refusals and a failed read report false.
        if (bandCore.devFunc != null && !bandCore.devFunc.locateSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                                }
                            }
                        }
                );
            }
            else {
                // 先读取当前广播参数，再仅修改开关状态
                bandCore.getLocBroadcastSwitch(new BSBandCore.BSGetLocBroadcastSwitchInternalListener() {
                    @Override
                    public void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean en, int lowFreq, int highFreq, byte outPower, UUID uuid) {
                        // The UUID read from the band is only logged; the write sends the new
                        // state with the frequencies and output power just read.
                        if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                            BSLogger.debug(TAG, "get->set--->uuid=" + uuid.toString());
                            bandCore.setLocBroadcastSwitch(enable, lowFreq, highFreq, outPower, new BSBandCore.BSSetLocBroadcastSwitchInternalListener() {
                                @Override
                                public void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean en, int lowFreq, int highFreq, byte outPower) {
                                    if (callback != null) {
                                        callback.onSetLocBroadcastSwitch(status, en);
                                    }
                                }
                            });
                        }
                        else {
                            if (callback != null) {
                                callback.onSetLocBroadcastSwitch(status, false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求获取位置广播开关.
     *
     * @param callback 操作结果监听对象.
     */
    public void getLocBroadcastSwitch(final BSGetLocBroadcastSwitchListener callback) {
        // Only the enable flag of the read is forwarded; frequencies, output power and UUID are
        // dropped.
        if (bandCore.devFunc != null && !bandCore.devFunc.locateSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetLocBroadcastSwitch(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getLocBroadcastSwitch(new BSBandCore.BSGetLocBroadcastSwitchInternalListener() {
                    @Override
                    public void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int lowFreq, int highFreq, byte outPower, UUID uuid) {
                        if (callback != null) {
                            callback.onGetLocBroadcastSwitch(status, enable);
                        }
                    }
                });
            }
        }
    }

    /**
     * 请求设置抬手亮屏功能.
     *
     * @param awake    亮屏设置.
     * @param callback 操作结果监听对象.
     */
    public void setRaiseAwake(final BSRaiseAwake awake, final BSSetRaiseAwakeListener callback) {
        // Gated on raise2AwakeSupport, then a running update; the setting goes to the core
        // unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.raise2AwakeSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setRaiseAwake(awake, callback);
            }
        }
    }

    /**
     * 请求获取抬手亮屏设置.
     *
     * @param callback 操作结果监听对象.
     */
    public void getRaiseAwake(final BSGetRaiseAwakeListener callback) {
        // Same gating as setRaiseAwake; refusals report a null setting.
        if (bandCore.devFunc != null && !bandCore.devFunc.raise2AwakeSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetRaise2AwakeSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getRaiseAwake(callback);
            }
        }
    }

    /**
     * 请求设置设备选项卡显示.
     *
     * @param displays 设备显示内容的设置.
     * @param callback 操作结果监听对象.
     */
    public void setDeviceDisplaySelection(@NonNull BSDeviceDisplay displays, final BSSetDisplaySelectionListener callback) {
        // Gated on displaySelectionSupport, then a running update; displays goes to the core as
        // given.
        if (bandCore.devFunc != null && !bandCore.devFunc.displaySelectionSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetDisplaySelection(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setDisplaySelection(displays, callback);
            }
        }
    }

    /**
     * 请求获取设备选项卡的显示设置.
     *
     * @param callback 操作结果监听对象.
     */
    public void getDeviceDisplaySelection(final BSGetDisplaySelectionListener callback) {
        // Same gating as setDeviceDisplaySelection; refusals report a null selection.
        if (bandCore.devFunc != null && !bandCore.devFunc.displaySelectionSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetDisplaySelection(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetDisplaySelection(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getDisplaySelection(callback);
            }
        }
    }

    /**
     * 请求重置设备.
     *
     * @param callback 操作结果监听对象.
     */
    public void resetDevice(final BSResetDeviceListener callback) {
        // Gated on deviceResetSupport, then a running update; the listener goes to the core
        // unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.deviceResetSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResetDevice(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResetDevice(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.resetDevice(callback);
            }
        }
    }

    /**
     * 请求获取设备勿扰模式设置.
     *
     * @param callback 操作结果监听对象.
     */
    public void getUndisturbedSetting(final BSGetUndisturbedSettingListener callback) {
        // Gated on undisturbedSupport, then a running update; refusals report a null setting.
        if (bandCore.devFunc != null && !bandCore.devFunc.undisturbedSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, null);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, null);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getUndisturbedSetting(callback);
            }
        }
    }

    /**
     * 请求设置设备勿扰模式.
     *
     * @param setting  设备勿扰模式设置信息.
     * @param callback 操作结果监听对象.
     */
    public void setUndisturbedSetting(final BSUndisturbedSetting setting, final BSSetUndisturbedSettingListener callback) {
        // Same gating as getUndisturbedSetting; setting goes to the core as given.
        if (bandCore.devFunc != null && !bandCore.devFunc.undisturbedSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetUndisturbedSetting(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setUndisturbedSetting(setting, callback);
            }
        }
    }

    /**
     * 请求设置运动达标提醒.
     *
     * @param isEnable true 打开达标提醒；false 关闭达标提醒.
     * @param target   运动达标数值.
     * @param callback 操作结果监听对象.
     */
    public void setSportsTargetAlarm(boolean isEnable, int target, final BSSetSportsTargetAlarmListener callback) {
        // Gated on sportsTargetAlarmSupport, then a running update; target goes to the core
        // unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.sportsTargetAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setSportsTargetAlarm(isEnable, target, callback);
            }
        }
    }

    /**
     * 请求获取运动达标设置.
     *
     * @param callback 操作结果监听对象.
     */
    public void getSportsTargetAlarm(final BSGetSportsTargetAlarmListener callback) {
        // Same gating as setSportsTargetAlarm; refusals report disabled with a target of 0.
        if (bandCore.devFunc != null && !bandCore.devFunc.sportsTargetAlarmSupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false, 0);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetSportsTargetAlarm(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false, 0);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getSportsTargetAlarm(callback);
            }
        }
    }

    /**
     * 请求设置自定义文字的显示.
     *
     * @param words    要显示的文字内容.
     * @param callback 操作结果监听对象.
     */
    public void setCustomizedWord(String words, final BSSetCustomizedWordListener callback) {
        // Gated on customizedWordDisplaySupport, then a running update.
        if (bandCore.devFunc != null && !bandCore.devFunc.customizedWordDisplaySupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetCustomizedWord(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                // The text is handed over with UTF-8 as its charset.
                bandCore.setCustomizedWord(words, Charset.forName("UTF-8"), callback);
            }
        }
    }

    /**
     * 请求设置自定义文字的显示开关.
     *
     * @param isEnable true显示自定义文字，false取消自定义文字显示.
     * @param callback 操作结果监听对象.
     */
    public void setCustomizedWordEnable(boolean isEnable, final BSSetCustomizedWordEnableListener callback) {
        // Same gating as setCustomizedWord; the flag goes to the core unchanged.
        if (bandCore.devFunc != null && !bandCore.devFunc.customizedWordDisplaySupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.setCustomizedWordEnable(isEnable, callback);
            }
        }
    }

    /**
     * 请求获取自定义文字的开关状态.
     *
     * @param callback 操作结果监听对象.
     */
    public void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener callback) {
        // Same gating as setCustomizedWord; refusals report the switch as off.
        if (bandCore.devFunc != null && !bandCore.devFunc.customizedWordDisplaySupport) {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED, false);
                            }
                        }
                    }
            );
        }
        else {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onGetCustomizedWordEnable(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING, false);
                                }
                            }
                        }
                );
            }
            else {
                bandCore.getCustomizedWordEnable(callback);
            }
        }
    }

    /**
     * 检查设备是否正在执行升级操作.
     *
     * @return {@code true} 设备正在进行升级操作.
     */
    public boolean isUpdateMode() {
        // True from the start of a firmware download until onConnect or an error path clears it,
        // and still true after a DFU finishes until the next link.
        return updating;
    }

    /**
     * 检查设备最新固件版本.
     *
     * @param callback 更新状态回调接口.
     */
    public void checkDeviceFirmwareUpdate(final BSDfuCheckListener callback) {
        // A null callback does nothing. The callback is kept in a field, so a second call replaces
        // the listener of any request still pending.
        if (callback != null) {
            dfuCheckListener = callback;
            if (!isAppIdAndKeyValid()) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                                        "Must append APP_ID and APP_KEY in AndroidManifest.xml !"
                                );
                            }
                        }
                );
            }
            else {
                if (updating) {
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_IS_DOING_DFU, "Device has been doing dfu !");
                                }
                            }
                    );
                }
                else {
                    // A band outside normal command mode, for example after enterRemoteMode, is
                    // refused before any network traffic.
                    if (!BSBandCore.DeviceMode.MODE_NORMAL_CMD.equals(bandCore.getDeviceMode())) {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_DEVICE_IN_REMOTE_MODE, "Device is in Remote Mode !");
                                    }
                                }
                        );
                    }
                    else {
                        // dfuCheckResult exists only after onCheckDevType saw a known type and
                        // version on the current link, and each disconnect outside an update
                        // clears it.
                        if (dfuCheckResult == null) {
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dfuCheckListener.onCheckFirmwareError(BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE, "Device is unsupport !");
                                        }
                                    }
                            );
                        }
                        else {
                            requestFirmwareVersion();
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据已连接的设备信息计算升级模式下的设备名和设备地址(地址末字节加一).
     */
    private void updateDeviceInfoAddress() {
        // Derives the update-mode name and address from the connected address: the last byte goes
        // up by one and the name is "DM" plus the last three bytes. Example: 12:34:56:78:9A:BC
        // gives 12:34:56:78:9A:BD and DM789ABD.
        BluetoothDevice device = this.bandCore.getConnectedDevice();
        BSLogger.info(TAG, "makeUpdateDeviceInfo--->getConnectedDevice-->" + (device == null ? "" : (device.getName() + " " + device.getAddress())));
        if (device != null && dfuCheckResult != null) {
            String addr = device.getAddress();
            String prefix = "";
            String name = "";
            // Nothing is set when no device is connected or no check result exists;
            // requestFirmwareVersion then finds an empty name and reports an unsupported device.
            if (addr != null && addr.length() >= 3) {
                int index = addr.lastIndexOf(":");
                byte b =
                        (byte) (Integer.parseInt(addr.substring(index + 1, addr.length()), 16) & 0XFF);
                // Example: a last byte of FF becomes 00, and the increment never carries into the
                // other bytes.
                if (b == (byte) 0xFF) {
                    b = 0x00;
                }
                else {
                    b += 1;
                    b &= 0XFF;
                }
                // The new byte is written over the last two characters as upper-case hex; e.g.
                // 0x0A becomes "0A".
                String aByte = String.format("%02x", b).toUpperCase();
                char[] chars = addr.toCharArray();
                char[] hex = aByte.toCharArray();
                System.arraycopy(hex, 0, chars, index + 1, hex.length);
                String macAddr = new String(chars);
                String[] strArr = macAddr.split(":");
                int len = strArr.length;
                // The loop takes indices len-1 down to len-3 and prepends each, so the name keeps
                // those three bytes in their original order.
                if (len >= 3) {
                    for (int i = len - 1; i > len - 4; i--) {
                        prefix = strArr[i];
                        name = prefix + name;
                    }
                    name = "DM" + name;
                    BSLogger.info(TAG, "makeUpdateDeviceInfo--->update Name:" + name + " update Addr:" + macAddr);
                    dfuCheckResult.setUpdateName(name);
                    dfuCheckResult.setUpdateAddr(macAddr);
                }
            }
        }
    }

    /**
     * 网络请求，获取固件版本信息.
     */
    private void requestFirmwareVersion() {
        // Sends the app ID, key, package name, device type and current version on the worker; the
        // callback fills dfuCheckResult and answers through dfuCheckListener on the main thread.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onRequestFinished(NetworkRequest request) {
                final CheckDeviceVersionRequest verReq = (CheckDeviceVersionRequest) request;
                // Code 0 is success, but the server's beaconType must also equal the connected
                // type and not be -1, otherwise the device counts as unsupported.
                if (verReq.resultCode == 0) { // 请求成功
                    if (dfuCheckResult.getmDeviceType() == verReq.beaconType && verReq.beaconType != -1) {
                        // The check time uses uptimeMillis, the same clock updateDeviceFirmware
                        // compares against for its 600000 ms limit.
                        dfuCheckResult.setCheckTime(SystemClock.uptimeMillis());
                        dfuCheckResult.setNewMajorVersion(verReq.majorVersion);
                        dfuCheckResult.setNewMinorVersion(verReq.minorVersion);
                        dfuCheckResult.setFirmwareUrl(verReq.downloadUrl);
                        // Any difference in major or minor counts; e.g. old 2.3 with server 2.4
                        // gives true, and server 2.3 gives false.
                        dfuCheckResult.setNeedUpdate(
                                (dfuCheckResult.getmOldMajorVersion() != verReq.majorVersion)
                                        || (dfuCheckResult.getmOldMinorVersion() != verReq.minorVersion));
                        // The server's mustUpdate value is turned into a version flag by
                        // BSDfuCheckResult.toVersionFlag.
                        dfuCheckResult.setVersionFlag(BSDfuCheckResult.toVersionFlag(verReq.mustUpdate));
                        // The update name and address are derived now from the connected device;
                        // if either is empty the check is reported as an unsupported device.
                        updateDeviceInfoAddress();
                        if (TextUtils.isEmpty(dfuCheckResult.getUpdateName())
                                || TextUtils.isEmpty(dfuCheckResult.getUpdateAddr())) {
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dfuCheckListener.onCheckFirmwareError(
                                                    BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                                    "Firmware file exist error !"
                                            );
                                        }
                                    }
                            );
                        }
                        else {
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dfuCheckListener.onCheckFirmwareVersion(
                                                    BSDfuCheckResult.copy(dfuCheckResult));
                                        }
                                    }
                            );
                        }
                    }
                    else {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        dfuCheckListener.onCheckFirmwareError(
                                                BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                                "Device is unsupport !"
                                        );
                                    }
                                }
                        );
                    }
                }
                else { // 请求失败
                    mainHandler.post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    // 201 means the band already has the newest firmware; every
                                    // code other than 201, 107 and 502 becomes SERVER_ERROR with
                                    // the code in its message.
                                    if (verReq.resultCode == 201) {
                                        dfuCheckListener.onCheckFirmwareError(
                                                BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_FIRMWARE_IS_NEW,
                                                "Device is new !"
                                        );
                                    }
                                    else if (verReq.resultCode == 107) { // app id or app key is error.
                                        dfuCheckListener.onCheckFirmwareError(
                                                BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_INVALID_APP_ID_KEY,
                                                "The appID or appKey is incorrect");
                                    }
                                    else if (verReq.resultCode == 502) { // 502 未知设备
                                        dfuCheckListener.onCheckFirmwareError(
                                                BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_UNSUPPORT_DEVICE,
                                                "Device is unsupport !"
                                        );
                                    }
                                    else {
                                        dfuCheckListener.onCheckFirmwareError(
                                                BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_SERVER_ERROR,
                                                "Server code:" + verReq.resultCode
                                        );
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onRequestOccurError(int errCode) {
                // Transport failures report NETWORK_ERR; errCode is not passed on.
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                dfuCheckListener.onCheckFirmwareError(
                                        BSDfuCheckListener.EnumDfuCheckErr.ERR_CHECK_DFU_NETWORK_ERR,
                                        "Network connect error !"
                                );
                            }
                        }
                );
            }
        };
        String appId = applicationInfo.getAppId();
        String appKey = applicationInfo.getAppKey();
        // The native helper supplies the host; the debug host is used when loadConfig enabled
        // debug mode.
        String url = BSBandJniHelper.getInstance().getConfigValue(debugMode
                ? BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK_DEBUG
                : BSBandJniHelper.BSConfigJniKey.CONFIG_JNI_KEY_HOST_OTA_SDK);
        int deviceType = dfuCheckResult.getmDeviceType();
        int major = dfuCheckResult.getmOldMajorVersion();
        int minor = dfuCheckResult.getmOldMinorVersion();
        String packageName = applicationInfo.getPackageName();
        executor.execute(new CheckDeviceVersionRequest(callback, appId, appKey, url,
                deviceType, major, minor, packageName));
    }

    /**
     * 请求控制设备切换到底层升级模式.
     *
     * @param callback 操作结果监听对象.
     */
    private void changeDfuMode(final BSChangeDfuModeListener callback) {
        // Private. Unlike the public commands, a refusal here calls the callback directly on the
        // calling thread instead of posting it.
        if (updating) {
            if (callback != null) {
                callback.onChangeDfuMode(EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING);
            }
        }
        else {
            bandCore.changeDfuMode(new BSBandCore.BSChangeDfuModeInternalListener() {
                @Override
                public void onChangeDfuMode(EnumCmdStatus status) {
                    if (callback != null) {
                        callback.onChangeDfuMode(status);
                    }
                }
            });
        }
    }

    /**
     * 切换到Nordic底层升级模式.
     */
    private void switchToNordicDfu() {
        // Asks the band to enter update mode, then starts BSNordicDfuManager with the downloaded
        // file and the update name and address from updateDeviceInfoAddress. A refusal clears
        // updating and reports CHANGED_UPDATE_MODE_FAILED from the core's callback, not through
        // mainHandler.
        bandCore.changeDfuMode(new BSBandCore.BSChangeDfuModeInternalListener() {
            @Override
            public void onChangeDfuMode(EnumCmdStatus status) {
                if (status.equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)) {
                    updating = true;
                    dfuManager = BSNordicDfuManager.obtainInstance(
                            context,
                            dfuCheckResult.getFirmwareFile(),
                            dfuCheckResult.getUpdateName(),
                            dfuCheckResult.getUpdateAddr());
                    dfuManager.startDfu(dfuManagerListener);
                }
                else {
                    updating = false;
                    if (dfuListener != null) {
                        dfuListener.onDfuOccurError(
                                BSDfuListener.EnumDfuErr.DFU_ERR_CHANGED_UPDATE_MODE_FAILED,
                                "SDK: Device changed update mode failed"
                        );
                    }
                }
            }
        });
    }

    /**
     * 更新智能手环固件.
     *
     * @param callback 固件更新实现类.
     * @return {@code true} 启动成功, 更新过程中的操作请见{@linkplain BSDfuListener}.
     */
    public boolean updateDeviceFirmware(final BSDfuListener callback) {
        // Returns true only when the download is queued. Every refusal is posted to the listener
        // and returns false; a null listener gets false with no callback.
        if (callback != null) {
            if (updating) {
                mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                callback.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_ALREADY_UPDATING,
                                        "Update already start !");
                            }
                        });
            }
            else {
                // A band outside normal command mode is refused before the listener is stored.
                if (!BSBandCore.DeviceMode.MODE_NORMAL_CMD.equals(bandCore.getDeviceMode())) {
                    mainHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_DEVICE_IN_REMOTE_MODE,
                                            "Device is in Remote Mode !");
                                }
                            }
                    );
                }
                else {
                    // The listener is stored statically before the remaining checks, so it
                    // receives later DFU events and getRootActivityClass reads it; destroySDK does
                    // not clear it.
                    dfuListener = callback;
                    if (dfuCheckResult == null) {
                        mainHandler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_NOT_CHECKED,
                                                "Must check version before update !");
                                    }
                                });
                    }
                    else {
                        long cur = SystemClock.uptimeMillis();
                        // 检查版本后需在 10 分钟内开始升级
                        if (cur - dfuCheckResult.getmCheckTime() > 600000L) {
                            // Example: checked at uptime 1,000,000 ms and called at 1,700,000 ms
                            // gives 700,000 > 600,000, so CHECKED_OVERTIME; the message shows
                            // 600000.0 / 1000.0 / 60.0 as 10.0.
                            mainHandler.post(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            dfuListener.onDfuOccurError(BSDfuListener.EnumDfuErr.DFU_ERR_CHECKED_OVERTIME,
                                                    "Must update in "
                                                            + 600000.0 / 1000.0 / 60.0
                                                            + " minute(s) after checking version information !");
                                        }
                                    });
                        }
                        else if (TextUtils.isEmpty(dfuCheckResult.getUpdateName())
                                || TextUtils.isEmpty(dfuCheckResult.getUpdateAddr())) {
                            mainHandler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            dfuListener.onDfuOccurError(
                                                    BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR,
                                                    "Can not find device !"
                                            );
                                        }
                                    }
                            );
                        }
                        else {
                            // The firmware goes to the app's external files directory; null means
                            // external storage is not available.
                            File sdCard = context.getExternalFilesDir("");
                            if (sdCard == null || !sdCard.exists()) {
                                mainHandler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                dfuListener.onDfuOccurError(
                                                        BSDfuListener.EnumDfuErr.DFU_ERR_OTHER_ERROR,
                                                        "Can not make dfu file !"
                                                );
                                            }
                                        }
                                );
                            }
                            else {
                                // The URL is the one the version server returned during the check.
                                startFirmwareDownload(dfuCheckResult.getFirmwareUrl(),
                                        sdCard.getAbsolutePath());
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Null until updateDeviceFirmware has set dfuListener.
     */
    static Class<? extends Activity> getRootActivityClass() {
        return dfuListener == null ? null : dfuListener.getRootActivityClass();
    }

    /**
     * 下载固件升级文件.
     *
     * @param url          固件文件的 URL 地址.
     * @param localDir 保存到本地的目录.
     */
    private void startFirmwareDownload(String url, String localDir) {
        // updating is set before the download is queued, so other commands are refused from here
        // on and a second start posts ALREADY_UPDATING. The request runs on the shared worker,
        // behind any task already queued.
        if (!updating) {
            updating = true;
            this.executor.execute(new BSDownloadRequest(
                    url,
                    localDir,
                    true,
                    downloadCallback
            ));
        }
        else {
            mainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (dfuListener != null) {
                                dfuListener.onDfuOccurError(
                                        BSDfuListener.EnumDfuErr.DFU_ERR_ALREADY_UPDATING,
                                        "Update already start !"
                                );
                            }
                        }
                    }
            );
        }
    }

    /**
     * The Bluetooth state listener.
     */
    public interface BSBleStatusListener {
        /**
         * BleStatusReceiver sends only BLE_STATE_ON and BLE_STATE_OFF, each with a short text
         * message.
         */
        void onBleState(EnumBleState state, String message);
    }

    /**
     * In order to check system ble whether opened.
     */
    public enum EnumBleState {
        /**
         * Ble has opened, ready to make connection.
         */
        BLE_STATE_ON,
        /**
         * No Bluetooth available.
         */
        BLE_STATE_NO_BLUETOOTH,
        /**
         * Ble closed.
         */
        BLE_STATE_OFF,
    }

    /**
     * 检查设备连接状态.
     *
     * @return 返回连接状态
     */
    public BSBluetoothDevice.BSDeviceStatus checkDeviceConnStatus() {
        // Reports disconnected when the core is gone, so it can be called after destroySDK.
        return this.bandCore == null ? BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED : this.bandCore.getDevStatus();
    }

    /**
     * 获取已经建立连接的设备.
     *
     * @return 返回设备实体.
     */
    public BSBluetoothDevice getConnectedDevice() {
        // Built with BSBluetoothDevice.copy from the core's device; null after destroySDK.
        return bandCore == null ? null : BSBluetoothDevice.copy(bandCore.device);
    }

    /**
     * Registered in init for ACTION_STATE_CHANGED only, so it runs on the main thread;
     * intermediate turning-on and turning-off states are logged but not forwarded.
     */
    private class BleStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Both extras default to -1 when absent, which matches neither STATE_ON nor
                    // STATE_OFF, so nothing is forwarded.
                    int previousState = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                            -1);
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            -1);
                    BSLogger.info(TAG,
                            "BleStatusReceiver--->previousState=" + previousState
                                    + " state=" + state);
                    // Adapter on and off are the only states passed to bleStatusListener.
                    if (state == BluetoothAdapter.STATE_ON) {
                        if (bleStatusListener != null) {
                            bleStatusListener.onBleState(
                                    EnumBleState.BLE_STATE_ON, "蓝牙已开启");
                        }
                    }
                    else if (state == BluetoothAdapter.STATE_OFF) {
                        bandCore.isBluetoothReady();

                        if (bleStatusListener != null) {
                            bleStatusListener.onBleState(EnumBleState.BLE_STATE_OFF,
                                    "蓝牙未开启");
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取多个闹钟信息线程.
     */
    private class RunGetMultipleSleepAlarm implements Runnable {
        /**
         * Fetches slots 0 to size - 1 by calling getSleepAlarmSettingByIndex for each without
         * waiting, gathers the answers under lock, and reports one array or the first failure.
         */
        private BSGetSleepAlarmListener2 callback;
        /**
         * Loop counter of run; the listener's own index parameter shadows it.
         */
        private int index = 0;
        private List<BSSleepAlarm> alarmList;
        /**
         * Status of the answer that ended the run, reported together with the array.
         */
        private EnumCmdStatus lastStatus;
        /**
         * Cleared by the answer that ends the run, so later answers are ignored and the app is
         * called once.
         */
        private boolean running = true;
        private String lock = "lock";
        private int size = 0;

        public RunGetMultipleSleepAlarm(BSGetSleepAlarmListener2 callback, int size) {
            super();
            this.callback = callback;
            this.size = size;
        }

        @Override
        public void run() {
            running = true;
            alarmList = new ArrayList<BSSleepAlarm>();
            // Each iteration only issues a request; answers arrive through the listener below.
            for (index = 0; index < size; index++) {
                BSBandSDKManager.this.getSleepAlarmSettingByIndex(index,
                        new BSGetSleepAlarmListener2() {
                            @Override
                            public void onGetSleepAlarm(
                                    EnumCmdStatus status,
                                    BSSleepAlarm alarm) {

                            }

                            @Override
                            public void onGetSleepAlarmByIndex(
                                    EnumCmdStatus status, int index,
                                    BSSleepAlarm alarm) {
                                synchronized (lock) {
                                    if (running) {
                                        lastStatus = status;
                                        // Alarms are appended in the order the answers arrive; the
                                        // index carried by the answer is not used for placement.
                                        alarmList.add(alarm);
                                        // The run ends at the first failure or once size answers
                                        // have arrived. Example with size 3: a failure on the
                                        // second answer reports that status with a null array,
                                        // while three successes report success with all three
                                        // alarms.
                                        if (!status
                                                .equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)
                                                || alarmList.size() == size) {
                                            running = false;
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The array is built only when every slot answered,
                                                    // in the order of alarmList.
                                                    BSSleepAlarm[] alarms = null;
                                                    if (alarmList.size() == size) {
                                                        alarms = new BSSleepAlarm[size];
                                                        for (int i = 0; i < size; i++) {
                                                            alarms[i] = alarmList
                                                                    .get(i);
                                                        }
                                                    }
                                                    if (RunGetMultipleSleepAlarm.this.callback != null) {
                                                        RunGetMultipleSleepAlarm.this.callback
                                                                .onGetSleepAlarmArray(
                                                                        lastStatus,
                                                                        alarms);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onGetSleepAlarmArray(
                                    EnumCmdStatus status,
                                    BSSleepAlarm[] alarm) {

                            }
                        });
            }
        }
    }

    /**
     * 保存多个闹钟信息线程.
     */
    private class RunSetMultipleSleepAlarm implements Runnable {
        /**
         * Writes alarms[i] to index i by calling setSleepAlarmSettingByIndex for each without
         * waiting, then collects statuses and reports once.
         */
        private BSSetSleepAlarmListener callback;
        private int index = 0;
        /**
         * Set to null by the answer that ends the run, so later answers are ignored.
         */
        private List<EnumCmdStatus> statusList;
        private String runLock = "isRun";
        private BSSleepAlarm[] alarms;

        public RunSetMultipleSleepAlarm(BSSetSleepAlarmListener callback,
                                        BSSleepAlarm[] alarms) {
            super();
            this.callback = callback;
            this.alarms = alarms;
        }

        @Override
        public void run() {
            index = 0;
            final int len = alarms.length;
            statusList = new ArrayList<EnumCmdStatus>();
            // Each iteration only issues a write; the statuses arrive through the listener below.
            for (index = 0; index < len; index++) {
                BSBandSDKManager.this
                        .setSleepAlarmSettingByIndex(
                                index,
                                alarms[index],
                                new BSSetSleepAlarmListener() {
                                    @Override
                                    public void onSetSleepAlarm(
                                            final EnumCmdStatus status) {
                                        synchronized (runLock) {
                                            if (statusList != null) {
                                                statusList.add(status);
                                                // Ends at the first failure or after len statuses,
                                                // and the reported status is the one that ended the
                                                // run, so success means all len writes succeeded.
                                                // Example with 3 alarms: success then failure
                                                // reports the failure after two answers.
                                                if (!status
                                                        .equals(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED)
                                                        || statusList.size() == len) {
                                                    statusList = null;
                                                    mainHandler
                                                            .post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (callback != null) {
                                                                        callback.onSetSleepAlarm(status);
                                                                    }
                                                                }
                                                            });
                                                }
                                            }
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * 连接类实体.
     */
    private static class BSConnectHandler {
        /**
         * Bit 0 marks a first connection and bit 1 a connection the app must approve; flags
         * combine with OR, so 3 sets both.
         */
        static int firstConnectFlag = 1 << 0;
        static int checkDeviceFlag = 1 << 1;
        /**
         * Listener of the connection this handler was made for; coreCallback and startConnectCheck
         * always use the most recently installed handler.
         */
        private BSConnectDeviceListener listener = null;
        private int flags = 0;
        private boolean isFirstConnect = true;
        private boolean isCheckDevice = false;

        /**
         * @param callback 连接状态回调.
         * @param flag     the flag {@linkplain #firstConnectFlag}，{@linkplain #checkDeviceFlag},
         *                 multiple flags will be mask.
         */
        BSConnectHandler(BSConnectDeviceListener callback, int flag) {
            listener = callback;
            flags = flag;
            // Each flag is decoded once here, so the initial value of isFirstConnect is always
            // overwritten.
            isFirstConnect = (firstConnectFlag & flag) == firstConnectFlag;
            isCheckDevice = (checkDeviceFlag & flag) == checkDeviceFlag;
        }
    }
}

/*
 * Drives the band over Bluetooth LE, from scanning through to command results. connect opens GATT,
 * and gattCallback takes the link through service discovery and the notify descriptor write to
 * onConnect. checkDevType and sendBindCode then move status on to CONNECTED. Each command method
 * wraps a Job for the single worker thread: ask gives the frame a fresh ssc, sendCmdWithSsc writes
 * it in pieces and waits on the replies queue that onPiece fills from notifications, and run hands
 * an EnumCmdStatus plus value to the result. closeLink resets all per-link state (gatt, devFunc,
 * bound, mode, remote listener) whenever a link ends.
 */
package com.caltevan.bsbandlib.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.caltevan.bsbandlib.c.BSLogger;
import com.caltevan.bsbandlib.exception.CmdException;
import com.caltevan.bsbandlib.listeners.BSClearDataListener;
import com.caltevan.bsbandlib.listeners.BSEnterRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSExitRemoteModeListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSGetHealthDataListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsDataListener;
import com.caltevan.bsbandlib.listeners.BSGetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetUndisturbedSettingListener;
import com.caltevan.bsbandlib.listeners.BSOnGetWeChatAddressListener;
import com.caltevan.bsbandlib.listeners.BSOnWeChatSwitchListener;
import com.caltevan.bsbandlib.listeners.BSPushActivityNotificationListener;
import com.caltevan.bsbandlib.listeners.BSRemoteEventListener;
import com.caltevan.bsbandlib.listeners.BSResetDeviceListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordListener;
import com.caltevan.bsbandlib.listeners.BSSetDisconnectAlarmSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetDisplaySelectionListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSportsTargetAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetUndisturbedSettingListener;
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData;
import com.caltevan.bsbandlib.utils.AttrUtil;
import com.caltevan.bsbandlib.utils.BSBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The SDK core: finds the band over Bluetooth LE, holds its GATT link (the band's service with a
 * write and a notify characteristic) and runs each command as a CmdItem frame, written in 20-byte
 * pieces and answered by notifications. Commands run one after another on one worker thread;
 * results go to the main thread unless a caller asks otherwise.
 */
public class BSBandCore {
    private static final String TAG = "BSBandCore";

    /**
     * Double-checked singleton; volatile makes the fully built instance visible to other threads
     * before they skip the lock.
     */
    private static volatile BSBandCore instance = null;

    /**
     * The band's service UUID, 16 bytes big-endian; an advertisement carries it reversed.
     */
    static byte[] serviceUuidBytes = new byte[16];

    /**
     * GATT UUIDs in the order of the first six BSConfigJniKey values: receive, send, receive
     * descriptor, service, WeChat service, WeChat read characteristic.
     */
    private static String[] uuids = null;

    /** Frame work types: a command and its answer, an event the band sends by itself. */
    static final byte WORK_TYPE_CMD = 0x01;
    /**
     * onPiece sends frames whose first byte equals this value to onEvent instead of the replies
     * queue.
     */
    static final byte WORK_TYPE_EVENT = 0x02;

    /**
     * Command codes, the low command byte of a frame (the high one carries the band's
     * commProtocol bits). An answer carries 0 there when done, or an error code.
     */
    static final byte CMD_GET_DEV_FUNC = 0x01, CMD_BIND = 0x02, CMD_SET_TIME = 0x03, CMD_GET_TIME = 0x04,
            CMD_SET_USER_INFO = 0x05, CMD_GET_USER_INFO = 0x06, CMD_SET_BAND_INFO = 0x07,
            CMD_GET_BAND_INFO = 0x08, CMD_SET_ALARM = 0x09, CMD_GET_ALARM = 0x0A,
            CMD_DATA_HEADER = 0x10, CMD_DATA_BLOCK = 0x11, CMD_CLEAR_DATA = 0x12,
            CMD_OLD_DATA_HEADER = 0x13, CMD_OLD_DATA_FRAME = 0x14, CMD_OLD_CLEAR_DATA = 0x15,
            CMD_GET_ACTUAL_SPORT = 0x16, CMD_CLEAR_ACTUAL_SPORT = 0x17,
            CMD_SET_ANCS = 0x20, CMD_GET_ANCS = 0x21, CMD_NOTICE_CALL = 0x22, CMD_STOP_NOTICE_CALL = 0x23,
            CMD_MISSED_CALL = 0x24, CMD_NOTICE_SMS = 0x25, CMD_UNREAD_SMS = 0x26, CMD_ACTIVITY_NOTICE = 0x27,
            CMD_SET_RAISE_AWAKE = 0x30, CMD_GET_RAISE_AWAKE = 0x31, CMD_SET_UNDISTURBED = 0x32,
            CMD_GET_UNDISTURBED = 0x33, CMD_SET_SPORTS_TARGET = 0x34, CMD_GET_SPORTS_TARGET = 0x35,
            CMD_SET_DISPLAY = 0x36, CMD_GET_DISPLAY = 0x37, CMD_SET_DISCONNECT_ALARM = 0x38,
            CMD_GET_DISCONNECT_ALARM = 0x39, CMD_SET_LOC_BROADCAST = 0x3A, CMD_GET_LOC_BROADCAST = 0x3B,
            CMD_SET_WORD = 0x3C, CMD_SET_WORD_ENABLE = 0x3D, CMD_GET_WORD_ENABLE = 0x3E,
            CMD_ENTER_REMOTE = 0x40, CMD_EXIT_REMOTE = 0x41, CMD_RESET = 0x42, CMD_CHANGE_DFU_MODE = 0x43,
            CMD_SET_WECHAT = 0x44, CMD_GET_WECHAT = 0x45, CMD_SE_SWITCH = 0x50, CMD_SE_ATR = 0x51,
            CMD_SE_APDU = 0x52;

    /** Error codes of an answer. */
    static final int ERR_UNSUPPORTED = 1, ERR_ILLEGAL_ARGS = 2, ERR_BUSY = 3;

    /** Event codes of an event frame. */
    static final byte EVENT_REMOTE = 0x01;

    /** Data kinds of the new data protocol, as BSNewProtocolDataParser numbers them. */
    private static final int DATA_SPORTS = 1, DATA_SLEEP = 2, DATA_HEALTH = 3;

    /**
     * PIECE is the size of each characteristic write, OLD_FRAME the fixed answer size of an
     * old-protocol data frame, and CMD_TIMEOUT_MS both the wait for each write confirmation and
     * the whole answer wait. CONNECT_TIMEOUT_MS is how long connect waits for the notify
     * descriptor write before the attempt fails.
     */
    private static final int PIECE = 20, OLD_FRAME = 12, CMD_TIMEOUT_MS = 3000, CONNECT_TIMEOUT_MS = 20000;

    /**
     * Capabilities from the capability query. CmdItem.pack uses its commProtocol, and 0 is used
     * while it is null, both before checkDevType stores it and after closeLink clears it.
     */
    BSDevFuncManager.BSDevFunc devFunc = null;
    /**
     * Platform handle of the band; getConnectedDevice reports it only while gatt is set.
     */
    BluetoothDevice bluetoothDevice = null;
    /**
     * Set by connect, then replaced in onDescriptorWrite with the name and address the GATT device
     * reports.
     */
    BSBluetoothDevice device = null;
    /**
     * True only after the band accepts the bind command; closeLink clears it.
     */
    boolean bound = false;
    /**
     * One worker thread runs every job in order, so a queued command cannot start until the one
     * before it has answered or timed out.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    /**
     * Delivers results, remote events and the connect timeout on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BSBandInternalCallback callback;
    private BluetoothAdapter adapter;
    /**
     * Callback of the running scan, kept so that stopScanBleDev stops exactly that scan.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * Read by the GATT callbacks, the worker and the main thread. The callbacks compare their gatt
     * argument with it to ignore handles of replaced links.
     */
    private volatile BluetoothGatt gatt;
    /**
     * Null until service discovery finds the send characteristic; sendCmdWithSsc refuses to write
     * while it is null.
     */
    private volatile BluetoothGattCharacteristic sendChar;
    /**
     * Moves from DISCONNECTED to SEARCHING (scan) or CONNECTING (connect), then to BLE_CONNECTED
     * when notifications are on, then to CONNECTED when the bind is accepted. closeLink returns it
     * to DISCONNECTED.
     */
    private volatile BSBluetoothDevice.BSDeviceStatus status =
            BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
    /**
     * Becomes REMOTE after enterRemoteMode succeeds and DFU after changeDfuMode; exitRemoteMode or
     * closeLink set NORMAL_CMD again.
     */
    private volatile DeviceMode deviceMode = DeviceMode.MODE_NORMAL_CMD;
    /**
     * Set by enterRemoteMode and cleared by exitRemoteMode or closeLink; onEvent copies it to a
     * local before use.
     */
    private volatile BSRemoteEventListener remoteListener;
    /**
     * Held across a whole write-and-wait, so only one frame is in flight at a time; frame also
     * takes it to advance ssc.
     */
    private final Object ioLock = new Object();
    /**
     * Complete answer frames built by onPiece. It is cleared before each send so that an answer
     * left over from an earlier command is not taken for the new one.
     */
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
    /**
     * Values from onCharacteristicRead; a failed read is queued as an empty array so that the
     * waiting thread wakes up and rejects it.
     */
    private final LinkedBlockingQueue<byte[]> reads = new LinkedBlockingQueue<>();
    /**
     * Released once per onCharacteristicWrite. sendCmdWithSsc drains it before each piece and then
     * waits for a single permit.
     */
    private final Semaphore written = new Semaphore(0);
    /**
     * Set before the permit is released, so the thread that acquires the permit reads the status
     * of this write.
     */
    private volatile int writeStatus;
    /**
     * Notification bytes that do not yet form a whole frame; every access synchronizes on this
     * stream.
     */
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    /**
     * Frame sequence counter kept to 16 bits; it is only changed while ioLock is held.
     */
    private int ssc = 0;

    /**
     * Posted by connect and removed by onDescriptorWrite or closeLink. If it fires, the link is
     * dropped and onFailToConnect is reported instead of a disconnect.
     */
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            BSLogger.error(TAG, "connect timeout");
            disconnectAndNotify();
        }
    };

    BSBandCore(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the context of the first call is used; every later call returns the same instance.
     */
    static BSBandCore getInstance(Context context) {
        if (instance == null) {
            synchronized (BSBandCore.class) {
                if (instance == null) {
                    instance = new BSBandCore(context);
                }
            }
        }
        return instance;
    }

    private static UUID uuid(int index) {
        // Throws on a null or malformed entry; init relies on this to validate the table.
        return UUID.fromString(uuids[index]);
    }

    /**
     * Takes the GATT UUIDs from BSBandJniHelper (unless given beforehand) and the Bluetooth
     * adapter. False when the UUIDs are not there.
     */
    boolean init(BSBandInternalCallback callback, BSBandCache cache) {
        // Stored before validation, so the callback is kept even when init returns false.
        this.callback = callback;
        // uuids is static, so values set beforehand or by an earlier init are kept and the native
        // helper is not asked again.
        if (uuids == null) {
            BSBandJniHelper jni = BSBandJniHelper.getInstance();
            String[] values = new String[6];
            for (int i = 0; i < values.length; i++) {
                // Relies on the first six BSConfigJniKey constants being in the order the uuids
                // table uses.
                values[i] = jni.getConfigValue(BSBandJniHelper.BSConfigJniKey.values()[i]);
            }
            uuids = values;
        }
        try {
            // Only the four link UUIDs (receive, send, descriptor, service) are parsed here; the
            // WeChat pair is only looked up in getWeChatAddress.
            for (int i = 0; i < 4; i++) {
                uuid(i);
            }
            UUID service = uuid(3);
            // Writing the most significant half first gives big-endian order; for example
            // 00112233-4455-6677-8899-aabbccddeeff becomes 00 11 22 33 44 55 66 77 88 99 AA BB CC
            // DD EE FF.
            serviceUuidBytes = ByteBuffer.allocate(16).putLong(service.getMostSignificantBits())
                    .putLong(service.getLeastSignificantBits()).array();
        } catch (RuntimeException e) {
            BSLogger.error(TAG, "init--->no valid uuid");
            // Resetting the table makes the next init ask the native helper again.
            uuids = null;
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without a BluetoothManager the adapter stays null, and isBluetoothReady then fails every
        // scan and connect.
        adapter = manager == null ? null : manager.getAdapter();
        return true;
    }

    static byte[] sscBytes(int ssc) {
        // The low 16 bits in big-endian order: 0x1234 gives 12 34, and 70000 (0x11170) gives 11
        // 70.
        return new byte[]{(byte) ((ssc >> 8) & 0xFF), (byte) (ssc & 0xFF)};
    }

    boolean isBluetoothReady() {
        return adapter != null && adapter.isEnabled();
    }

    BSBluetoothDevice.BSDeviceStatus getDevStatus() {
        return status;
    }

    DeviceMode getDeviceMode() {
        return deviceMode;
    }

    /**
     * The linked band, or null.
     */
    BluetoothDevice getConnectedDevice() {
        // Gated on gatt, so the device counts as linked only while a GATT handle is held.
        return gatt == null ? null : bluetoothDevice;
    }

    /**
     * Starts an LE scan that reports every advertisement to the callback; a running scan of
     * another callback stops first.
     */
    synchronized boolean startScanBleDev(BluetoothAdapter.LeScanCallback callback) {
        // A null callback or a disabled or missing adapter fails without touching the scan that is
        // already running.
        if (callback == null || !isBluetoothReady()) {
            return false;
        }
        // Stopping first keeps at most one scan callback registered with the adapter.
        stopScanBleDev();
        if (!adapter.startLeScan(callback)) {
            return false;
        }
        scanCallback = callback;
        // Only a disconnected core shows SEARCHING; scanning while a link is up leaves the link's
        // status alone.
        if (status == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED) {
            status = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_SEARCHING;
        }
        return true;
    }

    synchronized void stopScanBleDev() {
        if (scanCallback != null && adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
        scanCallback = null;
        // Scanning during a link never set SEARCHING, so stopping it leaves the link's status
        // alone.
        if (status == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_SEARCHING) {
            status = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
        }
    }

    /**
     * Stops scanning and opens a GATT link to the band; an earlier link is dropped silently. The
     * link is up when the band's notifications are on, then onConnect follows.
     */
    synchronized boolean connect(BSBluetoothDevice target) {
        // checkBluetoothAddress accepts only the upper-case colon form, such as 00:11:22:AA:BB:CC;
        // a lower-case address fails here.
        if (target == null || !isBluetoothReady() || !BluetoothAdapter.checkBluetoothAddress(target.getmAddress())) {
            return false;
        }
        stopScanBleDev();
        // Clears all state of a previous link before the new device fields are set, so no stale
        // devFunc, bound flag or remote listener survives.
        closeLink();
        device = target;
        bluetoothDevice = adapter.getRemoteDevice(target.getmAddress());
        status = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING;
        // The timeout is armed before connectGatt, so an attempt that never reports back still
        // ends in onFailToConnect after 20 000 ms.
        mainHandler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        // API 23 and up forces the LE transport. autoConnect false makes this a single direct
        // connection attempt.
        BluetoothGatt g = Build.VERSION.SDK_INT >= 23
                ? bluetoothDevice.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                : bluetoothDevice.connectGatt(context, false, gattCallback);
        if (g == null) {
            // closeLink also removes the timeout that was just posted.
            closeLink();
            return false;
        }
        // onConnectionStateChange may already have stored the handle (it does so while gatt is
        // null and status is CONNECTING); this only fills it when that has not happened.
        if (gatt == null) {
            gatt = g;
        }
        return true;
    }

    /**
     * Drops the link; onDisconnect follows when the band confirms.
     */
    boolean disconnect() {
        // Reads gatt once, so a concurrent closeLink cannot null it between the check and the
        // call.
        BluetoothGatt g = gatt;
        if (g == null) {
            return false;
        }
        // While still connecting there is no link for the platform to report a drop on, so the
        // handle is closed at once and onDisconnect is reported directly.
        if (status == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING) {
            closeLink();
            if (callback != null) {
                callback.onDisconnect();
            }
        }
        else {
            // For a link that is up, onConnectionStateChange later calls closeLink and reports
            // onDisconnect.
            g.disconnect();
        }
        return true;
    }

    /**
     * Drops the link at once and reports a failed connection instead of a disconnect.
     */
    void disconnectAndNotify() {
        // Reached from the connect timeout on the main thread, from GATT callbacks through
        // failLink, and from a failed bind on the worker.
        closeLink();
        if (callback != null) {
            callback.onFailToConnect();
        }
    }

    private synchronized void closeLink() {
        // Removing the timeout first stops it from firing after the link is already torn down.
        mainHandler.removeCallbacks(connectTimeout);
        BluetoothGatt g = gatt;
        // gatt is cleared before disconnect and close, so callbacks that still arrive for the old
        // handle no longer match gatt and are ignored or closed.
        gatt = null;
        sendChar = null;
        devFunc = null;
        bound = false;
        bluetoothDevice = null;
        device = null;
        remoteListener = null;
        deviceMode = DeviceMode.MODE_NORMAL_CMD;
        status = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_DISCONNECTED;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    private void failLink(BluetoothGatt g) {
        // Acts only for the current link; failures reported on a replaced handle change nothing.
        if (g == gatt) {
            disconnectAndNotify();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
            BSLogger.info(TAG, "onConnectionStateChange--->" + gattStatus + " " + newState);
            // Success here leads to service discovery; any other state, or any error status,
            // counts as a drop.
            if (newState == BluetoothProfile.STATE_CONNECTED && gattStatus == BluetoothGatt.GATT_SUCCESS) {
                // Stores the handle when this callback runs before connect has assigned it.
                if (gatt == null && status == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING) {
                    gatt = g;
                }
                // For a handle that is not the current link, failLink does nothing; for the
                // current link, a discovery request the stack refuses ends the attempt.
                if (g != gatt || !g.discoverServices()) {
                    failLink(g);
                }
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED || gattStatus != BluetoothGatt.GATT_SUCCESS) {
                if (g == gatt) {
                    // A drop before the notify descriptor was written counts as a failed
                    // connection; a drop after it counts as a disconnect.
                    boolean linked = status == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_BLE_CONNECTED
                            || status == BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED;
                    closeLink();
                    if (callback != null) {
                        if (linked) {
                            callback.onDisconnect();
                        }
                        else {
                            callback.onFailToConnect();
                        }
                    }
                }
                else {
                    // Handles of replaced links are closed so they do not linger in the stack.
                    g.close();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int gattStatus) {
            // The indexes follow the uuids table: 3 is the service, 0 the notifying receive
            // characteristic, 2 its descriptor and 1 the send characteristic.
            BluetoothGattService service = g.getService(uuid(3));
            BluetoothGattCharacteristic recv = service == null ? null : service.getCharacteristic(uuid(0));
            BluetoothGattDescriptor cccd = recv == null ? null : recv.getDescriptor(uuid(2));
            sendChar = service == null ? null : service.getCharacteristic(uuid(1));
            // Notifications need both the local switch and the descriptor write; a missing
            // service, characteristic or descriptor, or a refused switch, fails the connection.
            if (gattStatus != BluetoothGatt.GATT_SUCCESS || sendChar == null || cccd == null
                    || !g.setCharacteristicNotification(recv, true)) {
                failLink(g);
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The result arrives in onDescriptorWrite, which completes the connection.
            if (!g.writeDescriptor(cccd)) {
                failLink(g);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int gattStatus) {
            // Only a descriptor write on the current link while it is CONNECTING completes the
            // connection; any other write is ignored.
            if (g != gatt || status != BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTING) {
                return;
            }
            if (gattStatus != BluetoothGatt.GATT_SUCCESS) {
                failLink(g);
                return;
            }
            mainHandler.removeCallbacks(connectTimeout);
            // Drops bytes left from an earlier link, so frame assembly starts on a frame boundary.
            synchronized (incoming) {
                incoming.reset();
            }
            // The name and address reported by the platform device replace the device that was
            // passed to connect.
            device = new BSBluetoothDevice(g.getDevice().getName(), g.getDevice().getAddress());
            status = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_BLE_CONNECTED;
            if (callback != null) {
                callback.onConnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
            // The status is stored before the release, so the thread that acquires the permit sees
            // the status of this write.
            writeStatus = gattStatus;
            written.release();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int gattStatus) {
            byte[] value = c.getValue();
            // An empty array still wakes getWeChatAddress, which then rejects it because it is not
            // 6 bytes.
            reads.offer(gattStatus == BluetoothGatt.GATT_SUCCESS && value != null ? value : new byte[0]);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Only the receive characteristic of the current link feeds frame assembly.
            if (g == gatt && uuid(0).equals(c.getUuid()) && c.getValue() != null) {
                onPiece(c.getValue());
            }
        }
    };

    /**
     * Joins notification pieces into frames: an answer goes to the waiting command, an event to
     * its listener.
     */
    private void onPiece(byte[] piece) {
        synchronized (incoming) {
            incoming.write(piece, 0, piece.length);
            byte[] buf = incoming.toByteArray();
            while (buf.length >= 9) {
                // A frame is 9 fixed bytes plus the data length stored big-endian in bytes 6 and
                // 7; for example 00 05 there makes a 14-byte frame.
                int size = 9 + (((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF));
                // An incomplete frame stays buffered until more pieces arrive.
                if (buf.length < size) {
                    break;
                }
                byte[] frame = Arrays.copyOf(buf, size);
                // A single piece may hold several frames, so they are split off one by one.
                buf = Arrays.copyOfRange(buf, size, buf.length);
                if (frame[0] == WORK_TYPE_EVENT) {
                    onEvent(CmdItem.parseFrame(frame));
                }
                else {
                    // Every frame that is not an event is queued as an answer; sendCmdWithSsc
                    // matches it by work type and ssc.
                    replies.offer(frame);
                }
            }
            // The unused tail is written back, so the next piece continues it.
            incoming.reset();
            incoming.write(buf, 0, buf.length);
        }
    }

    private void onEvent(CmdItem event) {
        // Copied to a local, so a concurrent clear cannot null the listener between the check and
        // the posted call.
        final BSRemoteEventListener l = remoteListener;
        final byte[] data = event.getInfoBytes();
        // Only remote events whose first data byte is a valid RemoteEvent ordinal are delivered;
        // with N events, bytes 0 to N−1 map to them and a negative byte is dropped.
        if (event.getCmdLow() == EVENT_REMOTE && l != null && data != null
                && data[0] >= 0 && data[0] < BSRemoteMode.RemoteEvent.values().length) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onRemoteEvent(BSRemoteMode.RemoteEvent.values()[data[0]]);
                }
            });
        }
    }

    /**
     * Writes one frame and waits for the answer with the same work type and ssc. Needs the link
     * up (it may run before the bind); throws on a write failure or when no answer comes in time.
     */
    CmdItem sendCmdWithSsc(byte workType, byte[] sscArr, byte cmdHigh, byte cmdLow, ArrayList<Byte> data,
                           int timeoutMs) throws CmdException {
        // The lock spans the writes and the answer wait, so answers are never mixed up between two
        // commands.
        synchronized (ioLock) {
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic c = sendChar;
            // BLE_CONNECTED is accepted so that the capability query and the bind can run before
            // status reaches CONNECTED.
            if (g == null || c == null || (status != BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_BLE_CONNECTED
                    && status != BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED)) {
                throw new CmdException(CmdException.ExceptionType.EXCEPTION_TYPE_SEND_FAILED, "not connected");
            }
            CmdItem item = new CmdItem();
            item.setWorkType(workType);
            item.setSscHigh(sscArr[0]);
            item.setSscLow(sscArr[1]);
            item.setCmdHigh(cmdHigh);
            item.setCmdLow(cmdLow);
            if (data != null) {
                item.setInfoList(data);
            }
            BSDevFuncManager.BSDevFunc func = devFunc;
            // commProtocol of the band goes into the frame through pack; 0 is used until the
            // capability query has answered.
            item.pack(func == null ? 0 : func.commProtocol);
            byte[] frame = item.getFrame();
            BSLogger.debug(TAG, BSLogger.formatBytes(frame, "send"));
            // Cleared before writing, so an answer left over from a timed-out command cannot
            // satisfy this one.
            replies.clear();
            // The deadline is fixed before the writes, so time spent writing pieces is taken out
            // of the answer wait.
            long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
            // Each piece is confirmed before the next one is written; for example a 45-byte frame
            // goes out as 20, 20 and 5 bytes.
            for (int off = 0; off < frame.length; off += PIECE) {
                c.setValue(Arrays.copyOfRange(frame, off, Math.min(frame.length, off + PIECE)));
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // Drops any stray permit, so the wait below belongs to this piece's write.
                written.drainPermits();
                try {
                    // Fails when the stack refuses the write, when no confirmation comes within
                    // timeoutMs, or when the confirmation reports an error status.
                    if (!g.writeCharacteristic(c) || !written.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS)
                            || writeStatus != BluetoothGatt.GATT_SUCCESS) {
                        throw new CmdException(CmdException.ExceptionType.EXCEPTION_TYPE_SEND_FAILED, "write failed");
                    }
                } catch (InterruptedException e) {
                    throw new CmdException(CmdException.ExceptionType.EXCEPTION_TYPE_SEND_FAILED, "interrupted");
                }
            }
            while (true) {
                byte[] answer;
                try {
                    // Once the deadline has passed, the remaining time is zero or negative and
                    // poll returns at once with whatever is queued, or null.
                    answer = replies.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and is reported as a timeout.
                    answer = null;
                }
                if (answer == null) {
                    throw new CmdException(CmdException.ExceptionType.EXCEPTION_TYPE_TIMEOUT, "no answer");
                }
                BSLogger.debug(TAG, BSLogger.formatBytes(answer, "recv"));
                CmdItem reply = CmdItem.parseFrame(answer);
                // Answers with another work type or ssc are skipped, and the wait goes on until
                // the deadline.
                if (reply.getWorkType() == workType && reply.getSscHigh() == sscArr[0]
                        && reply.getSscLow() == sscArr[1]) {
                    return reply;
                }
            }
        }
    }

    /**
     * A command that did not succeed, with the status its listener gets.
     */
    private static final class Failed extends Exception {
        final EnumCmdStatus status;

        Failed(EnumCmdStatus status) {
            super(status.name());
            this.status = status;
        }
    }

    private CmdItem frame(byte cmd, byte[] data, int timeoutMs) throws CmdException {
        int next;
        synchronized (ioLock) {
            // The counter wraps from 65535 to 0, so the first frame of a fresh core carries 1 and
            // the frame after 0xFFFF carries 0.
            ssc = (ssc + 1) & 0xFFFF;
            next = ssc;
        }
        // The high command byte is passed as 0; the band's protocol bits are added by pack.
        return sendCmdWithSsc(WORK_TYPE_CMD, sscBytes(next), (byte) 0, cmd, toList(data), timeoutMs);
    }

    /**
     * Runs one command on the bound band and returns the answer's data.
     */
    private byte[] ask(byte cmd, int timeoutMs, byte... data) throws Failed {
        // Requires the bind to have succeeded; the capability query and the bind call frame
        // directly instead.
        if (status != BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED) {
            throw new Failed(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
        }
        CmdItem reply;
        try {
            reply = frame(cmd, data, timeoutMs);
        } catch (CmdException e) {
            switch (e.getType()) {
                case EXCEPTION_TYPE_TIMEOUT:
                    throw new Failed(EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_TIMEOUT);
                case EXCEPTION_TYPE_RECV_INCORRECT:
                    throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                default:
                    // SEND_FAILED maps to NOT_CONNECTED when the link is already gone, and to
                    // SEND_INFO_INCORRECT otherwise.
                    throw new Failed(gatt == null ? EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED
                            : EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT);
            }
        }
        if (reply.isOk()) {
            // A successful answer with no data yields an empty array, so callers can check its
            // length without a null check.
            return reply.getInfoBytes() == null ? new byte[0] : reply.getInfoBytes();
        }
        int err = reply.getCmdLow() & 0xFF;
        EnumCmdStatus failure;
        // A nonzero high byte marks the answer as malformed. Only with a zero high byte is the low
        // byte read as an error code, so 00 03 gives OTHER_CMD_IS_EXECUTING.
        if (reply.getCmdHigh() != 0) {
            failure = EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT;
        }
        else if (err == ERR_UNSUPPORTED) {
            failure = EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED;
        }
        else if (err == ERR_ILLEGAL_ARGS) {
            failure = EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS;
        }
        else if (err == ERR_BUSY) {
            failure = EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING;
        }
        else {
            // Any code other than 1, 2 or 3 maps to RECV_INFO_INCORRECT.
            failure = EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT;
        }
        throw new Failed(failure);
    }

    private byte[] ask(byte cmd, byte... data) throws Failed {
        return ask(cmd, CMD_TIMEOUT_MS, data);
    }

    /** An answer of the given size, or RECV_INFO_INCORRECT. */
    private byte[] askExact(int size, byte cmd, byte... data) throws Failed {
        byte[] answer = ask(cmd, data);
        // Checking the size here means parsers can index the answer directly; for example
        // askExact(5, ...) with a 4-byte answer fails instead of reading past the end.
        if (answer.length != size) {
            throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
        }
        return answer;
    }

    private interface Job<T> {
        T run() throws Failed;
    }

    private interface Result<T> {
        /** value is null unless status is CMD_STATUS_CMD_EXECUTE_SUCCEED. */
        void on(EnumCmdStatus status, T value);
    }

    /**
     * Queues a job on the worker thread and hands its outcome to the result, on the main thread
     * when toMain is set.
     */
    private <T> void run(final boolean toMain, final Job<T> job, final Result<T> result) {
        // Every job waits its turn on the single worker, so commands never overlap.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EnumCmdStatus s = EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED;
                T value = null;
                try {
                    value = job.run();
                } catch (Failed f) {
                    s = f.status;
                } catch (RuntimeException e) {
                    BSLogger.error(TAG, "job--->" + e);
                    s = EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT;
                }
                final EnumCmdStatus status = s;
                final T v = value;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        result.on(status, v);
                    }
                };
                // Without toMain the result runs on the worker thread, and the next queued command
                // waits until it returns.
                if (toMain) {
                    mainHandler.post(deliver);
                }
                else {
                    deliver.run();
                }
            }
        });
    }

    /** Runs a command whose answer carries nothing the caller needs. */
    private void plain(final byte cmd, final byte[] data, final Result<Object> result) {
        run(true, new Job<Object>() {
            @Override
            public Object run() throws Failed {
                // The answer bytes become the value, but every result handler that plain is given
                // ignores them.
                return ask(cmd, data);
            }
        }, result);
    }

    private static byte[] withChecksum(ArrayList<Byte> packet) {
        // Copies the packet, so appendChecksum leaves the caller's list unchanged.
        ArrayList<Byte> list = new ArrayList<>(packet);
        CmdItem.appendChecksum(list);
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    /** The answer as a list, when its last byte is the sum of the others; else RECV_INFO_INCORRECT. */
    private static ArrayList<Byte> checked(byte[] answer) throws Failed {
        int n = answer.length;
        // Recomputes the checksum over all bytes except the last and compares it with the last;
        // for example 01 02 03 passes when appendChecksum on 01 02 yields 03. An answer of fewer
        // than 2 bytes fails.
        if (n < 2 || withChecksum(toList(Arrays.copyOf(answer, n - 1)))[n - 1] != answer[n - 1]) {
            throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
        }
        // The returned list still ends with the checksum byte when it reaches the parser.
        return toList(answer);
    }

    private static byte flag(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    private static byte[] u16(int v) {
        // The low 16 bits in big-endian order: 300 gives 01 2C, and higher bits are dropped.
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static ArrayList<Byte> toList(byte[] bytes) {
        ArrayList<Byte> list = new ArrayList<>();
        for (byte b : bytes) {
            list.add(b);
        }
        return list;
    }

    /**
     * Sends the capability query and hands the band's functions (or null) to onCheckDevType.
     */
    void checkDevType() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                BSDevFuncManager.BSDevFunc func = null;
                try {
                    // Uses frame rather than ask, because status is still BLE_CONNECTED until the
                    // bind succeeds.
                    CmdItem reply = frame(CMD_GET_DEV_FUNC, new byte[0], CMD_TIMEOUT_MS);
                    byte[] info = reply.getInfoBytes();
                    if (reply.isOk() && info != null) {
                        // Anything other than an ok answer with data, including a timeout, leaves
                        // func null.
                        func = BSDevFuncManager.createDevFunc(info, info.length);
                    }
                } catch (CmdException e) {
                    BSLogger.error(TAG, "checkDevType--->" + e.getMessage());
                }
                // If the link was dropped while waiting, the result is discarded and no callback
                // runs.
                if (gatt == null) {
                    return;
                }
                // Stored before the callback, so the bind and every later frame carry the band's
                // commProtocol.
                devFunc = func;
                if (func != null) {
                    BSLogger.info(TAG, func.toDetailString());
                }
                if (callback != null) {
                    callback.onCheckDevType(func);
                }
            }
        });
    }

    /**
     * Sends the bind command (6 ASCII digits and the 16-byte code). The band accepts it when it
     * knows the code or the digits match what it shows; then onBind, otherwise a failed connection.
     */
    void sendBindCode(final byte[] code) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // A null code fails without anything being sent.
                    ok = code != null && frame(CMD_BIND, code, CMD_TIMEOUT_MS).isOk();
                } catch (CmdException e) {
                    BSLogger.error(TAG, "sendBindCode--->" + e.getMessage());
                }
                if (gatt == null) {
                    return;
                }
                if (ok) {
                    bound = true;
                    // This is the only place status reaches CONNECTED, which ask requires.
                    status = BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED;
                    if (callback != null) {
                        callback.onBind();
                    }
                }
                else {
                    // A rejected or unanswered bind drops the link and reports onFailToConnect.
                    disconnectAndNotify();
                }
            }
        });
    }

    boolean switchSe(boolean open, int timeout) {
        try {
            // Runs on the caller's thread and waits for ioLock behind any command in flight; true
            // when the answer is exactly one byte, whatever its value.
            return ask(CMD_SE_SWITCH, timeout, flag(open)).length == 1;
        } catch (Failed f) {
            return false;
        }
    }

    void switchSeAsync(final boolean open, final int timeout, final BSSeInternalListener l) {
        run(true, new Job<Boolean>() {
            @Override
            public Boolean run() throws Failed {
                byte[] a = ask(CMD_SE_SWITCH, timeout, flag(open));
                // Open only when the single answer byte is nonzero.
                return a.length == 1 && a[0] != 0;
            }
        }, new Result<Boolean>() {
            @Override
            public void on(EnumCmdStatus s, Boolean isOpen) {
                // The value is null on failure, which is reported as closed.
                l.onSwitchSE_Async(s, isOpen != null && isOpen);
            }
        });
    }

    ArrayList<Byte> readAtr(int timeout) {
        try {
            // Null on any failure; a successful answer with no data gives an empty list.
            return toList(ask(CMD_SE_ATR, timeout));
        } catch (Failed f) {
            return null;
        }
    }

    void readAtrAsync(final int timeout, final BSAtrInternalListener l) {
        run(true, new Job<ArrayList<Byte>>() {
            @Override
            public ArrayList<Byte> run() throws Failed {
                return toList(ask(CMD_SE_ATR, timeout));
            }
        }, new Result<ArrayList<Byte>>() {
            @Override
            public void on(EnumCmdStatus s, ArrayList<Byte> res) {
                l.onATR_Async(s, res);
            }
        });
    }

    private static byte[] apduBytes(ArrayList<Byte> apdu) throws Failed {
        // A null or empty APDU fails with ILLEGAL_ARGUMENTS before any frame is sent.
        if (apdu == null || apdu.isEmpty()) {
            throw new Failed(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
        }
        byte[] out = new byte[apdu.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = apdu.get(i);
        }
        return out;
    }

    ArrayList<Byte> transmitApdu(ArrayList<Byte> apdu, int timeout) {
        try {
            // Blocking; null on any failure, including an empty APDU.
            return toList(ask(CMD_SE_APDU, timeout, apduBytes(apdu)));
        } catch (Failed f) {
            return null;
        }
    }

    void sendApdu(final ArrayList<Byte> apdu, final int timeout, final BSApduInternalListener l) {
        run(true, new Job<ArrayList<Byte>>() {
            @Override
            public ArrayList<Byte> run() throws Failed {
                return toList(ask(CMD_SE_APDU, timeout, apduBytes(apdu)));
            }
        }, new Result<ArrayList<Byte>>() {
            @Override
            public void on(EnumCmdStatus s, ArrayList<Byte> res) {
                l.onAPDU_Async(s, res);
            }
        });
    }

    /**
     * Reads the band info record (sit alarm, old sleep alarm, alerts, battery).
     */
    void getAlarm(boolean toMain, final BSGetAlarmInternalListener l) {
        run(toMain, new Job<BSBandInfo>() {
            @Override
            public BSBandInfo run() throws Failed {
                BSBandInfo info = new BSBandInfo();
                // The checksum is checked before parsing; a parse that returns false is reported
                // as RECV_INFO_INCORRECT.
                if (!info.parsePacket(checked(ask(CMD_GET_BAND_INFO)))) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                }
                return info;
            }
        }, new Result<BSBandInfo>() {
            @Override
            public void on(EnumCmdStatus s, BSBandInfo info) {
                l.onGetAlarm(s, info);
            }
        });
    }

    void setAlarm(final BSBandInfo info, boolean toMain, final BSSetAlarmInternalListener l) {
        run(toMain, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                // The checksum is appended to the packet before it is sent.
                return ask(CMD_SET_BAND_INFO, withChecksum(info.buildPacket()));
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] v) {
                l.onSetAlarm(s);
            }
        });
    }

    void setUserInfo(final BSUserInfo info, final BSSetUserInfoInternalListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                // A null info is rejected on the worker, so the listener still hears of it through
                // the normal result path.
                if (info == null) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_ILLEGAL_ARGUMENTS);
                }
                return ask(CMD_SET_USER_INFO, withChecksum(info.toProtocolBytes()));
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] v) {
                l.onSetUserInfo(s);
            }
        });
    }

    void getUserInfo(final BSGetUserInfoInternalListener l) {
        run(true, new Job<BSUserInfo>() {
            @Override
            public BSUserInfo run() throws Failed {
                BSUserInfo info = new BSUserInfo();
                // The checksum is checked before parsing; a parse that returns false is reported
                // as RECV_INFO_INCORRECT.
                if (!info.fromProtocolBytes(checked(ask(CMD_GET_USER_INFO)))) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                }
                return info;
            }
        }, new Result<BSUserInfo>() {
            @Override
            public void on(EnumCmdStatus s, BSUserInfo info) {
                l.onGetUserInfo(s, info);
            }
        });
    }

    void setMultipleSleepAlarm(final int index, final BSSleepAlarm alarm,
                               final BSSetMultipleSleepAlarmInternalListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                boolean[] repeat = alarm.getmSleepAlarmRepeat_week();
                // Data bytes are the index, the on flag, the BCD hour and minute, and the repeat
                // mask (0 when the repeat array is null); for example index 1, on, 07:30 gives 01
                // 01 07 30 and then the mask.
                return ask(CMD_SET_ALARM, (byte) index, flag(alarm.isSleepAlarmOpen()),
                        AttrUtil.Int2BCD(alarm.getmSleepAlarmHour()), AttrUtil.Int2BCD(alarm.getmSleepAlarmMinute()),
                        repeat == null ? 0 : AttrUtil.getRepeatBool2Byte(repeat));
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] v) {
                l.onSetMultipleSleepAlarm(s);
            }
        });
    }

    void getMultipleSleepAlarm(final int index, final BSGetMultipleSleepAlarmInternalListener l) {
        run(true, new Job<BSSleepAlarm>() {
            @Override
            public BSSleepAlarm run() throws Failed {
                // The answer has the same layout as the set data; byte 0 is not read here.
                byte[] a = askExact(5, CMD_GET_ALARM, (byte) index);
                return new BSSleepAlarm(a[1] != 0, AttrUtil.BCD2Int(a[2]), AttrUtil.BCD2Int(a[3]),
                        AttrUtil.getRepeatByte2Bool(a[4]));
            }
        }, new Result<BSSleepAlarm>() {
            @Override
            public void on(EnumCmdStatus s, BSSleepAlarm alarm) {
                // Reports the index that was asked for, not one taken from the answer.
                l.onGetMultipleSleepAlarm(s, index, alarm);
            }
        });
    }

    /**
     * Sends the phone's time (seconds) and its zone offset (minutes, with daylight saving).
     */
    void setDeviceTimeAndZone(final BSSetTimeInternalListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                long now = System.currentTimeMillis();
                // getOffset at the current instant includes daylight saving; for example UTC+5:30
                // gives 330 and UTC−8 gives −480.
                int offset = TimeZone.getDefault().getOffset(now) / 60000;
                // Six bytes: seconds since the epoch as a 32-bit big-endian int, then the signed
                // offset in minutes; for example 1 000 000 000 s and +60 give 3B 9A CA 00 00 3C.
                return ask(CMD_SET_TIME, ByteBuffer.allocate(6).putInt((int) (now / 1000))
                        .putShort((short) offset).array());
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] v) {
                l.onSetDeviceTime(s);
            }
        });
    }

    void getDeviceTimeAndZone(final BSGetTimeInternalListener l) {
        run(true, new Job<long[]>() {
            @Override
            public long[] run() throws Failed {
                ByteBuffer a = ByteBuffer.wrap(askExact(6, CMD_GET_TIME));
                // The seconds are read as unsigned before the multiplication, so values above 2^31
                // stay positive; the offset keeps its sign.
                return new long[]{(a.getInt() & 0xFFFFFFFFL) * 1000, a.getShort()};
            }
        }, new Result<long[]>() {
            @Override
            public void on(EnumCmdStatus s, long[] v) {
                if (v == null) {
                    // On failure the time is 0 and the zone is null.
                    l.onGetDeviceTime(s, 0, null);
                    return;
                }
                // Builds a GMT id from the minutes; for example −330 gives "GMT-05:30" and 60
                // gives "GMT+01:00".
                int m = (int) Math.abs(v[1]);
                l.onGetDeviceTime(s, v[0], TimeZone.getTimeZone(
                        String.format("GMT%s%02d:%02d", v[1] < 0 ? "-" : "+", m / 60, m % 60)));
            }
        });
    }

    /**
     * Reads one kind of new-protocol data into the parser: a header with the total length and the
     * protocol version, then 128-byte blocks until the total has come.
     */
    private void readData(int type, BSNewProtocolDataParser parser, int recordSize) throws Failed {
        // The header is 6 bytes: the total length as a 32-bit int, then the protocol version as an
        // unsigned 16-bit value.
        ByteBuffer header = ByteBuffer.wrap(askExact(6, CMD_DATA_HEADER, (byte) type));
        int total = header.getInt();
        parser.setTotalLength(total).setProtocolVersion(header.getShort() & 0xFFFF);
        // Blocks are numbered from 0 and requested with a big-endian 16-bit index until the parser
        // holds the total length.
        for (int block = 0; parser.getDataLength() < total; block++) {
            byte[] chunk = ask(CMD_DATA_BLOCK, (byte) type, (byte) (block >> 8), (byte) block);
            // An empty block ends the loop early, and parseData then judges whatever data has
            // arrived.
            if (chunk.length == 0) {
                break;
            }
            parser.addOrigData(chunk);
        }
        // A parse that returns false is reported as RECV_INFO_INCORRECT.
        if (!parser.parseData(recordSize)) {
            throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
        }
    }

    void getSportsData(boolean toMain, final BSGetSportsDataListener l) {
        run(toMain, new Job<List<BSSportsData>>() {
            @Override
            public List<BSSportsData> run() throws Failed {
                BSSportsDataParser parser = new BSSportsDataParser(null);
                readData(DATA_SPORTS, parser, BSSportsDataParser.packetLength);
                return parser.getData();
            }
        }, new Result<List<BSSportsData>>() {
            @Override
            public void on(EnumCmdStatus s, List<BSSportsData> data) {
                if (l != null) {
                    l.onGetSportsData(s, data);
                }
            }
        });
    }

    void getSleepData(boolean toMain, final BSGetSleepDataListener l) {
        run(toMain, new Job<BSSleepDataParser>() {
            @Override
            public BSSleepDataParser run() throws Failed {
                BSSleepDataParser parser = new BSSleepDataParser(null);
                // Sleep records are parsed in 2-byte units.
                readData(DATA_SLEEP, parser, 2);
                return parser;
            }
        }, new Result<BSSleepDataParser>() {
            @Override
            public void on(EnumCmdStatus s, BSSleepDataParser p) {
                if (l != null) {
                    // On failure the listener gets null for both the algorithm result and the raw
                    // records.
                    l.onGetSleepData(s, p == null ? null : p.getAlgoData(), p == null ? null : p.getData());
                }
            }
        });
    }

    void getHealthData(boolean toMain, final BSGetHealthDataListener l) {
        run(toMain, new Job<BSHealthDataCollector>() {
            @Override
            public BSHealthDataCollector run() throws Failed {
                BSHealthDataParser parser = new BSHealthDataParser(null);
                readData(DATA_HEALTH, parser, BSHealthDataParser.PACKAGE_SIZE);
                // The parsed health records are wrapped in a collector for the listener.
                return new BSHealthDataCollector(parser.getData());
            }
        }, new Result<BSHealthDataCollector>() {
            @Override
            public void on(EnumCmdStatus s, BSHealthDataCollector data) {
                if (l != null) {
                    l.onGetHealthData(s, data);
                }
            }
        });
    }

    /**
     * Old protocol: the frame count, then each 12-byte frame; sports and sleep come mixed.
     */
    void getHealthDataInternal(final BSGetHealthDataInternalListener l) {
        run(true, new Job<BSOldProtocolDataParser>() {
            @Override
            public BSOldProtocolDataParser run() throws Failed {
                byte[] count = askExact(2, CMD_OLD_DATA_HEADER);
                // The frame count is big-endian 16-bit; for example 00 0A means frames 0 to 9 are
                // fetched one by one, each by its index.
                int frames = ((count[0] & 0xFF) << 8) | (count[1] & 0xFF);
                BSOldProtocolDataParser parser = new BSOldProtocolDataParser(frames, OLD_FRAME);
                for (int i = 0; i < frames; i++) {
                    // Every frame must be exactly 12 bytes, or the whole read fails.
                    parser.addOriFrame(askExact(OLD_FRAME, CMD_OLD_DATA_FRAME, u16(i)));
                }
                if (!parser.parseOriFrames()) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                }
                return parser;
            }
        }, new Result<BSOldProtocolDataParser>() {
            @Override
            public void on(EnumCmdStatus s, BSOldProtocolDataParser p) {
                // On failure the sports list, the raw sleep list and the sleep result are all
                // null.
                l.onGetHealthData(s, p == null ? null : p.getSportsDataList(),
                        p == null ? null : p.getSleepDataList(), p == null ? null : p.getSleepAlgoData());
            }
        });
    }

    void getActualSportData(final BSGetActualSportDataInternalListener l) {
        run(true, new Job<ByteBuffer>() {
            @Override
            public ByteBuffer run() throws Failed {
                // The answer is three big-endian 32-bit ints in the order steps, heat, distance;
                // for example 00 00 27 10 as the first four bytes means 10000 steps.
                return ByteBuffer.wrap(askExact(12, CMD_GET_ACTUAL_SPORT));
            }
        }, new Result<ByteBuffer>() {
            @Override
            public void on(EnumCmdStatus s, ByteBuffer a) {
                // Each value is −1 when the read fails.
                l.onGetActualSportData(s, a == null ? -1 : a.getInt(0), a == null ? -1 : a.getInt(4),
                        a == null ? -1 : a.getInt(8));
            }
        });
    }

    /**
     * Clears new-protocol data of one kind: 1 sports, 2 sleep, 3 health.
     */
    void clearData(int type, final BSClearDataListener l) {
        // The kind is sent as a single byte.
        plain(CMD_CLEAR_DATA, new byte[]{(byte) type}, new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onClearData(s);
                }
            }
        });
    }

    /** Clears the old protocol's sports and sleep data. */
    void clearHealthData(final BSClearHealthDataInternalListener l) {
        plain(CMD_OLD_CLEAR_DATA, new byte[0], new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                l.onClearHealthData(s);
            }
        });
    }

    void clearActualSportData(final BSClearActualSportDataInternalListener l) {
        plain(CMD_CLEAR_ACTUAL_SPORT, new byte[0], new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                l.onClearActualSportData(s);
            }
        });
    }

    void getAncsSwitch(final BSGetAncsSwitchInternalListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                return askExact(2, CMD_GET_ANCS);
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] a) {
                // Byte 0 is the call switch and byte 1 the SMS switch; both are false on failure.
                l.onGetAncsSwitch(s, a != null && a[0] != 0, a != null && a[1] != 0);
            }
        });
    }

    void setAncsSwitch(final boolean call, final boolean sms, final BSSetAncsSwitchInternalListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                // The band echoes the switches it stored, and the listener gets those rather than
                // the requested values.
                return askExact(2, CMD_SET_ANCS, flag(call), flag(sms));
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] a) {
                l.onSetAncsSwitch(s, a != null && a[0] != 0, a != null && a[1] != 0);
            }
        });
    }

    void modifyMissedCall(int count, final BSModifiyMissedCallInternalListener l) {
        // The count is sent as 16 bits; for example 3 goes as 00 03.
        plain(CMD_MISSED_CALL, u16(count), new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                l.onModifiyMissedCall(s);
            }
        });
    }

    void noticeSms(int count, final BSNoticeSmsInternalListener l) {
        plain(CMD_NOTICE_SMS, u16(count), new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                l.onNoticeSms(s);
            }
        });
    }

    void modifyUnreadSms(int count, final BSModifiyUnreadSmsInternalListener l) {
        plain(CMD_UNREAD_SMS, u16(count), new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                l.onModifiyUnreadSms(s);
            }
        });
    }

    void stopNoticeCall(final BSStopNoticeCallInternalListener l) {
        plain(CMD_STOP_NOTICE_CALL, new byte[0], new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                l.onStopNoticeCall(s);
            }
        });
    }

    /** The band shows the text (UTF-8) of an incoming call while its call switch is on. */
    void noticeCall(String text, final BSNoticeCallInternalListener l) {
        // A null text is sent with no data bytes.
        plain(CMD_NOTICE_CALL, (text == null ? "" : text).getBytes(Charset.forName("UTF-8")),
                new Result<Object>() {
                    @Override
                    public void on(EnumCmdStatus s, Object v) {
                        l.onNoticeCall(s);
                    }
                });
    }

    void pushActivityNotification(BSActivityNotification n, final BSPushActivityNotificationListener l) {
        // The data is the one-byte kind followed by the UTF-8 text; for example kind 2 and "Hi"
        // give 02 48 69, and a null notification sends a single 00.
        byte[] text = n == null || n.getContent() == null ? new byte[0]
                : n.getContent().getBytes(Charset.forName("UTF-8"));
        byte[] data = new byte[text.length + 1];
        data[0] = n == null ? 0 : n.getType();
        System.arraycopy(text, 0, data, 1, text.length);
        plain(CMD_ACTIVITY_NOTICE, data, new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onPushActivityNotification(s);
                }
            }
        });
    }

    void enterRemoteMode(final BSRemoteMode.RemoteMode mode, final BSEnterRemoteModeListener l,
                         final BSRemoteEventListener events) {
        run(true, new Job<BSRemoteMode.RemoteMode>() {
            @Override
            public BSRemoteMode.RemoteMode run() throws Failed {
                // A null mode sends 0.
                ask(CMD_ENTER_REMOTE, mode == null ? 0 : mode.getMode());
                // The event listener and the mode change only after the band accepts; on failure
                // the previous listener stays in place.
                remoteListener = events;
                deviceMode = DeviceMode.MODE_REMOTE;
                // The requested mode is returned, and the listener gets it as the mode entered, or
                // null on failure.
                return mode;
            }
        }, new Result<BSRemoteMode.RemoteMode>() {
            @Override
            public void on(EnumCmdStatus s, BSRemoteMode.RemoteMode m) {
                if (l != null) {
                    l.onEnterRemoteMode(s, m);
                }
            }
        });
    }

    void exitRemoteMode(final BSExitRemoteModeListener l) {
        run(true, new Job<BSBandCore>() {
            @Override
            public BSBandCore run() throws Failed {
                ask(CMD_EXIT_REMOTE);
                // Remote events stop being delivered only after the band confirms the exit.
                remoteListener = null;
                deviceMode = DeviceMode.MODE_NORMAL_CMD;
                // The returned value only marks success; the result handler ignores it.
                return BSBandCore.this;
            }
        }, new Result<BSBandCore>() {
            @Override
            public void on(EnumCmdStatus s, BSBandCore v) {
                if (l != null) {
                    l.onExitRemoteMode(s);
                }
            }
        });
    }

    /** The band leaves for its update mode and drops the link. */
    void changeDfuMode(final BSChangeDfuModeInternalListener l) {
        run(true, new Job<BSBandCore>() {
            @Override
            public BSBandCore run() throws Failed {
                ask(CMD_CHANGE_DFU_MODE);
                // Set only after the band accepts the command; on failure the mode stays as it
                // was.
                deviceMode = DeviceMode.MODE_DFU;
                return BSBandCore.this;
            }
        }, new Result<BSBandCore>() {
            @Override
            public void on(EnumCmdStatus s, BSBandCore v) {
                l.onChangeDfuMode(s);
            }
        });
    }

    void resetDevice(final BSResetDeviceListener l) {
        plain(CMD_RESET, new byte[0], new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onResetDevice(s);
                }
            }
        });
    }

    void setDisconnectAlarmSwitch(boolean open, BSDisconnectAlarmMode mode,
                                  final BSSetDisconnectAlarmSwitchListener l) {
        // Built on the caller's thread: the on flag, then the mode byte, which is 0 when the mode
        // is null.
        final byte[] data = {flag(open), mode == null ? 0 : mode.getMode()};
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                return askExact(2, CMD_SET_DISCONNECT_ALARM, data);
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] a) {
                if (l != null) {
                    // The listener gets the switch and mode the band echoed, not the requested
                    // ones.
                    l.onSetDisconnectAlarmSwitch(s, a != null && a[0] != 0,
                            a == null ? null : BSDisconnectAlarmMode.valueOf(a[1]));
                }
            }
        });
    }

    void getDisconnectAlarmSwitch(final BSGetDisconnectAlarmSwitchListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                return askExact(2, CMD_GET_DISCONNECT_ALARM);
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] a) {
                if (l != null) {
                    l.onGetDisconnectAlarmSwitch(s, a != null && a[0] != 0,
                            a == null ? null : BSDisconnectAlarmMode.valueOf(a[1]));
                }
            }
        });
    }

    /** Window and switch: open, start hour and minute, end hour and minute. */
    void setRaiseAwake(BSRaiseAwake awake, final BSSetRaiseAwakeListener l) {
        // A null setting sends no data. Each int is cut to its low 8 bits; for example on, 08:00
        // to 22:30 gives 01 08 00 16 1E.
        byte[] data = awake == null ? new byte[0] : new byte[]{flag(awake.isOpen()), (byte) awake.getmStartHour(),
                (byte) awake.getmStartMin(), (byte) awake.getmEndHour(), (byte) awake.getmEndMin()};
        plain(CMD_SET_RAISE_AWAKE, data, new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onSetRaise2AwakeSetting(s);
                }
            }
        });
    }

    void getRaiseAwake(final BSGetRaiseAwakeListener l) {
        run(true, new Job<BSRaiseAwake>() {
            @Override
            public BSRaiseAwake run() throws Failed {
                byte[] a = askExact(5, CMD_GET_RAISE_AWAKE);
                // The answer puts the switch first, but this constructor takes it last.
                return new BSRaiseAwake(a[1], a[2], a[3], a[4], a[0] != 0);
            }
        }, new Result<BSRaiseAwake>() {
            @Override
            public void on(EnumCmdStatus s, BSRaiseAwake awake) {
                if (l != null) {
                    l.onGetRaise2AwakeSetting(s, awake);
                }
            }
        });
    }

    /** Sends the enable mask of the displays, 8 bytes. */
    void setDisplaySelection(BSDeviceDisplay display, final BSSetDisplaySelectionListener l) {
        // A null display sends an all-zero mask.
        long mask = display == null ? 0 : BSDeviceDisplay.toEnableMask(display.getmDisplays());
        // The mask is sent as 8 bytes, big-endian.
        plain(CMD_SET_DISPLAY, ByteBuffer.allocate(8).putLong(mask).array(), new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onSetDisplaySelection(s);
                }
            }
        });
    }

    /** Answer: screen type, the support mask and the enable mask (8 bytes each). */
    void getDisplaySelection(final BSGetDisplaySelectionListener l) {
        run(true, new Job<BSDeviceDisplay>() {
            @Override
            public BSDeviceDisplay run() throws Failed {
                ByteBuffer a = ByteBuffer.wrap(askExact(17, CMD_GET_DISPLAY));
                // The screen type is read as a signed byte.
                int screen = a.get();
                // Java evaluates arguments from left to right, so the first getLong is the support
                // mask (bytes 1 to 8) and the second the enable mask (bytes 9 to 16).
                return new BSDeviceDisplay(screen, BSDeviceDisplay.parseDisplays(a.getLong(), a.getLong()));
            }
        }, new Result<BSDeviceDisplay>() {
            @Override
            public void on(EnumCmdStatus s, BSDeviceDisplay d) {
                if (l != null) {
                    l.onGetDisplaySelection(s, d);
                }
            }
        });
    }

    void setUndisturbedSetting(BSUndisturbedSetting setting, final BSSetUndisturbedSettingListener l) {
        // A null setting sends no data. Each int is cut to its low 8 bits; for example on, 23:00
        // to 07:00 gives 01 17 00 07 00.
        byte[] data = setting == null ? new byte[0] : new byte[]{flag(setting.isEnable()), (byte) setting.getStartHour(),
                (byte) setting.getStartMin(), (byte) setting.getStopHour(), (byte) setting.getStopMin()};
        plain(CMD_SET_UNDISTURBED, data, new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onSetUndisturbedSetting(s);
                }
            }
        });
    }

    void getUndisturbedSetting(final BSGetUndisturbedSettingListener l) {
        run(true, new Job<BSUndisturbedSetting>() {
            @Override
            public BSUndisturbedSetting run() throws Failed {
                byte[] a = askExact(5, CMD_GET_UNDISTURBED);
                // Here the switch comes first in both the answer and the constructor.
                return new BSUndisturbedSetting(a[0] != 0, a[1], a[2], a[3], a[4]);
            }
        }, new Result<BSUndisturbedSetting>() {
            @Override
            public void on(EnumCmdStatus s, BSUndisturbedSetting setting) {
                if (l != null) {
                    l.onGetUndisturbedSetting(s, setting);
                }
            }
        });
    }

    void setSportsTargetAlarm(boolean enable, int target, final BSSetSportsTargetAlarmListener l) {
        // Five bytes: the on flag and the target as a big-endian int; for example on and 8000 give
        // 01 00 00 1F 40.
        plain(CMD_SET_SPORTS_TARGET, ByteBuffer.allocate(5).put(flag(enable)).putInt(target).array(),
                new Result<Object>() {
                    @Override
                    public void on(EnumCmdStatus s, Object v) {
                        if (l != null) {
                            l.onSetSportsTargetAlarm(s);
                        }
                    }
                });
    }

    void getSportsTargetAlarm(final BSGetSportsTargetAlarmListener l) {
        run(true, new Job<ByteBuffer>() {
            @Override
            public ByteBuffer run() throws Failed {
                return ByteBuffer.wrap(askExact(5, CMD_GET_SPORTS_TARGET));
            }
        }, new Result<ByteBuffer>() {
            @Override
            public void on(EnumCmdStatus s, ByteBuffer a) {
                if (l != null) {
                    // The target is 0 and the switch false when the read fails.
                    l.onGetSportsTargetAlarm(s, a != null && a.get(0) != 0, a == null ? 0 : a.getInt(1));
                }
            }
        });
    }

    void setCustomizedWord(String words, Charset charset, final BSSetCustomizedWordListener l) {
        // Encoded with the given charset; a null text sends no data bytes.
        plain(CMD_SET_WORD, words == null ? new byte[0] : words.getBytes(charset), new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onSetCustomizedWord(s);
                }
            }
        });
    }

    void setCustomizedWordEnable(boolean enable, final BSSetCustomizedWordEnableListener l) {
        plain(CMD_SET_WORD_ENABLE, new byte[]{flag(enable)}, new Result<Object>() {
            @Override
            public void on(EnumCmdStatus s, Object v) {
                if (l != null) {
                    l.onSetCustomizedWordEnable(s);
                }
            }
        });
    }

    void getCustomizedWordEnable(final BSGetCustomizedWordEnableListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                return askExact(1, CMD_GET_WORD_ENABLE);
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] a) {
                if (l != null) {
                    // Enabled only when the single answer byte is nonzero; false on failure.
                    l.onGetCustomizedWordEnable(s, a != null && a[0] != 0);
                }
            }
        });
    }

    /** Answer: on/off, low and high frequency, output power and the broadcast UUID. */
    void getLocBroadcastSwitch(final BSGetLocBroadcastSwitchInternalListener l) {
        run(true, new Job<ByteBuffer>() {
            @Override
            public ByteBuffer run() throws Failed {
                // Layout: byte 0 the switch, bytes 1–2 the low and 3–4 the high frequency
                // (unsigned big-endian), byte 5 the power, bytes 6–21 the UUID as two big-endian
                // longs.
                return ByteBuffer.wrap(askExact(22, CMD_GET_LOC_BROADCAST));
            }
        }, new Result<ByteBuffer>() {
            @Override
            public void on(EnumCmdStatus s, ByteBuffer a) {
                if (a == null) {
                    // On failure every value is zero or false and the UUID is null.
                    l.onGetLocBroadcastSwitch(s, false, 0, 0, (byte) 0, null);
                    return;
                }
                l.onGetLocBroadcastSwitch(s, a.get(0) != 0, a.getShort(1) & 0xFFFF, a.getShort(3) & 0xFFFF,
                        a.get(5), new UUID(a.getLong(6), a.getLong(14)));
            }
        });
    }

    void setLocBroadcastSwitch(boolean enable, int lowFreq, int highFreq, byte outPower,
                               final BSSetLocBroadcastSwitchInternalListener l) {
        // Each frequency keeps only its low 16 bits; for example 2402 goes as 09 62.
        final byte[] data = ByteBuffer.allocate(6).put(flag(enable)).putShort((short) lowFreq)
                .putShort((short) highFreq).put(outPower).array();
        run(true, new Job<ByteBuffer>() {
            @Override
            public ByteBuffer run() throws Failed {
                return ByteBuffer.wrap(askExact(6, CMD_SET_LOC_BROADCAST, data));
            }
        }, new Result<ByteBuffer>() {
            @Override
            public void on(EnumCmdStatus s, ByteBuffer a) {
                if (a == null) {
                    l.onSetLocBroadcastSwitch(s, false, 0, 0, (byte) 0);
                    return;
                }
                // The answer echoes the first 6 bytes of the read layout, and those echoed values
                // are what the listener gets.
                l.onSetLocBroadcastSwitch(s, a.get(0) != 0, a.getShort(1) & 0xFFFF, a.getShort(3) & 0xFFFF, a.get(5));
            }
        });
    }

    /** Reads the band's address from the WeChat service's read characteristic. */
    void getWeChatAddress(final BSOnGetWeChatAddressListener l) {
        run(true, new Job<String>() {
            @Override
            public String run() throws Failed {
                BluetoothGatt g = gatt;
                // When either WeChat UUID is absent, the characteristic stays null and the result
                // is FUNCTION_UNSUPPORTED.
                BluetoothGattService service = g == null || uuids[4] == null ? null : g.getService(uuid(4));
                BluetoothGattCharacteristic c = service == null || uuids[5] == null ? null
                        : service.getCharacteristic(uuid(5));
                // The connection check comes before the missing-characteristic check, so a link
                // that is not bound reports NOT_CONNECTED even when the lookup found nothing.
                if (status != BSBluetoothDevice.BSDeviceStatus.BLE_DEVICE_CONNECTED) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED);
                }
                if (c == null) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED);
                }
                byte[] mac;
                // ioLock keeps the read from overlapping a command frame, and reads is cleared so
                // that an old value is not taken.
                synchronized (ioLock) {
                    reads.clear();
                    try {
                        // A read the stack refuses skips the wait entirely.
                        mac = g.readCharacteristic(c) ? reads.poll(CMD_TIMEOUT_MS, TimeUnit.MILLISECONDS) : null;
                    } catch (InterruptedException e) {
                        mac = null;
                    }
                }
                if (mac == null || mac.length != 6) {
                    throw new Failed(EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT);
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // For a Byte argument, %02X formats negative values as unsigned; for example
                    // bytes 0A 1B 2C 3D 4E FF give "0A:1B:2C:3D:4E:FF".
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }, new Result<String>() {
            @Override
            public void on(EnumCmdStatus s, String address) {
                l.onGetWeChatAddress(s, address);
            }
        });
    }

    void setWeChatSwitch(final boolean open, final BSOnWeChatSwitchListener l) {
        // Sends the flag; the one-byte answer is the state the band reports.
        weChatSwitch(CMD_SET_WECHAT, new byte[]{flag(open)}, l);
    }

    void checkWeChatSwitch(final BSOnWeChatSwitchListener l) {
        // Sends no data; the one-byte answer is the current state.
        weChatSwitch(CMD_GET_WECHAT, new byte[0], l);
    }

    private void weChatSwitch(final byte cmd, final byte[] data, final BSOnWeChatSwitchListener l) {
        run(true, new Job<byte[]>() {
            @Override
            public byte[] run() throws Failed {
                // Both callers expect exactly one answer byte.
                return askExact(1, cmd, data);
            }
        }, new Result<byte[]>() {
            @Override
            public void on(EnumCmdStatus s, byte[] a) {
                if (l != null) {
                    l.onWeChatSwitch(s, a != null && a[0] != 0);
                }
            }
        });
    }

    enum DeviceMode {
        /** Plain commands. */
        MODE_NORMAL_CMD,
        /** Remote mode: the band sends events, the firmware update is refused. */
        MODE_REMOTE,
        /** The band left for its update mode. */
        MODE_DFU
    }

    /**
     * The link's steps, as SM follows them: onConnect when the link is up, onCheckDevType after
     * the capability query, onBind after the bind code; onFailToConnect when any step fails.
     */
    interface BSBandInternalCallback {
        /**
         * Runs on the thread of the step that failed: a GATT callback, the main thread for the
         * timeout, or the worker for a failed bind.
         */
        void onFailToConnect();

        /**
         * Reported after closeLink, so the core is already reset when it runs; disconnect may also
         * report it on the caller's thread.
         */
        void onDisconnect();

        /**
         * Runs on the GATT callback thread once notifications are on and status is BLE_CONNECTED.
         */
        void onConnect();

        /**
         * Runs on the worker thread after status has become CONNECTED.
         */
        void onBind();

        /**
         * Runs on the worker thread with devFunc already stored; the argument is null when the
         * query failed.
         */
        void onCheckDevType(BSDevFuncManager.BSDevFunc device);
    }

    interface BSSeInternalListener {
        void onSwitchSE_Async(EnumCmdStatus status, boolean isOpen);
    }

    interface BSAtrInternalListener {
        void onATR_Async(EnumCmdStatus status, ArrayList<Byte> res);
    }

    interface BSApduInternalListener {
        void onAPDU_Async(EnumCmdStatus status, ArrayList<Byte> res);
    }

    interface BSGetAlarmInternalListener {
        void onGetAlarm(EnumCmdStatus status, BSBandInfo info);
    }

    interface BSSetAlarmInternalListener {
        void onSetAlarm(EnumCmdStatus status);
    }

    interface BSSetUserInfoInternalListener {
        void onSetUserInfo(EnumCmdStatus status);
    }

    interface BSGetUserInfoInternalListener {
        void onGetUserInfo(EnumCmdStatus status, BSUserInfo info);
    }

    interface BSSetMultipleSleepAlarmInternalListener {
        void onSetMultipleSleepAlarm(EnumCmdStatus status);
    }

    interface BSGetMultipleSleepAlarmInternalListener {
        /**
         * id is the index that was asked for.
         */
        void onGetMultipleSleepAlarm(EnumCmdStatus status, int id, BSSleepAlarm alarm);
    }

    interface BSSetTimeInternalListener {
        void onSetDeviceTime(EnumCmdStatus status);
    }

    interface BSGetTimeInternalListener {
        /**
         * longTime is in epoch milliseconds; it is 0 and timeZone null on failure.
         */
        void onGetDeviceTime(EnumCmdStatus status, long longTime, TimeZone timeZone);
    }

    interface BSGetHealthDataInternalListener {
        void onGetHealthData(EnumCmdStatus status, List<BSSportsData> sportsData,
                             List<BSSleepDataOld> oriSleepData, BSSleepAlgoData sleepData);
    }

    interface BSGetActualSportDataInternalListener {
        void onGetActualSportData(EnumCmdStatus status, int step, int heat, int distance);
    }

    interface BSClearHealthDataInternalListener {
        void onClearHealthData(EnumCmdStatus status);
    }

    interface BSClearActualSportDataInternalListener {
        void onClearActualSportData(EnumCmdStatus status);
    }

    interface BSGetAncsSwitchInternalListener {
        void onGetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen);
    }

    interface BSSetAncsSwitchInternalListener {
        void onSetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen);
    }

    interface BSModifiyMissedCallInternalListener {
        void onModifiyMissedCall(EnumCmdStatus status);
    }

    interface BSNoticeSmsInternalListener {
        void onNoticeSms(EnumCmdStatus status);
    }

    interface BSModifiyUnreadSmsInternalListener {
        void onModifiyUnreadSms(EnumCmdStatus status);
    }

    interface BSStopNoticeCallInternalListener {
        void onStopNoticeCall(EnumCmdStatus status);
    }

    interface BSNoticeCallInternalListener {
        void onNoticeCall(EnumCmdStatus status);
    }

    interface BSGetLocBroadcastSwitchInternalListener {
        /**
         * The frequencies are unsigned 16-bit values; uuid is null on failure.
         */
        void onGetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int lowFreq, int highFreq,
                                     byte outPower, UUID uuid);
    }

    interface BSSetLocBroadcastSwitchInternalListener {
        /**
         * The values are those the band echoed; all are zero or false on failure.
         */
        void onSetLocBroadcastSwitch(EnumCmdStatus status, boolean enable, int lowFreq, int highFreq, byte outPower);
    }

    interface BSChangeDfuModeInternalListener {
        void onChangeDfuMode(EnumCmdStatus status);
    }
}

/*
 * Drives a Bluetooth band SDK through scanning and connecting. Scan results go into a deduplicated
 * cache under a lock. While scanning, a periodic task prunes stale entries, sorts the rest by
 * signal strength and asks a main-thread handler to choose a device: the saved address if it is
 * listed, otherwise the strongest one. Connection outcomes reach the view and are broadcast as
 * EventBus intents, with the BtStatusInit fields updated. start begins the cycle and stop ends
 * scanning and the periodic task.
 */
package com.welvivex.ipa.bluetooth.presenter

import android.Manifest
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message

import cc.livvy.common.base.BaseApplication
import cc.livvy.common.util.PermissionUtil

import com.caltevan.bsbandlib.listeners.BSConnectDeviceListener2
import com.caltevan.bsbandlib.listeners.BSScanDeviceListener
import com.caltevan.bsbandlib.listeners.BSSetTimeListener
import com.caltevan.bsbandlib.sdk.BSBandSDKManager
import com.caltevan.bsbandlib.sdk.BSDevFuncManager
import com.caltevan.bsbandlib.sdk.EnumCmdStatus
import com.caltevan.bsbandlib.utils.BSBluetoothDevice
import com.welvivex.ipa.bluetooth.contract.BtSdkContract
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit

import com.prinero.data.shared.DeviceSharedPreferences

import java.security.SecureRandom
import java.util.Collections
import java.util.concurrent.locks.ReentrantLock

import org.greenrobot.eventbus.EventBus

class BtSdkPresenter(private var mView: BtSdkContract.View?)
    : BtSdkContract.Presenter {
    /**
     * Counts connect attempts since the last success or disconnect. Once it is above 3, a failure
     * stops scanning instead of scanning again.
     */
    internal var connectCount = 0
    /**
     * Keeps the refresh handler from starting a second connect while one is pending. It is cleared
     * on success or failure.
     */
    internal var isConnecting = false
    private var mThreadRefreshStatus: Thread? = null
    /**
     * Sorted snapshot that the main handler reads. mRunScan rebuilds it from mListDevCache on each
     * run.
     */
    internal var mListDev: MutableList<BSBluetoothDevice> = ArrayList()
    private val mListDevCache = ArrayList<BSBluetoothDevice>()
    /**
     * 1 means no refresh has been sent yet, 2 means the first refresh is queued with a 2 s delay,
     * and 3 means the handler has run. In auto mode nothing is sent while it is 2.
     */
    internal var isWait = 1

    internal val HANDLER_REFRESH = 1
    var mSDK: BSBandSDKManager? = null
    private val mLockScan = ReentrantLock()
    private var mScanHandler: Handler? = null

    /**
     * Devices are matched on name and address. A known device gets its RSSI and time refreshed
     * instead of a second entry, so the 5-second staleness check uses the latest sighting. The
     * lock keeps these edits from interleaving with the pruning in mRunScan.
     */
    internal val mScanCallback = BSScanDeviceListener { device ->
        mLockScan.lock()
        var isExist = false
        for (d in mListDevCache) {
            if (d.getmName() == device.getmName() && d.getmAddress() == device.getmAddress()) {
                d.setmRssi(device.getmRssi())
                d.setmModTime(device.getmModTime())
                isExist = true
                break
            }
        }

        if (!isExist) {
            mListDevCache.add(device)
        }
        mLockScan.unlock()
    }

    private val mRunScan = object : Runnable {
        override fun run() {
            mLockScan.lock()
            // drop devices that have not been seen for 5 seconds
            val tmp = ArrayList<BSBluetoothDevice>()
            val time = System.currentTimeMillis()
            for (d in mListDevCache) {
                // Example: an entry last seen at 10000 ms is dropped on a run at 15001 (difference
                // 5001 > 5000) but kept at 15000.
                if (time - d.getmModTime() > 5000) {
                    tmp.add(d)
                }
            }

            // Stale entries are collected first and removed after the loop, because removing from
            // the ArrayList while iterating it would throw ConcurrentModificationException.
            mListDevCache.removeAll(tmp)

            mListDev.clear()
            mListDev.addAll(mListDevCache)

            Collections.sort(mListDev, mRssiComparator)
            mLockScan.unlock()

            // In auto mode the first refresh waits 2 s, which gives the scan time to fill the
            // list. Once the handler has set isWait to 3, each later run refreshes at once.
            if (mView?.isAuto() == true) {
                if (isWait == 1) {
                    isWait = 2
                    mHandler.sendEmptyMessageDelayed(HANDLER_REFRESH, 2000)
                } else if (isWait == 3) {
                    mHandler.sendEmptyMessage(HANDLER_REFRESH)
                }

            } else {
                mHandler.sendEmptyMessage(HANDLER_REFRESH)
            }

            // The task re-posts itself every 1000 ms until stop removes it from mScanHandler.
            if (mScanHandler != null) {
                mScanHandler!!.postDelayed(this, 1000L)
            }
        }
    }

    /**
     * Sorts strongest first: -40 comes before -70 because -40 > -70 returns -1.
     */
    private val mRssiComparator = Comparator<BSBluetoothDevice> { a, b -> if (a.getmRssi() > b.getmRssi()) -1 else if (a.getmRssi() == b.getmRssi()) 0 else 1 }

    internal val mHandler: Handler

    init {
        mSDK = BSBandSDKManager.getSDKManager()

        // A Handler built with no Looper binds to the constructing thread's Looper, so that thread
        // must have one, and mRunScan runs on it.
        mScanHandler = Handler()

        mView?.setSdkPresenter(this)

        // Bound to the main Looper, so the device choice and the UI posts below run on the main
        // thread.
        mHandler = object : Handler(Looper.getMainLooper()) {

            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    HANDLER_REFRESH -> {
                        // Moves auto mode past the initial delay.
                        isWait = 3
                        val mCurrentAddress = DeviceSharedPreferences.getString("connect_device_address", "")
                        // With a saved address, only that device is connected. If it is not in the
                        // list, nothing happens until a later refresh.
                        if (mCurrentAddress != "") {
                            for (item in mListDev) {
                                if (item.getmAddress() == mCurrentAddress) {
                                    if (!isConnecting) {
                                        connect(item)
                                    }
                                    return
                                }
                            }
                        } else {
                            // With no saved address, index 0 is the strongest signal because of
                            // mRssiComparator.
                            if (mListDev.size > 0) {
                                val item = mListDev.get(0)
                                if (!isConnecting) {
                                    connect(item)
                                }
                            }
                        }
                    }
                    else -> super.handleMessage(msg)
                }
            }
        }
    }

    /**
     * 连接手环
     */
    override fun connect(device: BSBluetoothDevice) {
        // Set before connectDevice so that refreshes arriving in the meantime skip connecting.
        isConnecting = true
        connectCount++
        //正在连接
        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Connecting))
        // The second argument tells the SDK whether a view is attached.
        mSDK?.connectDevice(device, mView != null, object : BSConnectDeviceListener2 {
            override fun onConnectSucceed() {
                isConnecting = false
                connectCount = 0

                // After a success, scanning and the periodic task are stopped through stop.
                stop()
                mSDK?.setDeviceTime(object : BSSetTimeListener {
                    override fun onSetDeviceTime(status: EnumCmdStatus?) {
                    }
                })
                // The toast goes through the main handler, while onConnectSucceed below is called
                // directly.
                mHandler.post {
                    if (mView != null) {
                        mView?.showToast("手环连接成功!")
                    }
                }
                if (mView != null) {
                    mView?.onConnectSucceed(device.getmAddress())
                }

                BtStatusInit.connectSdkStatus = BtStatusInit.CONNECT_STATUS_CONNECT
                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Connect))
            }

            override fun onFailedToConnect() {
                isConnecting = false
                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Connect_Fail))
                // connectCount rises once per connect call, so scanning stops after the fourth
                // failure in a row. Earlier failures restart the SDK scan so that the refresh
                // cycle can pick a device again.
                if (connectCount > 3) {
                    mSDK?.stopScanDevice()
                } else {
                    if (mView != null) {
                        mView?.onStartScan()
                    }
                    mSDK?.startScanDevice(mScanCallback)
                }
            }

            override fun onDisconnect() {
                // Resets the retry budget so the next connection starts fresh.
                connectCount = 0
                BtStatusInit.connectSdkStatus = BtStatusInit.CONNECT_STATUS_UN_CONNECT
                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Disconnect))
            }

            // Accepts every device check; the runnable posted here is empty.
            override fun onRequestCheckDevice(deviceInfo: BSDevFuncManager.BSDevFunc, checkListener: BSConnectDeviceListener2.BSDeviceConnectCheckListener) {
                mHandler.post {
                }
                // No code of the app's own: the SDK makes a random authentication code for this band.
                checkListener.onDeviceConnectChecked(true, "")
            }

            // Builds six digits from SecureRandom (0..5 gives six iterations, each 0–9), for
            // example "048213". The code is shown on the view via the main handler and returned to
            // the SDK.
            override fun onReuqestVerificationCode(): String {
                val sb = StringBuffer()
                val rand = SecureRandom()
                for (i in 0..5) {
                    sb.append(rand.nextInt(10).toString())
                }
                val code = sb.toString()
                mHandler.post {
                    if (mView != null) {
                        mView?.verificationCode(code)
                    }
                }
                return code
            }
        })
    }

    private fun startListener() {
        mThreadRefreshStatus = object : Thread() {
            override fun run() {
                while (true) {
                }
            }
        }
    }

    override fun start() {
        if (mSDK != null) {
            // When Bluetooth turns on, scanning starts again. This covers the case where it was
            // off when start ran.
            mSDK?.setBleStateListener(object : BSBandSDKManager.BSBleStatusListener {
                override fun onBleState(state: BSBandSDKManager.EnumBleState, stateMsg: String) {
                    mHandler.post {
                        if (mView != null) {
                            mView?.showToast(stateMsg)
                        }
                    }
                    if (state == BSBandSDKManager.EnumBleState.BLE_STATE_ON) {
                        if (mView != null) {
                            mView?.onStartScan()
                        }
                        if (mSDK != null) {
                            mSDK?.startScanDevice(mScanCallback)
                        }
                    }
                }
            })
        }

        // Either location permission is enough. Without both, start begins no scan and no periodic
        // task here, and only the BLE-on callback can start scanning.
        if (PermissionUtil.checkPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
                || PermissionUtil.checkPermission(BaseApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (mView != null) {
                mView?.onStartScan()
            }
            if (mSDK != null) {
                mSDK?.startScanDevice(mScanCallback)
            }

            if (mScanHandler != null) {
                // The first pruning and refresh run 1 s after the scan starts.
                mScanHandler!!.postDelayed(mRunScan, 1000L)
            }
            BtStatusInit.connecting = true
            EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Connecting))
        }
    }

    override fun disconnect() {
        if (mSDK != null) {
            // Status changes and events come later through onDisconnect, not from this call.
            mSDK?.disconnectDevice()
        }
    }

    override fun stop() {
        BtStatusInit.connecting = false
        // The Connect_Fail event is posted even when stop follows a successful connect.
        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Connect_Fail))
        if (mSDK != null) {
            mSDK?.stopScanDevice()
        }

        if (mScanHandler != null) {
            mScanHandler!!.removeCallbacks(mRunScan)
        }

        if (mScanHandler != null) {
            // Clears every pending runnable and message on mScanHandler, which also covers the
            // removeCallbacks above.
            mScanHandler!!.removeCallbacksAndMessages(null)
        }
    }

    override fun destory() {
        // Only acts on mThreadRefreshStatus; scanning and handler messages are ended by stop.
        if (mThreadRefreshStatus != null) {
            if (mThreadRefreshStatus!!.isAlive) {
                mThreadRefreshStatus!!.interrupt()
            }
        }
    }
}

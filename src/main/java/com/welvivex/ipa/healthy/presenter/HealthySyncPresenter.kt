/*
 * Moves data from a connected band to the server: it reads the live step count, then the stored
 * heart-rate records, uploads both together and, for a full sync, goes on to read and upload the
 * sleep result. Each stage is a callback from the band SDK or the data source, so control passes
 * from sync or syncHeart through syncHeartRate, syncData and syncSleep by nesting callbacks rather
 * than by returning values. The step and heart callbacks are re-posted to the main looper before
 * they touch the view. The view hears about progress through its own methods, while the full sync
 * reports its start, its end and any need to connect as Intents posted on EventBus. Band data is
 * cleared only after the server accepts the matching upload.
 */
package com.welvivex.ipa.healthy.presenter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.caltevan.bsbandlib.listeners.BSClearDataListener
import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener
import com.caltevan.bsbandlib.sdk.BSBandSDKManager
import com.caltevan.bsbandlib.sdk.BSSportsData
import com.caltevan.bsbandlib.sdk.EnumCmdStatus
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoData
import com.caltevan.bsbandlib.sleepalgo.BSSleepAlgoOriData
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.BSHeartRateData
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.health.HealthSyncSleepApi
import com.prinero.data.datasource.IHealthDataSource
import com.prinero.data.datasource.imp.HealthDataSource
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.healthy.contract.HealthySyncContract
import org.greenrobot.eventbus.EventBus

/**
 * Holds the view as nullable and calls it only through safe calls, so a null view turns every view
 * notification into a no-op while uploads and band clears still run.
 */
class HealthySyncPresenter(
    private var mView: HealthySyncContract.View?
) : HealthySyncContract.Presenter {

    /**
     * The single upload gateway for both the step-and-heart upload and the sleep uploads; assigned
     * once in init to a HealthDataSource.
     */
    private val dataSource : IHealthDataSource

    init {
        dataSource = HealthDataSource()
        // Hands this presenter to the view as soon as it is built, so the view can call back into
        // it; nothing happens if the view is null.
        mView?.setHealthySyncPresenter(this)
    }

    /**
     * Step-and-heart sync without sleep. When the band isn't connected or the SDK manager is null
     * it returns with no toast and no completion call, so the view gets no syncHealthComplete in
     * that case.
     */
    override fun syncHeart() {
        if (BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT
            && BSBandSDKManager.getSDKManager() != null) {
            BSBandSDKManager.getSDKManager().getActualSportData { enumCmdStatus, step, calorie, distance ->
                Handler(Looper.getMainLooper()).post {
                    var msg = "步数:获取失败"
                    if (enumCmdStatus != null) {
                        when (enumCmdStatus) {
                            EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED -> {
                                // A success status that carries step -1 is still treated as a
                                // failed read, so it toasts and ends rather than uploading -1.
                                if (step == -1) {
                                    msg = "步数:执行操作失败"
                                    mView?.showToast(msg)
                                } else {
                                    // Only a real count continues the chain; isSleep false means
                                    // the chain stops after the step-and-heart upload.
                                    syncHeartRate(step, false)
                                }
                            }
                            EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED -> { //设备未连接
                                msg = "步数:设备未连接"
                                mView?.showToast(msg)
                            }
                            EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED -> { // 该功能暂不支持
                                msg = "步数:该功能不支持"
                                mView?.showToast(msg)
                            }
                            EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT -> {// 发送的数据有错误
                                msg = "步数:发送的数据错误"
                                mView?.showToast(msg)
                            }
                            EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT -> {//接收的数据有错误
                                msg = "步数:接收的数据错误"
                                mView?.showToast(msg)
                            }
                            EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING -> {// 其他指令正在执行
                                msg = "步数:其他指令正在执行"
                                mView?.showToast(msg)
                            }
                            else -> mView?.showToast(msg)
                        }
                    } else {
                        mView?.showToast(msg)
                    }
                    // A failed step read still completes, so the view reloads the server's copy.
                    if (enumCmdStatus != EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED || step == -1) mView?.syncHealthComplete()
                }

            }
        }
    }

    /**
     * Full sync driven through EventBus: Sync_Start is posted only when connected, and each path
     * after it ends in one Sync_Success, posted here, in syncData's failure branch or in
     * syncSleep(). When not connected, Request_Connect is posted instead and no Sync_Start is
     * sent.
     */
    override fun sync() {
        if (BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT
            && BSBandSDKManager.getSDKManager() != null) {
            EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Start))
            BSBandSDKManager.getSDKManager().getActualSportData { enumCmdStatus, step, calorie, distance ->
                Handler(Looper.getMainLooper()).post {
                    var msg = "步数:获取失败"
                    if (enumCmdStatus != null) {
                        when (enumCmdStatus) {
                            EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED -> {
                                if (step == -1) {
                                    msg = "步数:执行操作失败"
                                    mView?.showToast(msg)
                                    // Sync_Success marks the end of the run even though it failed,
                                    // so listeners that reacted to Sync_Start learn that the run
                                    // has finished.
                                    EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                                } else {
                                    // isSleep true makes syncData continue into syncSleep() after
                                    // a successful upload.
                                    syncHeartRate(step, true)
                                }
                            }
                            EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED -> { //设备未连接
                                msg = "步数:设备未连接"
                                mView?.showToast(msg)
                                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                            }
                            EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED -> { // 该功能暂不支持
                                msg = "步数:该功能不支持"
                                mView?.showToast(msg)
                                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                            }
                            EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT -> {// 发送的数据有错误
                                msg = "步数:发送的数据错误"
                                mView?.showToast(msg)
                                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                            }
                            EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT -> {//接收的数据有错误
                                msg = "步数:接收的数据错误"
                                mView?.showToast(msg)
                                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                            }
                            EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING -> {// 其他指令正在执行
                                msg = "步数:其他指令正在执行"
                                mView?.showToast(msg)
                                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                            }
                            else -> {
                                mView?.showToast(msg)
                                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                            }
                        }
                    } else {
                        mView?.showToast(msg)
                        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                    }
                }

            }
        }else{
            EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Request_Connect))
        }

    }


    /**
     * Reads the stored heart-rate records and then uploads them together with step. Every status,
     * failures included, schedules the upload, so a failed heart read still sends the step count
     * with an empty list. The ?. call means a null SDK manager skips the read and schedules no
     * upload.
     */
    private fun syncHeartRate(step: Int, isSleep: Boolean) {
        // Filled inside the callback and captured by the delayed runnables, which read it 500 ms
        // later.
        val hearts = arrayListOf<BSHeartRateData>()
        BSBandSDKManager.getSDKManager()?.getHealthData { enumCmdStatus, collector ->
            Handler(Looper.getMainLooper()).post {
                var msg = "步数:获取失败"
                if (enumCmdStatus != null) {
                    when (enumCmdStatus) {
                        EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED -> {
                            // Each SDK record becomes a BSHeartRateData of its timestamp and rate;
                            // for example, three records give a list of three, while a null
                            // collector or an empty list leaves hearts empty and still leads to an
                            // upload.
                            if (collector?.heartRateDatas != null && collector.heartRateDatas.size > 0) {
                                collector.heartRateDatas.forEach {
                                    hearts.add(BSHeartRateData(it.timestamp, it.heartRate))
                                }
                                // Handler() with no looper binds to the current thread's looper,
                                // which is the main one because this runs inside the main-looper
                                // post; the 500 ms delay separates the band read from the upload.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        syncData(step, hearts, isSleep)
                                    }

                                }, 500)
                            } else {
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        syncData(step, hearts, isSleep)
                                    }

                                }, 500)
                            }
                        }
                        // After the toast, failure statuses still upload the step count; only the
                        // heart list stays empty.
                        EnumCmdStatus.CMD_STATUS_DEVICE_NOT_CONNECTED -> { //设备未连接
                            msg = "步数:设备未连接"
                            mView?.showToast(msg)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    syncData(step, hearts, isSleep)
                                }

                            }, 500)
                        }
                        EnumCmdStatus.CMD_STATUS_FUNCTION_UNSUPPORTED -> { // 该功能暂不支持
                            msg = "步数:该功能不支持"
                            mView?.showToast(msg)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    syncData(step, hearts, isSleep)
                                }

                            }, 500)
                        }
                        EnumCmdStatus.CMD_STATUS_SEND_INFO_INCORRECT -> {// 发送的数据有错误
                            msg = "步数:发送的数据错误"
                            mView?.showToast(msg)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    syncData(step, hearts, isSleep)
                                }

                            }, 500)
                        }
                        EnumCmdStatus.CMD_STATUS_RECV_INFO_INCORRECT -> {//接收的数据有错误
                            msg = "步数:接收的数据错误"
                            mView?.showToast(msg)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    syncData(step, hearts, isSleep)
                                }

                            }, 500)
                        }
                        EnumCmdStatus.CMD_STATUS_OTHER_CMD_IS_EXECUTING -> {// 其他指令正在执行
                            msg = "步数:其他指令正在执行"
                            mView?.showToast(msg)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    syncData(step, hearts, isSleep)
                                }

                            }, 500)
                        }
                        else -> {
                            mView?.showToast(msg)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    syncData(step, hearts, isSleep)
                                }

                            }, 500)
                        }
                    }
                } else {
                    // A null status is handled like an unknown one: a generic toast, then the
                    // upload.
                    mView?.showToast(msg)
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            syncData(step, hearts, isSleep)
                        }

                    }, 500)
                }
            }
        }
    }

    /**
     * Uploads steps and heart rates. Band heart data is cleared only after the server accepts
     * them. When isSleep is set, success moves on to the sleep upload and failure posts
     * Sync_Success here, so both ways the sync() chain ends with exactly one Sync_Success. Without
     * isSleep (syncHeart) the view gets syncHealthComplete after either outcome.
     */
    private fun syncData(step: Int, hearts: ArrayList<BSHeartRateData>, isSleep: Boolean) {
        dataSource.syncStepAndHeart(step, hearts, object : AppCallback<HealthSyncApi> {
            override fun onSuccess(data: HealthSyncApi) {
                // Heart data on the band is cleared before the view is told, and the clear runs
                // only if the band is still connected at this moment.
                clearHealthData()
                mView?.syncHealthComplete()
                if (isSleep) {
                    // The no-argument overload reads sleep from the band again and posts the final
                    // Sync_Success itself.
                    syncSleep()
                }
            }

            override fun onFailure(data: String) {
                mView?.showToast(data)
                if (isSleep) {
                    EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                } else {
                    mView?.syncHealthComplete()
                }
            }

        })

    }


    /**
     * Uploads sleep results the caller already holds. A null argument returns at once with no
     * syncSleepComplete. Both outcomes call syncSleepComplete, but only success clears band data,
     * and unlike syncSleep() this path posts no EventBus event.
     */
    override fun syncSleep(mBSSleepAlgoData: BSSleepAlgoData?) {
        if (mBSSleepAlgoData != null) {
            val data = HealthSyncSleepApi()
            data.deepSleepTime = mBSSleepAlgoData.deepSleepTime
            data.getUpPoint = mBSSleepAlgoData.getUpPoint
            data.gotoSleepPoint = mBSSleepAlgoData.gotoSleepPoint
            data.lightSleepTime = mBSSleepAlgoData.lightSleepTime
            data.wakeupTime = mBSSleepAlgoData.wakeupTime
            // Each detail keeps its time and turns its status into the numeric code from getState.
            for (item in mBSSleepAlgoData.listSleepData) {
                val detail = HealthSyncSleepApi.SleepDetail()
                detail.state = getState(item.status)
                detail.time = item.time
                data.sleepDetailArray.add(detail)
            }
            dataSource.syncSleep(data, object : AppCallback<HealthSyncApi> {
                override fun onSuccess(data: HealthSyncApi) {
                    mView?.syncSleepComplete()
                    // clearSleepData asks the band to clear both sports and sleep data, so it runs
                    // only after the server has accepted the sleep upload.
                    clearSleepData()
                }

                override fun onFailure(data: String) {
                    mView?.syncSleepComplete()
                }

            })

        }
    }

    /**
     * Clearing is fire-and-forget: the listener ignores the returned status, so a failed clear
     * goes unreported. The connection gate means no clear is requested once the band has dropped.
     */
    private fun clearSleepData() {
        if (BSBandSDKManager.getSDKManager() != null
            && BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT) {
            BSBandSDKManager.getSDKManager().clearSportsAndSleepData(object : BSClearDataListener {
                override fun onClearData(status: EnumCmdStatus?) {}
            })
        }
    }

    /**
     * Same gate and fire-and-forget handling as clearSleepData, but it calls clearHealthData on
     * the SDK and is paired with the step-and-heart upload.
     */
    private fun clearHealthData() {
        if (BSBandSDKManager.getSDKManager() != null
            && BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT) {
            BSBandSDKManager.getSDKManager().clearHealthData(object : BSClearDataListener {
                override fun onClearData(status: EnumCmdStatus?) {}
            })
        }
    }


    /**
     * Final stage of sync(). Each path posts exactly one Sync_Success: not connected, a
     * non-success or null status, no sleep result, and upload success or failure.
     */
    override fun syncSleep() {
        if (BSBandSDKManager.getSDKManager() != null
            && BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT) {
            BSBandSDKManager.getSDKManager()
                .getSportsAndSleepData(object : BSGetSportsAndSleepDataListener {
                    // This listener is not re-posted to the main looper, so the EventBus posts
                    // below run on whatever thread the SDK uses for this callback.
                    override fun onGetSportsAndSleepData(
                        enumCmdStatus: EnumCmdStatus?,
                        sportsData: List<BSSportsData>?,
                        mBSSleepAlgoData: BSSleepAlgoData?
                    ) {
                        // A null status falls to else and ends the sync without an upload.
                        when (enumCmdStatus) {
                            EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED -> {
                                if (mBSSleepAlgoData != null) {
                                    // Same field mapping as syncSleep(BSSleepAlgoData); a change
                                    // to one has to be made in both.
                                    val data = HealthSyncSleepApi()
                                    data.deepSleepTime = mBSSleepAlgoData.deepSleepTime
                                    data.getUpPoint = mBSSleepAlgoData.getUpPoint
                                    data.gotoSleepPoint = mBSSleepAlgoData.gotoSleepPoint
                                    data.lightSleepTime = mBSSleepAlgoData.lightSleepTime
                                    data.wakeupTime = mBSSleepAlgoData.wakeupTime
                                    for (item in mBSSleepAlgoData.listSleepData) {
                                        val detail = HealthSyncSleepApi.SleepDetail()
                                        detail.state = getState(item.status)
                                        detail.time = item.time
                                        data.sleepDetailArray.add(detail)
                                    }
                                    dataSource.syncSleep(data, object : AppCallback<HealthSyncApi> {
                                        override fun onSuccess(data: HealthSyncApi) {
                                            // Sync_Success is posted before the band clear is
                                            // requested, so listeners see the end without waiting
                                            // on the clear.
                                            EventBus.getDefault()
                                                .post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                                            clearSleepData()
                                        }

                                        override fun onFailure(data: String) {
                                            EventBus.getDefault()
                                                .post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                                        }

                                    })

                                } else {
                                    EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                                }
                            }
                            else -> EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
                        }
                    }

                })
        } else {
            EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Success))
        }
    }

    /**
     * Turns the SDK sleep status into the state code stored in each SleepDetail: go to sleep 1,
     * light 2, deep 3, wakeup 4, get up 5, so BSSleepStateDeepSleep gives 3. The when has no else,
     * so a new SleepStatus constant stops the build until it is mapped.
     */
    private fun getState(status: BSSleepAlgoOriData.SleepStatus): Int {
        return when (status) {
            BSSleepAlgoOriData.SleepStatus.BSSleepStateGotoSleep -> 1
            BSSleepAlgoOriData.SleepStatus.BSSleepStateDeepSleep -> 3
            BSSleepAlgoOriData.SleepStatus.BSSleepStateGetUp -> 5
            BSSleepAlgoOriData.SleepStatus.BSSleepStateLightSleep -> 2
            BSSleepAlgoOriData.SleepStatus.BSSleepStateWakeup -> 4
        }
    }
}

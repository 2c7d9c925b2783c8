/*
 * Keeps a Bluetooth device linked in the background by running one of two timer loops on
 * main-thread Handlers, switched by connect and disconnect events from EventBus. While
 * disconnected with a saved device address, mRunnable starts a scan every 5 minutes and
 * mDurableRunnable stops it 50 seconds later. While connected, mUploadRunnable asks the sync
 * presenter to sync at once and then every 3 hours. Bound clients reach restartPolling and
 * restartUploadPolling through DaemonBinder.
 */
package com.welvivex.ipa.bluetooth.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.presenter.BtSdkPresenter;
import com.welvivex.ipa.healthy.presenter.HealthySyncPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaemonService extends Service {
    public IBinder mBinder = new DaemonBinder();
    /**
     * Delays are in milliseconds: 50,000 for a scan, 300,000 between scans and 10,800,000 between
     * syncs, all within int range.
     */
    private static final int DURABLE_TIME = 50 * 1000;//一次搜索周期50秒
    private static final int POLLING_TIME = 5 * 60 * 1000;//周期搜索时间间隔5分钟
    private static final int UPLOAD_TIME = 3 * 60 * 60 * 1000;//周期手环上传数据时间间隔3小时
    private Handler mHandler;
    private Handler mUploadHandler;
    /**
     * Each run schedules the next one, so a single post keeps the loop going until the queue is
     * cleared; in each 300-second cycle the scan runs for the first 50 seconds.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("DaemonService", "开始搜索周边设备");
            mBtSdkPresenter.start();
            if (mHandler != null) {
                mHandler.postDelayed(mDurableRunnable, DURABLE_TIME);
                mHandler.postDelayed(this, POLLING_TIME);
            }
        }
    };
    private Runnable mDurableRunnable = new Runnable() {
        @Override
        public void run() {
            mBtSdkPresenter.stop();
        }
    };
    private Runnable mUploadRunnable = new Runnable() {
        @Override
        public void run() {
            uploadData();
            if (mUploadHandler != null) {
                mUploadHandler.postDelayed(this, UPLOAD_TIME);
            }
        }
    };
    private BtSdkPresenter mBtSdkPresenter;
    private HealthySyncPresenter mHealthySyncPresenter;

    private void uploadData() {
        // The status is checked again on every run, so a loop still running after a disconnect
        // skips the sync instead of stopping.
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT()) {
            if (mHealthySyncPresenter != null)
                //开始上传数据
                mHealthySyncPresenter.sync();
        }
    }

    private void startUploadPolling() {
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT()) {
            if (mUploadHandler != null) {
                mUploadHandler.removeCallbacks(mUploadRunnable);
                mUploadHandler.removeCallbacksAndMessages(null);
                mUploadHandler.postDelayed(mUploadRunnable, 0);
            }
        }

    }


    /**
     * Runs only when unconnected with a non-empty saved address; clearing the whole queue before
     * the zero-delay post leaves exactly one scan loop.
     */
    private void startPolling() {
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
            if (!DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(mRunnable, 0);
                }
            }
        }
    }

    /**
     * Same steps as startUploadPolling but public: the sync runs now and the 3-hour period
     * restarts from this moment.
     */
    public void restartUploadPolling() {
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT()) {
            if (mUploadHandler != null) {
                mUploadHandler.removeCallbacks(mUploadRunnable);
                mUploadHandler.removeCallbacksAndMessages(null);
                mUploadHandler.postDelayed(mUploadRunnable, 0);
            }
        }
    }

    public void restartPolling() {
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
            if (!DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.removeCallbacksAndMessages(null);
                    // Stopping here ends a scan whose pending stop was just removed, before the
                    // new cycle starts another.
                    mBtSdkPresenter.stop();
                    mHandler.postDelayed(mRunnable, 0);
                }
            }
        }
    }

    private void closeUploadPolling() {
        if (mUploadHandler != null) {
            mUploadHandler.removeCallbacks(mUploadRunnable);
            mUploadHandler.removeCallbacksAndMessages(null);
        }
    }

    private void closePolling() {
        Log.e("DaemonService", "删除轮询搜索");
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            // This also drops a pending stop, so a scan already running is stopped here.
            mHandler.removeCallbacksAndMessages(null);
            mBtSdkPresenter.stop();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Handlers are created here on the main thread, so every posted runnable runs on the
        // main looper, while EventBus delivers onMessageEvent on a background thread.
        EventBus.getDefault().register(this);
        mHandler = new Handler();
        mUploadHandler = new Handler();
        mBtSdkPresenter = new BtSdkPresenter(null);
        mHealthySyncPresenter = new HealthySyncPresenter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("DaemonService", "onDestroy");
        EventBus.getDefault().unregister(this);
        // Both loops are cleared so no runnable fires after the service is gone.
        closePolling();
        closeUploadPolling();
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(Intent intent) {
        // On connect, scanning stops and the sync loop starts; on disconnect, syncing stops and
        // scanning resumes only if a device address is saved. Other actions are ignored.
        if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect())) {
            Log.e("DaemonService", "监听到成功连接");
            closePolling();
            //开始上传
            startUploadPolling();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Disconnect())) {
            Log.e("DaemonService", "监听到连接断开");
            closeUploadPolling();
            if (!DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {
                startPolling();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DaemonBinder extends Binder {
        public DaemonService getService() {
            return DaemonService.this;
        }
    }
}

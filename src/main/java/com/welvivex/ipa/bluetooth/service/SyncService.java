/*
 * Runs a repeating task every 5 minutes on a main-thread Handler while the device is connected. An
 * EventBus connect event starts the loop, a disconnect event or onDestroy clears the Handler
 * queue, and bound clients can restart it through SyncBinder.
 */
package com.welvivex.ipa.bluetooth.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncService extends Service {
    public IBinder mBinder = new SyncBinder();
    private static final int POLLING_TIME = 5 * 60 * 1000;//周期同步时间间隔5分钟
    private Handler mHandler;
    /**
     * The runnable reposts itself after each run, so the loop continues until closePolling clears
     * the queue.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            uploadData();
            if (mHandler != null) {
                mHandler.postDelayed(this, POLLING_TIME);
            }
        }
    };

    private void uploadData() {
    }


    private void startPolling() {
        // Starts only if the shared status reads connected at the moment the event arrives.
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT()) {
            if (mHandler != null) {
                // A second connect event replaces the running chain instead of adding one.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 0);
            }
        }
    }

    /**
     * Clearing the whole queue and posting with zero delay runs the task now and schedules the
     * next run 300,000 ms (5 minutes) later.
     */
    public void restartPolling() {
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT()) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mRunnable, 0);
            }
        }
    }

    private void closePolling() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        closePolling();
    }


    /**
     * Runs on an EventBus background thread; the Handler calls it triggers are queued for the main
     * looper.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(Intent intent) {
        if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect())) {
            startPolling();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Disconnect())) {
            closePolling();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class SyncBinder extends Binder {
        public SyncService getService() {
            return SyncService.this;
        }
    }
}

/*
 * Receives posted and removed status bar notifications from the system and forwards each one's
 * package name and Notification to a single registered callback. In-process clients bind with
 * ACTION_INNER_APP_BIND to get a NotificationServiceBinder, call getService, then set the
 * callback; any other bind returns the framework's listener binder so the system can deliver
 * notifications. Static helpers check whether the app holds notification access and open the
 * settings screen that grants it. On creation the service disables and re-enables its own
 * component.
 */
package com.welvivex.ipa.bluetooth.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.welvivex.ipa.bluetooth.util.LogTool;

import java.util.Set;

/**
 * 通知栏服务
 */
public class BSNotificationListenerService extends NotificationListenerService {


    private static final String TAG = "BSNotificationListenerService";
    public static final String ACTION_INNER_APP_BIND = "com.caltevan.bsbandsdkdemo.BSNotificationListenerService" +
            ".ACTION_INNER_APP_BIND";
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    public static final String ACTION_SERVICE_ON_START =
            "com.caltevan.bsbandsdkdemo.BSNotificationListenerService.onStartCommand";


    public interface OnNotificationServiceCallback{
        void onNotificationPosted(String pkgName, Notification notification);
        void onNotificationRemoved(String pkgName,Notification notification);
    }

    /**
     * Only one callback is held; setting another replaces it, and while it is null each
     * notification is dropped after the null check.
     */
    private OnNotificationServiceCallback mCallback=null;

    public void setOnNotificationServiceCallback(OnNotificationServiceCallback callback){
        mCallback=callback;
    }

    @Override
    public void onCreate() {
        LogTool.LogE(TAG, "onCreate--->");
        super.onCreate();
        // 调用源码toggleNotificationListenerService
        toggleNotificationListenerService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogTool.LogE(TAG, "onBind--->" + intent.getPackage() + " " + intent.getAction());

        IBinder mbinder;
        if (intent == null) {
            mbinder = super.onBind(intent);
        } else {
            String action = intent.getAction();
            // Only this exact action yields the local binder; an empty or different action falls
            // through to super.onBind, which the system uses for its listener connection.
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_INNER_APP_BIND)) {
                mbinder = new NotificationServiceBinder(this);
            } else {
                mbinder = super.onBind(intent);
            }
        }
        return mbinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.LogE(TAG, "onStartCommand--->");
        // Every start request is announced as a broadcast, so receivers learn that the service has
        // started.
        sendBroadcast(new Intent(ACTION_SERVICE_ON_START));

        // START_STICKY_COMPATIBILITY is 0, so the OR equals START_REDELIVER_INTENT: if the process
        // is killed, the service is restarted and its last intent is delivered again.
        return START_REDELIVER_INTENT | START_STICKY_COMPATIBILITY;
    }

    public static class NotificationServiceBinder extends Binder {
        BSNotificationListenerService service;

        /**
         * The private constructor means only onBind creates this binder, which hands bound clients
         * the live service instance.
         */
        private NotificationServiceBinder(BSNotificationListenerService bsNotificationListenerService) {
            service = bsNotificationListenerService;
        }

        public BSNotificationListenerService getService() {
            return service;
        }
    }





    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        if (sbn==null) return;
        if (mCallback!=null){
            mCallback.onNotificationPosted(sbn.getPackageName(),sbn.getNotification());
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        if (sbn==null) return;
        if (mCallback!=null){
            mCallback.onNotificationRemoved(sbn.getPackageName(),sbn.getNotification());
        }
    }



    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        // Disabling then re-enabling the component makes the package manager report a change to
        // it, which can prompt the system to bind the listener again; DONT_KILL_APP keeps the
        // running process alive through both changes.
        pm.setComponentEnabledSetting(new ComponentName(this,
                        BSNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this,
                        BSNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        LogTool.LogE(TAG, "toggleNotificationListenerService--->");
    }
    public static boolean isNotificationListenerServiceEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        // Matches by package name, so it returns true when any listener in this app is enabled,
        // not only this class.
        if (packageNames.contains(context.getPackageName())) {
            LogTool.LogE("TEST","isNotificationListenerServiceEnabled--->true");
            return true;
        }
        LogTool.LogE("TEST","isNotificationListenerServiceEnabled--->false");
        return false;
    }
    public static void startPermissionRequest(Context context){
        context.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }


}

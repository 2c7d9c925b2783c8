/*
 * Hosts three tabs and links the phone to a device driven through BSBandSDKManager. onCreate
 * requests any missing phone, contact, SMS, call-log and storage permissions and builds the tabs.
 * It also sets up AncsManager, which forwards call and SMS changes through mAncsCallback to the
 * SDK, then binds DaemonService and asks the version presenter to check for updates. The bound
 * service is driven from three places: onResume, the service connection and EventBus intents, each
 * restarting polling or upload polling. onDestroy undoes the binding, the EventBus registration
 * and the receivers.
 */
package com.welvivex.ipa;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cc.livvy.common.util.PermissionUtil;
import cc.livvy.widget.update.UpdateAppBean;
import cc.livvy.widget.update.UpdateAppManager;

import com.caltevan.bsbandlib.listeners.BSModifiyMissedCallListener;
import com.caltevan.bsbandlib.listeners.BSModifiyUnreadSmsListener;
import com.caltevan.bsbandlib.listeners.BSNoticeCallListener;
import com.caltevan.bsbandlib.listeners.BSNoticeSmsListener;
import com.caltevan.bsbandlib.listeners.BSStopNoticeCallListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.app.contract.VersionCheckContract;
import com.welvivex.ipa.app.presenter.VersionCheckPresenter;
import com.welvivex.ipa.base.JcBaseActivity;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.service.BSNotificationListenerService;
import com.welvivex.ipa.bluetooth.service.DaemonService;
import com.welvivex.ipa.bluetooth.util.AncsManager;
import com.welvivex.ipa.discover.presentation.fragment.DiscoverFragment;
import com.welvivex.ipa.healthy.presentation.fragment.HealthyFragment;
import com.welvivex.ipa.user.presentation.fragment.UserFragment;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class MainActivity extends JcBaseActivity implements VersionCheckContract.View {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not branch on it.
     */
    private static final int REQUEST_PERMISSION = 0;

    /**
     * These are the same seven permissions that onCreate tests one by one; the whole array is sent
     * in a single request.
     */
    private static final String[] mPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    protected FragmentTabHost fragmentTabHost;
    /**
     * mTextTitle, mDrawableSelector and mFragmentArray are read by the same index in initView, so
     * they must keep equal length and matching order.
     */
    private String mTextTitle[] = {"健康", "发现", "我的"};
    private int mDrawableSelector[] = {R.drawable.main_tab_healthy_selector, R.drawable.main_tab_compass_selector,
            R.drawable.main_tab_user_selector};

    /**
     * Cached in onCreate and read again in showVersionDialog, because onRequestPermissionsResult
     * does not update them.
     */
    private boolean readExternalPermission = false;
    private boolean writeExternalPermission = false;

    /**
     * 添加fragment
     */
    private Class mFragmentArray[] = {
            HealthyFragment.class,
            DiscoverFragment.class,
            UserFragment.class
    };

    /**
     * True for the 2000 ms after a first back press; it is set on the main thread and cleared on
     * the Timer thread.
     */
    private boolean isExit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration must happen before intents posted to onEventStatus can arrive; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        boolean readSmsPermission =
                PermissionUtil.checkPermission(this, Manifest.permission.READ_SMS);
        boolean phoneSatePermission =
                PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE);
        boolean readContactsPermission =
                PermissionUtil.checkPermission(this, Manifest.permission.READ_CONTACTS);
        boolean writeContactPermission =
                PermissionUtil.checkPermission(this, Manifest.permission.WRITE_CONTACTS);
        boolean readCallLogPermission =
                PermissionUtil.checkPermission(this, Manifest.permission.READ_CALL_LOG);
        readExternalPermission = PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        writeExternalPermission = PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Below Lollipop no request is made. Otherwise a single missing permission triggers the
        // request, and permissions already granted are included in it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                (!readSmsPermission
                        || !phoneSatePermission
                        || !readContactsPermission
                        || !writeContactPermission
                        || !readCallLogPermission
                        || !readExternalPermission
                        || !writeExternalPermission)) {
            requestPermission();
        }
        // The presenter is not stored here; mPresenter is non-null only if
        // setVersionCheckPresenter has been called by the time of the check below.
        new VersionCheckPresenter(this);
        initView();
        // initManager runs before bindDaemonService, so the call and SMS receivers are registered
        // before the service can connect.
        initManager();
        bindDaemonService();

        if (mPresenter != null) {
            mPresenter.checkVersion();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, mPermissions, REQUEST_PERMISSION);
    }

    private void initView() {
        fragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Fragments are placed into R.id.mLayoutContent; setup must come before any addTab call.
        fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.mLayoutContent);

        for (int i = 0; i < mDrawableSelector.length; i++) {
            // The tab title also serves as the tab tag, so titles must stay distinct.
            TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(mTextTitle[i]).setIndicator(getView(i));
            fragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        // null removes the divider line drawn between the tab indicators.
        fragmentTabHost.getTabWidget().setDividerDrawable(null);
    }

    private View getView(int i) {
        // A fresh indicator view is inflated for each tab, so no two tabs share a view.
        View view = View.inflate(this, R.layout.tab_bottom_menu, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.mImageIcon);
        TextView mTextViewTitle = (TextView) view.findViewById(R.id.mTextTitle);
        mTextViewTitle.setText(mTextTitle[i]);
        imageView.setImageResource(mDrawableSelector[i]);
        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on; super.onKeyDown is not called for any key, and false is
        // returned every time.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                break;
        }
        return false;
    }

    /**
     * 双击退出应用
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            // First press: show the hint and open a 2000 ms window for a second press.
            showToast(getString(R.string.main_exit_tips));
            final Timer tExit = new Timer();
            // Each first press starts a new Timer. The reset runs on the Timer's own thread, not
            // the main thread, and then ends that thread.
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000);

        } else {
            // Second press inside the window: launch the home screen rather than finishing, which
            // leaves this activity alive.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }


    private AncsManager mAncs;
    private void initManager() {
        // initManager reports success, and only then is the shared manager fetched; on failure
        // mAncs stays null and every later use checks for that.
        boolean res = AncsManager.initManager(getApplicationContext(), mAncsCallback);
        if (res) {
            mAncs = AncsManager.getManager();
        }

        if (mAncs != null) {
            // Both receivers report to mHandler on the main looper; onDestroy unregisters them.
            mAncs.registCallReceiver(mHandler);
            mAncs.registSmsReceiver(mHandler);
            // Third-party app notices are allowed only once the notification listener is enabled.
            // Otherwise the user is sent to grant that access, and this activity instance does not
            // check again.
            if (BSNotificationListenerService.isNotificationListenerServiceEnabled(getApplicationContext())) {
                mAncs.allow3rdAppNotification(true);
            } else {
                BSNotificationListenerService.startPermissionRequest(this);
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Messages with what 1 are consumed with no action; any other value goes to the
            // default Handler handling.
            switch (msg.what) {
                case 1:
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only delegates to super; no field here changes on grant or denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * ancs状态改变监听器
     */
    private AncsManager.OnAncsStatusListener mAncsCallback = new AncsManager.OnAncsStatusListener() {

        @Override
        public boolean isAncsSupported() {
            // Both the SDK manager and its device info must exist; otherwise ANCS is reported as
            // unsupported.
            if (BSBandSDKManager.getSDKManager() != null) {
                if (BSBandSDKManager.getSDKManager().getDeviceInfo() != null) {
                    return BSBandSDKManager.getSDKManager().getDeviceInfo().isAncsSupport();
                }
            }
            return false;
        }

        @Override
        public void onComingCall(String number) {
            // Each callback below forwards to the SDK only when the manager exists, and ignores
            // the EnumCmdStatus it gets back.
            if (BSBandSDKManager.getSDKManager() != null) {
                BSBandSDKManager.getSDKManager().ancsNoticeCall(number, new BSNoticeCallListener() {
                    @Override
                    public void onNoticeCall(EnumCmdStatus status) {

                    }
                });
            }
        }

        @Override
        public void onStopCall() {
            if (BSBandSDKManager.getSDKManager() != null) {
                BSBandSDKManager.getSDKManager().ancsStopNoticeCall(new BSStopNoticeCallListener() {
                    @Override
                    public void onStopNoticeCall(EnumCmdStatus status) {

                    }
                });
            }
        }

        @Override
        public void onCallRecordChanged(int leftMissedCallQuantity) {
            if (BSBandSDKManager.getSDKManager() != null) {
                // The count is passed straight through, with no range check.
                BSBandSDKManager.getSDKManager().ancsModifiyMissCall(leftMissedCallQuantity, new BSModifiyMissedCallListener() {
                    @Override
                    public void onModifiyMissedCall(EnumCmdStatus status) {

                    }
                });
            }
        }

        @Override
        public void onSmsBoxChanged(int leftUnreadQuantity) {
            if (BSBandSDKManager.getSDKManager() != null) {
                BSBandSDKManager.getSDKManager().ancsModifiyUnreadSms(leftUnreadQuantity, new BSModifiyUnreadSmsListener() {
                    @Override
                    public void onModifiyUnreadSms(EnumCmdStatus status) {

                    }
                });
            }
        }

        @Override
        public void onRecvNewSms(int newSmsQuantity) {
            if (BSBandSDKManager.getSDKManager() != null) {
                BSBandSDKManager.getSDKManager().ancsNoticeSms(newSmsQuantity, new BSNoticeSmsListener() {
                    @Override
                    public void onNoticeSms(EnumCmdStatus status) {

                    }
                });
            }
        }

        @Override
        public boolean onCheckAppNoticePackageName(String packageName) {
            // Only one fixed package name passes; null or empty names are rejected before equals
            // is reached.
            return !TextUtils.isEmpty(packageName) && packageName.equals("com.tencent.mobileqq");
        }

        @Override
        public void onAppNotice(String packageName, String info) {
        }
    };
    /**
     * the static variable of activity,indicate foreground or background
     */
    public static boolean isForeground = false;
    @Override
    protected void onResume() {
        super.onResume();
        // Connection polling restarts on every resume once the service is bound.
        if (mDaemonService != null) {
            mDaemonService.restartPolling();
        }
        // Upload polling restarts only on the first resume after onStop cleared isForeground, and
        // only if a device address is saved. Moving between this activity and another screen of
        // the app keeps the process at foreground importance, so isForeground stays true and
        // upload polling is not restarted.
        if(!isForeground){
            isForeground = true;
            if (mDaemonService != null&&!DeviceSharedPreferences.getString(DeviceSharedPreferences.CONNECT_DEVICES_ADDRESS,"").equals("")) {
                mDaemonService.restartUploadPolling();
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cleared only when no process named after the package is at foreground importance.
        if(!isAppOnForeground()){
            isForeground = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDaemonService();
        EventBus.getDefault().unregister(this);
        // mAncs is null when initManager failed, and in that case nothing was registered.
        if (mAncs != null) {
            mAncs.unregistCallReceiver();
            mAncs.unregistSmsReceiver();
        }
    }

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; every caller in this
     * class checks for null first.
     */
    public DaemonService mDaemonService;
    ServiceConnection mDaemonServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDaemonService = ((DaemonService.DaemonBinder) service).getService();
            // Unlike onResume, polling here starts only when a device address has been saved. The
            // first onResume may have run before the binding, so upload polling starts here too.
            if (!DeviceSharedPreferences.getString(DeviceSharedPreferences.CONNECT_DEVICES_ADDRESS,"").equals("")) {
                mDaemonService.restartPolling();
                mDaemonService.restartUploadPolling();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDaemonService = null;
        }
    };
    private void bindDaemonService() {
        Intent mServiceIntent = new Intent(this, DaemonService.class);
        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later on
        // the main thread, so mDaemonService is still null right after this call.
        bindService(mServiceIntent, mDaemonServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDaemonService() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not
            // registered; that case is ignored so that onDestroy can finish.
            unbindService(mDaemonServiceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Works by process, not by activity. It returns true if any running process whose name equals
     * the package name is at IMPORTANCE_FOREGROUND, and a null process list gives false.
     */
    public boolean isAppOnForeground() {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }
        return result;
    }
    private VersionCheckContract.Presenter mPresenter;
    @Override
    public void setVersionCheckPresenter(@NotNull VersionCheckContract.Presenter presenter) {
        // Stored so that onCreate can call checkVersion on it.
        mPresenter = presenter;
    }

    @Override
    public void showVersionDialog(@NotNull UpdateAppBean updateAppBean, @NotNull UpdateAppManager updateAppManager) {
        // Storage permissions are read again here, since the user may have answered the request
        // after onCreate. Without both, the update dialog is skipped with no message.
        readExternalPermission =
                PermissionUtil.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        writeExternalPermission =
                PermissionUtil.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readExternalPermission && writeExternalPermission) {
            updateAppManager.showDialogFragment();
        }
    }

    @NotNull
    @Override
    public JcBaseActivity providerActivity() {
        return MainActivity.this;
    }

    @Override
    public void showVersionToast(@NotNull String msg) {
    }

    /**
     * Runs on the main thread whatever thread posted the intent; only the action string decides
     * what happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(Intent intent) {
        // Intents without an action are dropped, so the equals calls below never see null.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // A connect request restarts polling, and a sync request restarts upload polling. Both are
        // dropped while the service is unbound, and any other action does nothing.
        if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_need_Connect())) {//需要连接
            if (mDaemonService != null) {
                mDaemonService.restartPolling();
            }
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_need_Sync())) {//需要同步数据
            if (mDaemonService != null) {
                mDaemonService.restartUploadPolling();
            }
        }
    }
}

/*
 * Runs the user settings screen for a paired wristband. It shows the avatar, nickname and
 * signature, and offers six toggles: sedentary reminder, call alert, SMS alert, wrist-raise
 * screen, alarm and the customized word feature. Each toggle sends the inverse of its local flag
 * to the band through BSBandSDKManager. processEnumCmdStatus handles the SDK reply: on success it
 * flips the flag, reports it to the settings presenter and repaints. syncData reads all six flags
 * back from the band and repaints after one second. EventBus intents drive the header, sync,
 * connect, signature and phone updates, and the presenter fields are filled only through the
 * set...Presenter callbacks.
 */
package com.welvivex.ipa.user.presentation.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.livvy.common.util.BluetoothManager;
import cc.livvy.common.util.PermissionUtil;
import cc.livvy.widget.dialog.DialogCallBack;
import cc.livvy.widget.dialog.JcDialogPlus;
import cc.livvy.widget.image.ImageViewUtils;
import cc.livvy.widget.update.UpdateAppBean;
import cc.livvy.widget.update.UpdateAppManager;

import com.caltevan.bsbandlib.listeners.BSDfuCheckListener;
import com.caltevan.bsbandlib.listeners.BSGetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSGetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSGetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSGetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSGetSleepAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetAncsSwitchListener;
import com.caltevan.bsbandlib.listeners.BSSetCustomizedWordEnableListener;
import com.caltevan.bsbandlib.listeners.BSSetRaiseAwakeListener;
import com.caltevan.bsbandlib.listeners.BSSetSitAlarmListener;
import com.caltevan.bsbandlib.listeners.BSSetSleepAlarmListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.caltevan.bsbandlib.sdk.BSDfuCheckResult;
import com.caltevan.bsbandlib.sdk.BSRaiseAwake;
import com.caltevan.bsbandlib.sdk.BSSitAlarm;
import com.caltevan.bsbandlib.sdk.BSSleepAlarm;
import com.caltevan.bsbandlib.sdk.EnumCmdStatus;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.app.contract.VersionCheckContract;
import com.welvivex.ipa.app.presenter.VersionCheckPresenter;
import com.welvivex.ipa.base.HomeFragment;
import com.welvivex.ipa.base.JcBaseActivity;
import com.welvivex.ipa.bluetooth.contract.BlueMacSetContract;
import com.welvivex.ipa.bluetooth.presentation.BtSearchActivity;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.presentation.BtUnopenActivity;
import com.welvivex.ipa.bluetooth.presenter.BlueMacSetPresenter;
import com.welvivex.ipa.healthy.presentation.dialog.DfuDialog;
import com.welvivex.ipa.im.presentation.ImMainActivity;
import com.welvivex.ipa.user.contract.ISetContract;
import com.welvivex.ipa.user.presentation.BindPhoneActivity;
import com.welvivex.ipa.user.presentation.RobotActivity;
import com.welvivex.ipa.user.presentation.UserInfoActivity;
import com.welvivex.ipa.user.presenter.SetPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Acts as the view for three presenter contracts and as the shared click listener for the six
 * toggle views, which onClick tells apart by view id.
 */
public class UserFragment extends HomeFragment implements View.OnClickListener, ISetContract.View, BlueMacSetContract.View,
        VersionCheckContract.View {
    /**
     * Cached across onCreateView calls, so the same view tree and the listeners initView attached
     * to it are reused when the fragment's view is recreated.
     */
    private View rootView;
    /**
     * Stays true until onCreateView runs again with a cached rootView; onViewCreated uses it so
     * initView binds views and listeners only once.
     */
    private boolean isFirst = true;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextPhoneNumber;
    private View mLayoutUserInfo;
    /**
     * All three presenter fields stay null until the matching set...Presenter callback runs, which
     * is why every use below checks for null first.
     */
    private ISetContract.Presenter mPresenter;
    private BlueMacSetContract.Presenter mMacPresenter;
    private VersionCheckContract.Presenter mVersionPresenter;
    private ImageView mImageSedentary;
    private ImageView mImageRaiseHand;
    private ImageView mImageCall;
    private ImageView mSwitchClocks;
    private ImageView mSwitchSms;
    private ImageView mSwitchCustomizedWord;
    private TextView mTextSign;

    /**
     * Local mirror of the band's switches. Each toggle sends the negation of its flag, and the
     * flag itself changes only when processEnumCmdStatus sees success or when syncData overwrites
     * it, so a failed command leaves it unchanged.
     */
    private boolean isSedentary = false;            //久坐是否开启
    private boolean isCall = false;                 //来电是否开启
    private boolean isRaiseHand = false;            //翻腕亮屏是否开启
    private boolean isClocks = false;               //闹钟是否开启
    private boolean isSms = false;                  //短信是否开启
    private boolean isCustomizedWordEnable = false; //四字箴言是否开启
    //======================== 久坐参数 ==========================//
    private static final int mStartTimeOfSportAlarm_24H = 9;                                        //久坐起始时间
    /**
     * The sedentary reminder is always sent with a fixed window from hour 9 to hour 21. The
     * seven-entry week mask has only its first five days enabled, and the interval is 60; the same
     * interval is also passed to the presenter in setSedentary.
     */
    private static final int mEndTimeOfSportAlarm_24H = 21;                                         //久坐结束时间
    private static final boolean[] mSportAlarmRepeatWeek = {true, true, true, true, true, false, false};    //久坐重复周
    private static final int mSportInterval = 60;                                                   //久坐提醒间隔
    //======================== 久坐参数 ==========================//

    //======================== 抬手亮屏参数 ===========================//
    private static final int RaiseHand_startHour = 9;
    /**
     * Wrist-raise is always sent with a window from 9:01 to 21:01. The success toast prints a
     * literal "9:00 - 21:00" and does not read these constants, so changing them leaves that text
     * as it is.
     */
    private static final int RaiseHand_startMin = 1;
    private static final int RaiseHand_endHour = 21;
    private static final int RaiseHand_endMin = 1;
    //========================= 抬手亮屏参数 ===========================//

    //PERMISSION
    private static final String[] mPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * On the first call this inflates the layout, registers for EventBus and builds the three
     * presenters; on later calls it reuses the cached view and marks isFirst false.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //防止重复加载
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_user, container, false);
            // Registration happens once per inflation rather than once per view creation, and it
            // pairs with the unregister in onDestroy.
            EventBus.getDefault().register(this);
            // The constructed presenters are not stored here; the fields get set only if each
            // presenter calls back into setSetPresenter, setBlueMacSetPresenter or
            // setVersionCheckPresenter.
            new SetPresenter(this);
            new BlueMacSetPresenter(this);
            new VersionCheckPresenter(this);
        } else {
            isFirst = false;
        }
        // A View can have only one parent, and a reused rootView may still be attached to the
        // previous container. It is detached first so the framework can add it again without
        // throwing.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On a reused view the listeners and view references already exist, so initView is skipped
        // to avoid binding them twice.
        if (isFirst) {
            initView(view);
        }
    }

    /**
     * Holds at most one firmware update dialog. The shared callback below dismisses whatever this
     * field points to, so it must always hold the dialog currently shown.
     */
    private DfuDialog mDfuDialog = null;
    /**
     * Finish and error end the same way: the dialog is dismissed and, if the band still reports
     * connected, it is disconnected. Both outcomes therefore leave no open dialog and no live
     * connection.
     */
    private DfuDialog.OnDfuDialogListener mDfuDialogCallback = new DfuDialog.OnDfuDialogListener() {
        @Override
        public void onDfuFinish() {
            mDfuDialog.dismiss();
            if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                    BSBandSDKManager.getSDKManager() != null) {
                BSBandSDKManager.getSDKManager().disconnectDevice();
            }
        }

        @Override
        public void onOccurError() {
            mDfuDialog.dismiss();
            if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                    BSBandSDKManager.getSDKManager() != null) {
                BSBandSDKManager.getSDKManager().disconnectDevice();
            }
        }
    };

    /**
     * 初始化view
     */
    private void initView(View view) {
        // The left area of the title bar leads to enterConnectActivity. That method chooses
        // between the Bluetooth search page, the enable-Bluetooth page, or posting a connect or
        // sync request.
        setTitle(getString(R.string.user_title));
        setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterConnectActivity();
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        View mLayoutSedentary = view.findViewById(R.id.mLayoutSedentary);
        mImageSedentary = (ImageView) view.findViewById(R.id.mImageSedentary);
        View mLayoutCall = view.findViewById(R.id.mLayoutCall);
        mImageCall = (ImageView) view.findViewById(R.id.mImageCall);
        View mLayoutRaiseHand = view.findViewById(R.id.mLayoutRaiseHand);
        mImageRaiseHand = (ImageView) view.findViewById(R.id.mImageRaiseHand);
        mSwitchClocks = (ImageView) view.findViewById(R.id.mSwitchClocks);
        mSwitchSms = (ImageView) view.findViewById(R.id.mSwitchSms);
        mSwitchCustomizedWord = (ImageView) view.findViewById(R.id.mSwitchCustomizedWord);
        mTextSign = (TextView) view.findViewById(R.id.mTextSign);
        mTextPhoneNumber = (TextView) view.findViewById(R.id.mTextPhoneNumber);
        View mLayoutUnBind = view.findViewById(R.id.mLayoutUnBind);
        mLayoutUserInfo = view.findViewById(R.id.mLayoutUserInfo);
        ImageView mImageHeader = (ImageView) view.findViewById(R.id.mImageHeader);

        View mLayoutUpdateDeviceFirmware = view.findViewById(R.id.mLayoutUpdateDeviceFirmware);


        // An empty stored avatar URL falls back to the bundled placeholder drawable; either way
        // the image is drawn as a circle.
        String user_header = UserSharedPreferences.getString("user_header", "");
        if (!user_header.equals("")) {
            ImageViewUtils.bindCircleImageView(mImageHeader, user_header);
        } else {
            ImageViewUtils.bindCircleImageView(mImageHeader, R.drawable.img_header_test);
        }

        initPhone();
        mLayoutUnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored device address means no band is bound, so unbinding only shows a
                // toast. Otherwise the confirmation dialog asks mMacPresenter to unbind, and the
                // actual disconnect happens later in processCmdSuccess.
                if (DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {
                    showToast("请先绑定设备");
                } else {
                    JcDialogPlus dialog = new JcDialogPlus();
                    dialog.showDialog(mActivity, getString(R.string.dialog_un_bind_title), getString(R.string.dialog_un_bind_tips), getString(R.string.confirm), getString(R.string.cancel), new DialogCallBack() {
                        @Override
                        public void onClick(int what) {
                            // Only the YES button acts; any other button value closes the dialog
                            // and does nothing.
                            if (what == JcDialogPlus.Companion.getYES()) {
                                if (mMacPresenter != null)
                                    mMacPresenter.unBindMac();
                            }
                        }
                    });
                }
            }
        });

        view.findViewById(R.id.mLayoutRobot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, RobotActivity.class));
            }
        });

        view.findViewById(R.id.mLayoutVersionCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outcome returns asynchronously through showVersionDialog or
                // showVersionToast.
                if (mVersionPresenter != null)
                    mVersionPresenter.checkVersion();
            }
        });

        view.findViewById(R.id.mLayoutIM).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, ImMainActivity.class));
            }
        });

        mLayoutUpdateDeviceFirmware.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The firmware check needs a connected SDK and runs asynchronously. An error shows
                // the SDK's message as given, and a result that does not need an update shows
                // nothing.
                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {
                    BSBandSDKManager.getSDKManager().checkDeviceFirmwareUpdate(new BSDfuCheckListener() {
                        @Override
                        public void onCheckFirmwareError(EnumDfuCheckErr enumDfuCheckErr, String s) {
                            showToast(s);
                        }

                        @Override
                        public void onCheckFirmwareVersion(final BSDfuCheckResult checkResult) {
                            if (checkResult.isNeedUpdate()) {
                                JcDialogPlus dialog = new JcDialogPlus();
                                dialog.showDialog(mActivity, getString(R.string.dialog_update_device_title), getString(R.string.dialog_update_device_tips), getString(R.string.confirm), getString(R.string.cancel), new DialogCallBack() {
                                    @Override
                                    public void onClick(int what) {
                                        if (what == JcDialogPlus.Companion.getYES()) {

                                            // Any earlier DFU dialog is dismissed and dropped
                                            // before the new one is made, so the shared
                                            // mDfuDialogCallback always dismisses the dialog
                                            // actually on screen.
                                            if (mDfuDialog != null) {
                                                if (mDfuDialog.isShowing()) {
                                                    mDfuDialog.dismiss();
                                                }
                                                mDfuDialog = null;
                                            }
                                            mDfuDialog = new DfuDialog(mActivity, mDfuDialogCallback);
                                            // Neither back nor an outside touch can close it, so
                                            // it stays until onDfuFinish or onOccurError dismisses
                                            // it.
                                            mDfuDialog.setCancelable(false);
                                            mDfuDialog.setCanceledOnTouchOutside(false);
                                            mDfuDialog.show();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    showToast("没有连接手环设备");
                }
            }
        });

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.theme));
        // Pull-to-refresh rereads every band switch and reloads the signature. syncData stops the
        // spinner itself.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncData();
                if (mPresenter != null)
                    mPresenter.getSign();
            }
        });

        // All six toggles route to this fragment's onClick, which sends the matching command by
        // view id.
        mLayoutSedentary.setOnClickListener(this);
        mLayoutCall.setOnClickListener(this);
        mLayoutRaiseHand.setOnClickListener(this);
        mSwitchClocks.setOnClickListener(this);
        mSwitchSms.setOnClickListener(this);
        mSwitchCustomizedWord.setOnClickListener(this);

        // The initial load follows the same path as a refresh: header state, band switches, then
        // the signature.
        refreshHeaderView();
        syncData();
        if (mPresenter != null)
            mPresenter.getSign();
    }

    //默认开启时间
    private int Clocks_mSleepAlarmHour = 8;
    /**
     * The default alarm is 8:00 with the first five days of the week enabled. These values are
     * sent whenever setClock runs, until setTime replaces them with the dialog's choice.
     */
    private int Clocks_mSleepAlarmMinute = 0;
    private boolean[] Clocks_mSleepAlarmRepeatWeek = {true, true, true, true, true, false, false};

    /**
     * Stores the chosen week mask by reference along with the hour and minute, then calls setClock
     * at once. setClock sends !isClocks, and onClick only opens the dialog while isClocks is
     * false, so saving turns the alarm on with the new time.
     */
    public void setTime(boolean[] Clocks_mSleepAlarmRepeatWeek, int Clocks_mSleepAlarmHour, int Clocks_mSleepAlarmMinute) {
        this.Clocks_mSleepAlarmRepeatWeek = Clocks_mSleepAlarmRepeatWeek;
        this.Clocks_mSleepAlarmHour = Clocks_mSleepAlarmHour;
        this.Clocks_mSleepAlarmMinute = Clocks_mSleepAlarmMinute;
        setClock();
    }

    //初始化手机号码
    private void initPhone() {
        // The phone number is read once, each time initPhone runs, and the click listener decides
        // between BindPhoneActivity and UserInfoActivity from that snapshot. This is why the
        // bind-phone success event calls initPhone again to replace the listener. The label shows
        // the nickname, not the number.
        final String phone = UserSharedPreferences.getString("user_phone", "");
        mTextPhoneNumber.setText(UserSharedPreferences.getString("user_nick_name", ""));
        mLayoutUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone.equals("")) {
                    startActivity(new Intent(mActivity, BindPhoneActivity.class));
                } else {
                    startActivity(new Intent(mActivity, UserInfoActivity.class));
                }
            }
        });
    }

    @Override
    public void processSign(@NotNull String sign) {
        // An empty signature shows a placeholder string instead of blank text.
        if (sign.isEmpty()) {
            mTextSign.setText(getString(R.string.sign_empty));
        } else {
            mTextSign.setText(sign);
        }
    }

    /**
     * Tells processEnumCmdStatus which local flag to flip and which presenter call to make after a
     * successful command; Four is the customized word switch.
     */
    private enum CmdDirection {Sedentary, Call, RaiseHand, Clocks, Sms, Four}

    @Override
    public void onClick(View v) {
        // Every case first checks that the SDK exists and reports connected, and shows a toast
        // otherwise. A connected case sends the inverse of the current flag and leaves the flag
        // unchanged until the callback reports success.
        switch (v.getId()) {
            case R.id.mSwitchClocks://闹钟开关

                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {
                    // With the alarm off, a dialog collects the time and week, and saving goes
                    // through setTime to setClock to switch it on. With the alarm on, setClock
                    // runs directly and sends false with the stored time, switching it off.
                    if (!isClocks) {
                        ClockDialogFragment dialog = new ClockDialogFragment();
                        dialog.show(mActivity.getFragmentManager(), "clock");
                        dialog.setListener(new ClockDialogFragment.onSaveClickListener() {
                            @Override
                            public void onSave(@NotNull boolean[] Clocks_mSleepAlarmRepeatWeek, int Clocks_mSleepAlarmHour, int Clocks_mSleepAlarmMinute) {
                                setTime(Clocks_mSleepAlarmRepeatWeek, Clocks_mSleepAlarmHour, Clocks_mSleepAlarmMinute);
                            }
                        });
                    } else {
                        setClock();
                    }
                } else {
                    showToast("没有连接手环设备");
                }
                break;
            case R.id.mSwitchSms://短信开关
                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {

                    showLoadingView();
                    // One ANCS command carries both the call and SMS switches. This case keeps
                    // isCall as it is and inverts isSms; for example, isCall true and isSms false
                    // sends (true, true). Both flags must be current from syncData, or the other
                    // switch is overwritten.
                    BSBandSDKManager.getSDKManager().setAncsSwitchSetting(isCall, !isSms, new BSSetAncsSwitchListener() {
                        @Override
                        public void onSetAncsSwitch(EnumCmdStatus enumCmdStatus, boolean isCallOpen, boolean isSmsOpen) {
                            dismissLoadingView();
                            // The call and SMS values in the reply are ignored; the new state
                            // comes from flipping the local flag.
                            processEnumCmdStatus(enumCmdStatus, CmdDirection.Sms);
                        }
                    });
                } else {
                    showToast("没有连接手环设备");
                }

                break;
            case R.id.mSwitchCustomizedWord:
                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {
                    showLoadingView();
                    BSBandSDKManager.getSDKManager().setCustomizedWordEnable(!isCustomizedWordEnable, new BSSetCustomizedWordEnableListener() {
                        @Override
                        public void onSetCustomizedWordEnable(EnumCmdStatus enumCmdStatus) {
                            dismissLoadingView();
                            processEnumCmdStatus(enumCmdStatus, CmdDirection.Four);
                        }
                    });
                } else {
                    showToast("没有连接手环设备");
                }
                break;
            case R.id.mLayoutSedentary://久坐提醒
                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {
                    showLoadingView();
                    // The sit alarm is rebuilt with the inverted flag plus the fixed window, week
                    // mask and interval constants.
                    BSSitAlarm alarm = new BSSitAlarm(!isSedentary, mStartTimeOfSportAlarm_24H, mEndTimeOfSportAlarm_24H, mSportAlarmRepeatWeek, mSportInterval);
                    BSBandSDKManager.getSDKManager().setSitAlarmSetting(alarm, new BSSetSitAlarmListener() {
                        @Override
                        public void onSetSitAlarm(EnumCmdStatus enumCmdStatus) {
                            dismissLoadingView();
                            processEnumCmdStatus(enumCmdStatus, CmdDirection.Sedentary);
                        }
                    });
                } else {
                    showToast("没有连接手环设备");
                }
                break;
            case R.id.mLayoutCall://来电提醒
                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {
                    showLoadingView();
                    // This is the mirror of the SMS case: the call switch is inverted and isSms is
                    // passed through unchanged in the same ANCS command.
                    BSBandSDKManager.getSDKManager().setAncsSwitchSetting(!isCall, isSms, new BSSetAncsSwitchListener() {
                        @Override
                        public void onSetAncsSwitch(EnumCmdStatus enumCmdStatus, boolean isCallOpen, boolean isSmsOpen) {
                            dismissLoadingView();
                            processEnumCmdStatus(enumCmdStatus, CmdDirection.Call);
                        }
                    });
                } else {
                    showToast("没有连接手环设备");
                }
                break;
            case R.id.mLayoutRaiseHand://抬手亮屏

                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                        BSBandSDKManager.getSDKManager() != null) {
                    showLoadingView();
                    // Constructor order is start hour, start minute, end hour, end minute, then
                    // the inverted enable flag.
                    BSRaiseAwake raise2Awake = new BSRaiseAwake(RaiseHand_startHour, RaiseHand_startMin, RaiseHand_endHour, RaiseHand_endMin, !isRaiseHand);
                    BSBandSDKManager.getSDKManager().setRaiseAwake(raise2Awake, new BSSetRaiseAwakeListener() {
                        @Override
                        public void onSetRaise2AwakeSetting(EnumCmdStatus enumCmdStatus) {
                            dismissLoadingView();
                            processEnumCmdStatus(enumCmdStatus, CmdDirection.RaiseHand);
                        }
                    });
                } else {
                    showToast("没有连接手环设备");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the inverse of isClocks together with the currently stored hour, minute and week mask.
     * It is reached from the alarm dialog's save path and from the alarm toggle when the alarm is
     * on.
     */
    private void setClock() {
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                BSBandSDKManager.getSDKManager() != null) {
            showLoadingView();
            BSBandSDKManager.getSDKManager().setSleepAlarmSetting(new BSSleepAlarm(!isClocks, Clocks_mSleepAlarmHour, Clocks_mSleepAlarmMinute, Clocks_mSleepAlarmRepeatWeek), new BSSetSleepAlarmListener() {
                @Override
                public void onSetSleepAlarm(EnumCmdStatus enumCmdStatus) {
                    dismissLoadingView();
                    processEnumCmdStatus(enumCmdStatus, CmdDirection.Clocks);
                }
            });
        } else {
            showToast("没有连接手环设备");
        }
    }

    /**
     * @param enumCmdStatus 指令执行状态
     * @param cmdDirection  成功方向
     */
    private void processEnumCmdStatus(final EnumCmdStatus enumCmdStatus, final CmdDirection cmdDirection) {
        // Posting to the main looper makes flag changes, toasts and view updates run on the main
        // thread, whatever thread the SDK uses for its callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (enumCmdStatus) {
                    case CMD_STATUS_CMD_EXECUTE_SUCCEED: {//发送成功
                        // On success the chosen flag is flipped and sent to the presenter as 1 for
                        // on or 2 for off. setCallReminder's first argument picks the channel: 1
                        // for call, 2 for SMS. The customized word switch has no presenter call.
                        switch (cmdDirection) {
                            case Sedentary://久坐
                                isSedentary = !isSedentary;
                                if (mPresenter != null) {
                                    // Presenter codes are 1 for on and 2 for off.
                                    mPresenter.setSedentary(mSportInterval, isSedentary ? 1 : 2);
                                }
                                // The time range shown here is literal text, not derived from the
                                // sedentary constants.
                                showToast("9:00 - 21:00", "久坐提醒" + (isSedentary ? "开启" : "关闭") + "成功");
                                break;
                            case Call://来电提醒
                                isCall = !isCall;
                                if (mPresenter != null) {
                                    mPresenter.setCallReminder(1, isCall ? 1 : 2);
                                }
                                showToast("00:00 - 24:00", "来电提醒" + (isCall ? "开启" : "关闭") + "成功 \n 需设为白名单");
                                break;
                            case RaiseHand://抬手亮屏
                                isRaiseHand = !isRaiseHand;
                                if (mPresenter != null) {
                                    mPresenter.setWristLiftScreen(isRaiseHand ? 1 : 2);
                                }
                                showToast("9:00 - 21:00", "翻腕亮屏" + (isRaiseHand ? "开启" : "关闭") + "成功");
                                break;
                            case Clocks://闹钟
                                isClocks = !isClocks;
                                if (mPresenter != null) {
                                    // The presenter receives the same hour, minute and week mask
                                    // that setClock just sent, so the stored alarm matches the
                                    // band's.
                                    mPresenter.setAlarmSetting(isClocks ? 1 : 2, Clocks_mSleepAlarmRepeatWeek, Clocks_mSleepAlarmHour, Clocks_mSleepAlarmMinute);
                                }
                                showToast("闹钟" + (isClocks ? "开启" : "关闭") + "成功");
                                break;
                            case Sms://短信提醒
                                isSms = !isSms;
                                if (mPresenter != null) {
                                    mPresenter.setCallReminder(2, isSms ? 1 : 2);
                                }
                                showToast("00:00 - 24:00", "短信提示" + (isSms ? "开启" : "关闭") + "成功 \n 需设为白名单");
                                break;
                            case Four://四字箴言
                                isCustomizedWordEnable = !isCustomizedWordEnable;
                                showToast("四字箴言" + (isCustomizedWordEnable ? "开启" : "关闭") + "成功");
                                break;
                        }
                        // Only the success branch repaints; the failure branches below change no
                        // flag, so the views still match the state from before the tap.
                        refreshView();
                        break;
                    }
                    // Each failure status maps to its own toast, and any status not listed falls
                    // to a generic failure message. A retry sends the same request again, because
                    // the flag was not flipped.
                    case CMD_STATUS_DEVICE_NOT_CONNECTED://设备未连接
                        showToast("操作失败:设备未连接");
                        break;
                    case CMD_STATUS_FUNCTION_UNSUPPORTED://功能不支持
                        showToast("操作失败:该功能不支持");
                        break;
                    case CMD_STATUS_SEND_INFO_INCORRECT://发送的数据错误
                        showToast("操作失败:发送的数据错误");
                        break;
                    case CMD_STATUS_RECV_INFO_INCORRECT://接收的数据错误
                        showToast("操作失败:接收的数据错误");
                        break;
                    case CMD_STATUS_OTHER_CMD_IS_EXECUTING://其他指令正在执行
                        showToast("操作失败:其他指令正在执行");
                        break;
                    default:
                        showToast("操作失败");
                        break;
                }
            }
        });
    }

    /**
     * 进入连接界面
     */
    private void enterConnectActivity() {
        // With no bound band and no connection, the code checks Bluetooth support, then whether
        // Bluetooth is on, and opens the search or enable page. With no bound band and any other
        // connection status, nothing happens.
        if (DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {//没有绑定手环
            if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
                if (!BluetoothManager.isBluetoothSupported()) {
                    showToast("该设备不支持蓝牙设备");
                } else {
                    if (!BluetoothManager.isBluetoothEnabled()) {
                        startActivity(new Intent(mActivity, BtUnopenActivity.class));
                    } else {
                        startActivity(new Intent(mActivity, BtSearchActivity.class));
                    }
                }
            }
        } else {//绑定了手环
            if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {//未连接 => 发送连接请求
                // With a bound band, a connect request is posted over EventBus when it is not
                // connected, and a sync request when it is in any other status.
                EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Connect()));
            } else {//已连接 => 发送同步请求
                EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Sync()));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreateView, so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 同步数据
     */
    private void syncData() {
        // Issues five asynchronous reads, and each callback overwrites its flag. The sit, raise
        // and sleep replies change their flag only when the returned object is non-null. The ANCS
        // and customized word replies assign their values whatever the status. When not connected,
        // all six flags are reset to off instead.
        if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                BSBandSDKManager.getSDKManager() != null) {
            //久坐
            BSBandSDKManager.getSDKManager().getSitAlarmSetting(new BSGetSitAlarmListener() {
                @Override
                public void onGetSitAlarm(EnumCmdStatus enumCmdStatus, BSSitAlarm bsSitAlarm) {
                    if (bsSitAlarm != null) {
                        isSedentary = bsSitAlarm.isSportAlarmOpen();
                    }
                }
            });
            //抬腕亮屏
            BSBandSDKManager.getSDKManager().getRaiseAwake(new BSGetRaiseAwakeListener() {
                @Override
                public void onGetRaise2AwakeSetting(EnumCmdStatus enumCmdStatus, BSRaiseAwake bsRaiseAwake) {
                    if (bsRaiseAwake != null) {
                        isRaiseHand = bsRaiseAwake.isOpen();
                    }
                }
            });

            //闹钟
            BSBandSDKManager.getSDKManager().getSleepAlarmSetting(new BSGetSleepAlarmListener() {
                @Override
                public void onGetSleepAlarm(EnumCmdStatus enumCmdStatus, BSSleepAlarm bsSleepAlarm) {
                    if (bsSleepAlarm != null) {
                        isClocks = bsSleepAlarm.isSleepAlarmOpen();
                    }
                }
            });

            //来电短信
            BSBandSDKManager.getSDKManager().getAncsSwitchSetting(new BSGetAncsSwitchListener() {
                @Override
                public void onGetAncsSwitch(EnumCmdStatus status, boolean isCallOpen, boolean isSmsOpen) {
                    isCall = isCallOpen;
                    isSms = isSmsOpen;
                }
            });

            //四字箴言
            BSBandSDKManager.getSDKManager().getCustomizedWordEnable(new BSGetCustomizedWordEnableListener() {
                @Override
                public void onGetCustomizedWordEnable(EnumCmdStatus enumCmdStatus, boolean isEnable) {
                    isCustomizedWordEnable = isEnable;
                }
            });
        } else {
            isSedentary = false;
            isCall = false;
            isRaiseHand = false;
            isClocks = false;
            isSms = false;
            isCustomizedWordEnable = false;
            showToast("手环暂未连接，请连接手环");
        }
        // The repaint runs after a fixed 1000 ms, on the assumption that the replies arrive by
        // then. A later reply changes its flag without a repaint until refreshView runs again. A
        // Handler built with no argument uses the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        }, 1000);
        // The spinner stops right away rather than when the reads finish, because the reads report
        // back through callbacks this method does not wait for.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 更新视图
     */
    private void refreshView() {
        // The three round indicators use the theme or grey circle, and the three switches use the
        // open or close image. The view state is a direct function of the six flags and nothing
        // else.
        if (isSedentary)
            mImageSedentary.setBackgroundResource(R.drawable.shape_circle_theme);
        else
            mImageSedentary.setBackgroundResource(R.drawable.shape_circle_grey);

        if (isRaiseHand)
            mImageRaiseHand.setBackgroundResource(R.drawable.shape_circle_theme);
        else
            mImageRaiseHand.setBackgroundResource(R.drawable.shape_circle_grey);

        if (isCall)
            mImageCall.setBackgroundResource(R.drawable.shape_circle_theme);
        else
            mImageCall.setBackgroundResource(R.drawable.shape_circle_grey);

        if (isClocks)
            mSwitchClocks.setBackgroundResource(R.drawable.img_switch_open);
        else
            mSwitchClocks.setBackgroundResource(R.drawable.img_switch_close);

        if (isSms)
            mSwitchSms.setBackgroundResource(R.drawable.img_switch_open);
        else
            mSwitchSms.setBackgroundResource(R.drawable.img_switch_close);

        if (isCustomizedWordEnable)
            mSwitchCustomizedWord.setBackgroundResource(R.drawable.img_switch_open);
        else
            mSwitchCustomizedWord.setBackgroundResource(R.drawable.img_switch_close);
    }

    //================================= 回调部分 ========================================//

    @Override
    public void setSetPresenter(@NotNull ISetContract.Presenter presenter) {
        // This is the only place mPresenter is set; until it runs, every settings sync and
        // signature request is skipped.
        mPresenter = presenter;
    }

    @Override
    public void processCmdSuccess(int cmd, boolean status) {
        // Only a successful unbind acts, and it disconnects the band only if it still reports
        // connected. Other commands, or a failed unbind, change nothing.
        if (cmd == BlueMacSetContract.View.Companion.getCMD_UN_BIND_MAC() && status) {
            if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_CONNECT() &&
                    BSBandSDKManager.getSDKManager() != null)
                BSBandSDKManager.getSDKManager().disconnectDevice();
        }
    }


    @Override
    public void setBlueMacSetPresenter(@NotNull BlueMacSetContract.Presenter presenter) {
        mMacPresenter = presenter;
    }

    @Override
    public @NotNull
    JcBaseActivity providerActivity() {
        return mActivity;
    }

    @Override
    public void showVersionDialog(@NotNull UpdateAppBean updateApp, @NotNull UpdateAppManager updateAppManager) {
        // Both external storage permissions must already be granted before the update dialog
        // appears. Otherwise they are requested with request code 0, and the dialog shows only on
        // a later call once both are granted.
        boolean permissionRead = PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean permissionWrite = PermissionUtil.checkPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionRead && permissionWrite) {
            updateAppManager.showDialogFragment();
        } else {
            ActivityCompat.requestPermissions(mActivity, mPermissions, 0);
        }
    }

    @Override
    public void setVersionCheckPresenter(@NotNull VersionCheckContract.Presenter presenter) {
        mVersionPresenter = presenter;
    }

    @Override
    public void showVersionToast(@NotNull String msg) {
        showToast(msg);
    }

    /**
     * Event 处理
     *
     * @param intent 广播Intent包
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Intent intent) {
        // Runs on the main thread. A null intent or an empty action is ignored, and unmatched
        // actions fall through with no effect.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Disconnect()) ||
                intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect())) {
            refreshHeaderView();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Success())) {
            // After a sync, the switch states are read again so the toggles match what the band
            // now holds.
            endSync();
            syncData();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect_Fail())) {
            endConnect();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Start())) {
            startSync();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connecting())) {
            startConnect();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_update_sign_Success())) {
            if (mPresenter != null)
                mPresenter.getSign();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_bind_phone_Success())) {
            // Rebuilds the nickname label and the info click listener, so the new phone number
            // decides where a tap on the user info leads.
            initPhone();
        }
    }
}

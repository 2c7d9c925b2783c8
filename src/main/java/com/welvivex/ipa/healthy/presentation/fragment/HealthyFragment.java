/*
 * Health home tab: shows day and week step charts, the latest heart rate, the last sleep summary
 * and advertisement banners, and reacts to Bluetooth connect and sync events. onCreateView
 * inflates the root view once, registers the fragment with EventBus and creates the two
 * presenters; setHealthObtainPresenter and setHomeObtainPresenter store the presenters, and every
 * load is skipped while the matching field is null. initView runs only for the first view; it
 * wires the widgets, then requests health data and advertisements. Results arrive through the
 * process methods, and obtainComplete stops the refresh spinner. Intent events whose actions come
 * from BtStatusInit drive the header's connect and sync states and trigger reloads.
 */
package com.welvivex.ipa.healthy.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.livvy.common.util.BluetoothManager;
import cc.livvy.widget.image.ImageViewUtils;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.prinero.data.data.business.AdvertiseApi;
import com.prinero.data.data.health.HealthFourWeekStepApi;
import com.prinero.data.data.health.HealthSleepHistoryApi;
import com.prinero.data.data.health.HealthStepApi;
import com.prinero.data.shared.DeviceSharedPreferences;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.app.presentation.H5ShowActivity;
import com.welvivex.ipa.base.HomeFragment;
import com.welvivex.ipa.base.adapter.MyPagerAdapter;
import com.welvivex.ipa.bluetooth.presentation.BtSearchActivity;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.presentation.BtUnopenActivity;
import com.welvivex.ipa.healthy.contract.HealthObtainContract;
import com.welvivex.ipa.healthy.contract.HomeObtainContract;
import com.welvivex.ipa.healthy.presentation.HeartRateActivity;
import com.welvivex.ipa.healthy.presentation.SleepActivity;
import com.welvivex.ipa.healthy.presenter.HealthObtainPresenter;
import com.welvivex.ipa.healthy.presenter.HomeObtainPresenter;
import com.welvivex.ipa.message.presentation.MessageListActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Function:  健康页，首页之一
 */
public class HealthyFragment extends HomeFragment implements HealthObtainContract.View, HomeObtainContract.View {
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mTextHeartRateTime, mTextHeartRate, mTextGotoSleepTime, mTextGetUpTime, mTextSleepTime;

    private SegmentTabLayout mSegmentTabLayout;
    private ViewPager mViewPager;
    private HealthObtainContract.Presenter mObtainPresenter;
    private HomeObtainContract.Presenter mHomePresenter;
    private StepChartFragment weekStepChartFragment;
    private StepChartFragment monthStepChartFragment;

    private View rootView;

    /**
     * Becomes false once a cached rootView is reused, so onViewCreated skips initView and
     * listeners are not attached a second time.
     */
    private boolean isFirst = true;

    private LinearLayout mBannerLayout;


    /**
     * Created in initView; it holds the delayed reload after a sync and is cleared in onDestroy.
     */
    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens only with the first inflation and lasts until onDestroy, not for
        // the life of each view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_healthy, container, false);
            EventBus.getDefault().register(this);
            // The presenter objects are not kept here; the fragment only uses what the set
            // presenter methods store.
            new HealthObtainPresenter(this);
            new HomeObtainPresenter(this);
        } else {
            isFirst = false;
        }

        //缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // The cached view can still be attached to its previous container, and adding a view that
        // already has a parent throws.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirst) {
            initView(view);
        }
    }

    private void initView(View view) {
        mHandler = new Handler();
        // Falls back to an empty title when the user preferences hold none.
        setTitle(UserSharedPreferences.getString("title", ""));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_common);
        mSegmentTabLayout = (SegmentTabLayout) view.findViewById(R.id.stab_common);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_common);

        mBannerLayout = (LinearLayout) view.findViewById(R.id.mBannerLayout);

        CardView mLayoutHeartRate = (CardView) view.findViewById(R.id.mLayoutHeartRate);
        mTextHeartRateTime = (TextView) view.findViewById(R.id.mTextHeartRateTime);
        mTextHeartRate = (TextView) view.findViewById(R.id.mTextHeartRate);

        mTextGotoSleepTime = (TextView) view.findViewById(R.id.mTextGotoSleepTime);
        mTextGetUpTime = (TextView) view.findViewById(R.id.mTextGetUpTime);
        mTextSleepTime = (TextView) view.findViewById(R.id.mTextSleepTime);

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.theme));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { // 下拉刷新
                // When the SDK reports no connection, data is fetched from the server directly.
                // Otherwise a sync request is posted, and the reload follows from the Sync_Success
                // event. In both paths the spinner is stopped only by obtainComplete.
                if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
                    if (mObtainPresenter != null) {
                        mObtainPresenter.obtainHealthData();
                    }
                } else {
                    EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Sync()));
                }
            }
        });

        // Titles and pages are matched by index: position 0 is newInstance(false), stored as
        // weekStepChartFragment, and position 1 is newInstance(true), stored as
        // monthStepChartFragment.
        String[] titles = new String[]{"日", "周"};

        ArrayList<Fragment> mFragments = new ArrayList<>();

        weekStepChartFragment = StepChartFragment.Companion.newInstance(false);
        monthStepChartFragment = StepChartFragment.Companion.newInstance(true);
        mFragments.add(weekStepChartFragment);
        mFragments.add(monthStepChartFragment);

        mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), titles, mFragments));

        mSegmentTabLayout.setTabData(titles);

        // The tab listener and the page listener below keep the tabs and the pager in step in both
        // directions.
        mSegmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSegmentTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mViewPager.setCurrentItem(0);

        mLayoutHeartRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, HeartRateActivity.class));
            }
        });

        setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//绑定跟同步

                // With no saved device address, Bluetooth support and state are checked only while
                // the SDK is unconnected, and each outcome opens a different screen; in any other
                // state the click does nothing. With a saved address, a connect request is posted
                // when unconnected and a sync request otherwise.
                if (DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {
                    if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
                        if (!BluetoothManager.isBluetoothSupported())
                            showToast("该设备不支持蓝牙设备");
                        else if (!BluetoothManager.isBluetoothEnabled()) {
                            startActivity(new Intent(mActivity, BtUnopenActivity.class));
                        } else {
                            startActivity(new Intent(mActivity, BtSearchActivity.class));
                        }
                    }
                } else {
                    if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
                        EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Connect()));
                    } else {
                        EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Sync()));
                    }
                }

            }
        });

        view.findViewById(R.id.mLayoutSleep).setOnClickListener(new View.OnClickListener() { //查看睡眠详情
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, SleepActivity.class));
            }
        });

        setOnRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, MessageListActivity.class));
            }
        });

        // The first load shows the spinner at once; obtainComplete hides it when the presenter
        // finishes.
        if (mObtainPresenter != null) { //拉取健康数据
            mSwipeRefreshLayout.setRefreshing(true);
            mObtainPresenter.obtainHealthData();
        }

        if (mHomePresenter != null) { //拉取广告
            mHomePresenter.obtainAdvertise();
        }

    }

    @Override
    public void setHealthObtainPresenter(@NonNull HealthObtainContract.Presenter presenter) {
        mObtainPresenter = presenter;
    }

    @Override
    public void processStepWeek(@NonNull HealthStepApi item) {
        // Both chart fragments exist only after initView, so results that arrive before it are
        // dropped.
        if (weekStepChartFragment != null)
            weekStepChartFragment.refreshWeekData(item);
    }

    @Override
    public void processStepFourWeek(@NonNull HealthFourWeekStepApi data) {
        if (monthStepChartFragment != null)
            monthStepChartFragment.refreshFourWeekData(data);
    }

    @Override
    public void processHeartRate(float rate, @NotNull String time) {
        mTextHeartRateTime.setText(time);
        // The cast truncates, so a rate of 72.9 is shown as "72".
        mTextHeartRate.setText(String.valueOf((int) rate));
    }


    @Override
    public void processSleepHistory(@NonNull HealthSleepHistoryApi item) {
        mTextGotoSleepTime.setText(item.getGotoSleepPoint());
        mTextGetUpTime.setText(item.getGetUpPoint());
        // The sleep time is shown in its plain string form followed by the hours suffix.
        String sleepTime = String.valueOf(item.getSleepTime()) + "小时";
        mTextSleepTime.setText(sleepTime);
    }

    @Override
    public void setHomeObtainPresenter(@NotNull HomeObtainContract.Presenter presenter) {
        mHomePresenter = presenter;
    }


    @Override
    public void processAdvertise(@NotNull AdvertiseApi data) {
        // Old banners are cleared first, so repeated loads such as the one after a sync do not
        // stack duplicates; a null list leaves the layout empty.
        mBannerLayout.removeAllViews();

        if (data.getAdvertise() != null) {
            // The loop variable is final so that each click listener opens the URL and title of
            // its own advertisement.
            for (final AdvertiseApi.AdvertiseBean item : data.getAdvertise()) {
                View view = View.inflate(mActivity, R.layout.layout_home_banner, null);
                TextView mTextTitle = (TextView) view.findViewById(R.id.mTextTitle);
                ImageView mImagePic = (ImageView) view.findViewById(R.id.mImagePic);
                mTextTitle.setText(item.getTitle());
                ImageViewUtils.bindImageView(mImagePic, item.getAd_img());
                mImagePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        H5ShowActivity.Companion.showClass(mActivity, item.getAd_url(), item.getTitle());
                    }
                });
                mBannerLayout.addView(view);
            }
        }
    }

    @Override
    public void processAdvertiseFail() {
    }



    @Override
    public void obtainComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed reload so that it cannot run after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(Intent intent) {
        // Events with a null intent or an empty action are ignored, so the equals calls below
        // never see a null action.
        if (intent == null || TextUtils.isEmpty(intent.getAction()))
            return;

        // A connect and a disconnect are handled alike: the header is redrawn and the connecting
        // state ends.
        if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Disconnect()) || intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect())) {
            refreshHeaderView();
            endConnect();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Success())) {
            // Advertisements and health data are reloaded 500 ms after a successful sync, but
            // endSync runs at once, before that reload.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHomePresenter != null) {
                        mHomePresenter.obtainAdvertise();
                    }
                    if (mObtainPresenter != null) {
                        mObtainPresenter.obtainHealthData();
                    }
                }
            }, 500);
            endSync();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect_Fail())) {
            endConnect();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Start())) {
            startSync();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connecting())) {
            startConnect();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Heart_Success())) { //心率同步成功
            if (mObtainPresenter != null) {
                mObtainPresenter.obtainUserHeartRate();
            }

        }
    }
}

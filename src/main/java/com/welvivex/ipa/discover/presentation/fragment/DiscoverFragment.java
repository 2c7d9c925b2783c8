package com.welvivex.ipa.discover.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.livvy.common.util.BluetoothManager;

import com.prinero.data.shared.DeviceSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.base.HomeFragment;
import com.welvivex.ipa.bluetooth.presentation.BtSearchActivity;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;
import com.welvivex.ipa.bluetooth.presentation.BtUnopenActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Discover tab: a header button that drives the Bluetooth connect and sync flow, and a pager with
 * the card-packet and square pages.
 */
public class DiscoverFragment extends HomeFragment {

    private ViewPager mViewPager;
    private View rootView;
    private boolean isFirst = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; EventBus registration is tied to that first
        // inflation and undone in onDestroy.
        if (rootView == null) {
           rootView = inflater.inflate(R.layout.fragment_discover,container,false);
            EventBus.getDefault().register(DiscoverFragment.this);
        }else{
            // A cached view already has its listener and tabs, so initView must not run again.
            isFirst=false;
        }
        //缓存的rootView需要判断是否有父布局，如果有则移除，否则再次添加时会crash
        ViewGroup viewGroup=(ViewGroup)rootView.getParent();
        if (viewGroup!=null){
            viewGroup.removeView(rootView);
        }
        return rootView;
    }
//视图已创建初始化数据
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isFirst){
            initView(view);
        }

    }

    private void initView(View view) {
        setOnLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No saved device: open the enable or search screen, but only when the SDK is
                // unconnected. With a saved device, ask over EventBus for a connect or a sync.
                if (DeviceSharedPreferences.getString("connect_device_address", "").equals("")) {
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
                } else {
                    if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
                        EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Connect()));
                    } else {
                        EventBus.getDefault().post(new Intent(BtStatusInit.Companion.getEventBus_Intent_need_Sync()));
                    }
                }
            }
        });
        // Fragments and titles are paired by index; index 1 is SquareFragment.
        ArrayList<Fragment> mChildFragments = new ArrayList<>();
        ArrayList<String> mChildTitles = new ArrayList<>();

        mChildFragments.add(new CardPacketFragment());
        mChildFragments.add(new SquareFragment());
        mChildTitles.add("卡包");
        mChildTitles.add("广场");
        mViewPager = view.findViewById(R.id.viewPager);

        setTabLayout(mChildFragments,mChildTitles,mViewPager);
    }

    //反注册
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, not onDestroyView, because the cached view outlives view
        // destruction.
        EventBus.getDefault().unregister(DiscoverFragment.this);
    }

    /**
     * Delivered on the main thread because the handlers update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventStatus(Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Disconnect()) || intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect())) {
            refreshHeaderView();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Success())) {
            endSync();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connect_Fail()))
         {
            endConnect();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Sync_Start())) {
            startSync();
        } else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_Connecting())) {
            startConnect();
        }else if (intent.getAction().equals(BtStatusInit.Companion.getEventBus_Intent_click_add_Card())){
            // Switches to the second page, SquareFragment, as added in initView.
            if (mViewPager!=null)
            mViewPager.setCurrentItem(1);
        }
    }

}

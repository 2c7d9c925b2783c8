/*
 * Shows the Bluetooth connection state in a header label and icon, reading the shared status from
 * BtStatusInit each time refreshHeaderView runs. startConnect and startSync set a temporary
 * 'connecting' or 'syncing' label, and endConnect or endSync replace it by reading the status
 * again.
 */
package com.welvivex.ipa.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivex.ipa.R;
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit;

public class HomeFragment extends JcBaseFragment {
    private TextView mTextConnectState;
    private View mLayoutTips;
    private TextView mTextTips;
    private ImageView mImageConnectState;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            mTextConnectState = view.findViewById(R.id.mTextConnectState);
            mLayoutTips = view.findViewById(R.id.mLayoutTips);
            mTextTips = view.findViewById(R.id.mTextTips);
            mImageConnectState = view.findViewById(R.id.mImageConnectState);
            refreshHeaderView();
        } catch (Exception e) {
        }

    }

    public void refreshHeaderView() {
        // The field stays null if the layout lacks the id or binding threw, since onViewCreated
        // swallows any exception; in that case the method does nothing.
        if (mTextConnectState != null) {
            // Only the unconnected status is tested, so any other status value shows connected;
            // isConnecting changes only the label, not the icon.
            if (BtStatusInit.Companion.getConnectSdkStatus() == BtStatusInit.Companion.getCONNECT_STATUS_UN_CONNECT()) {
                mTextConnectState.setText(BtStatusInit.Companion.isConnecting() ? "连接中" : "未连接");
                mImageConnectState.setImageResource(R.drawable.ic_connect_un);
            } else {
                mTextConnectState.setText("已连接");
                mImageConnectState.setImageResource(R.drawable.ic_connect_on);
            }
        }
    }

    public void startConnect() {
        mTextConnectState.setText("连接中");
    }

    public void endConnect() {
        refreshHeaderView();
    }

    public void startSync() {
        mTextConnectState.setText("同步中");
    }

    public void endSync() {
        refreshHeaderView();
    }

}

/*
 * Runs a firmware update through the band SDK and shows its progress in this dialog. onCreate sets
 * the layout and calls init, which binds the views, wires the single button and only then calls
 * updateDeviceFirmware with mDfuCallback. Status callbacks go through refreshUI, which updates the
 * views and records the status in mCurStep. Progress and error callbacks update the views directly
 * and leave mCurStep unchanged. The button is hidden while work is in progress. A click reports
 * onDfuFinish only when the last recorded status is setup-finish, and onOccurError in every other
 * case.
 */
package com.welvivex.ipa.healthy.presentation.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.bsbandlib.listeners.BSDfuListener;
import com.caltevan.bsbandlib.sdk.BSBandSDKManager;
import com.welvivex.ipa.MainActivity;
import com.welvivex.ipa.R;

public class DfuDialog extends AlertDialog {
    /**
     * Guards init so the views are bound and the update is started at most once per dialog
     * instance, even if onCreate runs again.
     */
    private boolean isInited = false;

    private LinearLayout mLayoutProgress;
    private ContentLoadingProgressBar mProgress,mProgressLoading;
    private TextView mTxtInfo;
    private Button mBtn;
    private TextView mTxtProgress;

    private BSBandSDKManager mCore;

    /**
     * Stays null until the first status callback; the click listener treats null the same as an
     * error.
     */
    private BSDfuListener.EnumDfuStatus mCurStep;

    private OnDfuDialogListener mCallback;

    public interface OnDfuDialogListener{
        void onDfuFinish();
        void onOccurError();
    }

    /**
     * These callbacks write to the views, so they rely on init having bound every view before it
     * calls updateDeviceFirmware.
     */
    private BSDfuListener mDfuCallback = new BSDfuListener() {
        @Override
        public void onDfuStatusChanged(EnumDfuStatus enumDfuStatus) {
            refreshUI(enumDfuStatus);
        }

        @Override
        public void onDfuOccurError(EnumDfuErr enumDfuErr, String s) {
            // The error path shows the button but does not touch mCurStep, so the click outcome
            // still depends on the last status that refreshUI recorded.
            mProgress.setVisibility(View.GONE);
            mLayoutProgress.setVisibility(View.GONE);
            mBtn.setText("取消");
            mBtn.setVisibility(View.VISIBLE);
            mTxtInfo.setText(enumDfuErr.toString() + "\n" + s);
        }

        // Swaps the indeterminate spinner for the percentage layout; i goes to both the bar and
        // the label, so 42 becomes "42 %".
        @Override
        public void onDfuSetupProgress(int i) {
            mProgress.setVisibility(View.GONE);
            mLayoutProgress.setVisibility(View.VISIBLE);
            mBtn.setVisibility(View.GONE);
            mTxtInfo.setText("正在安装固件包...");
            mProgressLoading.setProgress(i);
            mTxtProgress.setText(i + " %");
        }

        @Override
        public Class<? extends Activity> getRootActivityClass() {
            return MainActivity.class;
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For example, PREPARING followed by an error leaves mCurStep at PREPARING, so the
            // click calls onOccurError.
            if (mCurStep != null && mCurStep.equals(BSDfuListener.EnumDfuStatus.DFU_STATUS_SETUP_FINISH)){
                if (mCallback != null)
                    mCallback.onDfuFinish();
            }else {
                if (mCallback != null)
                    mCallback.onOccurError();
            }
        }
    };

    /**
     * Every constructor only stores the callback, which may be null because the click listener
     * checks it before each call.
     */
    public DfuDialog(Context context, OnDfuDialogListener callback) {
        super(context);
        mCallback = callback;
    }

    public DfuDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, OnDfuDialogListener callback) {
        super(context, cancelable, cancelListener);
        mCallback = callback;
    }

    public DfuDialog(Context context, int themeResId, OnDfuDialogListener callback) {
        super(context, themeResId);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before init, because findViewById finds nothing until the
        // layout is inflated.
        this.setContentView(R.layout.dialog_dfu);
        this.init();
    }

    private void init(){
        if (!isInited){
            mCore = BSBandSDKManager.getSDKManager();
            mLayoutProgress = (LinearLayout) findViewById(R.id.layout_Dfu_Dialog_Progress);
            mProgress = (ContentLoadingProgressBar) findViewById(R.id.progress_Dfu_Dialog_Progress);
            mProgressLoading = (ContentLoadingProgressBar) findViewById(R.id.progress_Dfu_Dialog_Setup);
            mTxtInfo = (TextView) findViewById(R.id.txt_Dfu_Dialog_Info);
            mTxtProgress = (TextView) findViewById(R.id.txt_Dfu_Dialog_Progress);
            mBtn = (Button) findViewById(R.id.btn_Dfu_Dialog_OK);
            mBtn.setOnClickListener(mClickListener);

            isInited = true;

            // Called last so that any callback the SDK delivers finds every view already bound.
            mCore.updateDeviceFirmware(mDfuCallback);
        }
    }

    /**
     * 刷新界面UI
     */
    private void refreshUI(BSDfuListener.EnumDfuStatus status){
        // A status with no case here leaves the views unchanged but is still recorded in mCurStep
        // below.
        switch (status){
            case DFU_STATUS_PREPARING:
                mProgress.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.GONE);
                mBtn.setVisibility(View.GONE);
                mTxtInfo.setText("准备中...");
                // Resets the bar and its label so a new run starts from 0 %.
                mProgressLoading.setProgress(0);
                mTxtProgress.setText("0 %");
                break;
            case DFU_STATUS_SETUP_START:
                mProgress.setVisibility(View.VISIBLE);
                mLayoutProgress.setVisibility(View.VISIBLE);
                mBtn.setVisibility(View.GONE);
                mTxtInfo.setText("正在开始安装固件...");
                break;
            case DFU_STATUS_SETUP_FINISH:
                mProgress.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.VISIBLE);
                mBtn.setText("确定");
                mBtn.setVisibility(View.VISIBLE);
                mProgressLoading.setProgress(100);
                mTxtProgress.setText("100 %");
                mTxtInfo.setText("安装成功!\n请重新连接手环");
                break;
        }

        // Recorded after the switch, so the click listener sees the status that the screen now
        // shows.
        mCurStep = status;
    }
}

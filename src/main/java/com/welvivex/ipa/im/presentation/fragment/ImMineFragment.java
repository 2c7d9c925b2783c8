/*
 * "Mine" page of the chat section. It shows the cached avatar and nickname from
 * UserSharedPreferences and asks SetPresenter for the signature, which comes back through
 * processSign. It also opens the search screen for adding friends. The do-not-disturb switch
 * toggles RongIM notification quiet hours, and its image follows the stored "im_remind_disturb"
 * flag, which defaults to true and changes only after RongIM reports success. The view is built
 * once and reused, as on the contacts tab.
 */
package com.welvivex.ipa.im.presentation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.livvy.widget.image.ImageViewUtils;

import com.prinero.data.shared.DeviceSharedPreferences;
import com.prinero.data.shared.UserSharedPreferences;
import com.welvivex.ipa.R;
import com.welvivex.ipa.base.HomeFragment;
import com.welvivex.ipa.im.presentation.ImSearchActivity;
import com.welvivex.ipa.user.contract.ISetContract;
import com.welvivex.ipa.user.presenter.SetPresenter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ImMineFragment extends HomeFragment implements ISetContract.View {
    private View rootView;
    /**
     * Becomes false once a cached rootView is reused, so initView runs only for the first view.
     */
    private boolean isFirst = true;

    private ISetContract.Presenter mPresenter;

    private TextView mTextSign;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_im_mine, container, false);
            new SetPresenter(this);
        } else {
            isFirst = false;
        }
        // The cached view may still sit in its old container, so it is detached before being
        // returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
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
        ImageView mImageHeader = (ImageView) view.findViewById(R.id.mImageHeader);
        TextView mTextNickName = (TextView) view.findViewById(R.id.mTextNickName);
        final ImageView mSwitchRemind = (ImageView) view.findViewById(R.id.mSwitchRemind);

        // mTextSign is assigned before the presenter request, so processSign has a view to fill.
        mTextSign = (TextView) view.findViewById(R.id.mTextSign);

        // An empty stored header URL falls back to the bundled drawable.
        String userHeader = UserSharedPreferences.getString("user_header", "");
        if (!userHeader.equals("")) {
            ImageViewUtils.bindCircleImageView(mImageHeader, userHeader);
        } else {
            ImageViewUtils.bindCircleImageView(mImageHeader, R.drawable.img_header_test);
        }
        mTextNickName.setText(UserSharedPreferences.getString("user_nick_name", ""));

        if (mPresenter != null) {
            mPresenter.getSign();
        }

        //添加好友
        View mLayoutAdd = view.findViewById(R.id.mLayoutAdd);
        mLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ImSearchActivity.class));
            }
        });

        // When the flag has never been saved it reads true, and the switch starts in the open
        // state.
        boolean isRemind = DeviceSharedPreferences.getBoolean("im_remind_disturb", true);
        if (isRemind) {
            mSwitchRemind.setBackgroundResource(R.drawable.img_switch_open);
        } else {
            mSwitchRemind.setBackgroundResource(R.drawable.img_switch_close);
        }
        mSwitchRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again on each tap instead of being captured, so every tap acts
                // on the last saved state.
                final boolean isRemind = DeviceSharedPreferences.getBoolean("im_remind_disturb", true);
                if (isRemind) {
                    // Quiet hours start at 00:00:00 and last 1439 minutes, which is 24 × 60 − 1,
                    // so they cover the whole day up to 23:59.
                    RongIM.getInstance().setNotificationQuietHours("00:00:00", 1439, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // The flag is saved only after RongIM reports success; on error the
                            // switch image is put back to open and nothing is stored.
                            DeviceSharedPreferences.saveBoolean("im_remind_disturb", false);
                            mSwitchRemind.setBackgroundResource(R.drawable.img_switch_close);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            mSwitchRemind.setBackgroundResource(R.drawable.img_switch_open);
                        }
                    });
                } else {
                    RongIM.getInstance().removeNotificationQuietHours(new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // Clearing quiet hours stores true again only on success; on error the
                            // image stays closed.
                            DeviceSharedPreferences.saveBoolean("im_remind_disturb", true);
                            mSwitchRemind.setBackgroundResource(R.drawable.img_switch_open);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            mSwitchRemind.setBackgroundResource(R.drawable.img_switch_close);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setSetPresenter(@NonNull ISetContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void processSign(@NonNull String sign) {
        // An empty signature shows the placeholder string instead of blank text.
        if (sign.isEmpty()) {
            mTextSign.setText(getString(R.string.sign_empty));
        } else {
            mTextSign.setText(sign);
        }
    }
}

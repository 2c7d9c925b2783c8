package com.welvivex.ipa.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welvivex.ipa.R;
import com.welvivex.ipa.base.JcBaseActivity;
import com.welvivex.ipa.im.SealUserInfoManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * IM 登录页: connects to the IM service with the token typed in. On success the token is cached
 * (prefs "config"/"loginToken", read by IMSplashActivity and JcApplication), the user-info store
 * opens and the page closes, like the splash does, onto the screen beneath.
 */
public class IMLoginActivity extends JcBaseActivity {

    private EditText mEditToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_login);
        setTitle(getString(R.string.title_im_login));
        mEditToken = (EditText) findViewById(R.id.mEditToken);
        findViewById(R.id.mTextLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(mEditToken.getText().toString().trim());
            }
        });
    }

    private void login(final String token) {
        if (TextUtils.isEmpty(token)) {
            showToast(getString(R.string.im_login_token_hint));
            return;
        }
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                showToast(getString(R.string.im_login_token_incorrect));
            }

            @Override
            public void onSuccess(String userId) {
                getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("loginToken", token).apply();
                SealUserInfoManager.getInstance().openDB();
                finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                showToast(getString(R.string.im_login_fail));
            }
        });
    }
}

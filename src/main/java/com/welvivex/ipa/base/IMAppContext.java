package com.welvivex.ipa.base;

import android.content.Context;
import android.util.Log;

import com.welvivex.ipa.im.SealUserInfoManager;

import io.rong.imlib.RongIMClient;

/**
 * App-wide IM hub, set up once by JcApplication.
 */
public class IMAppContext {

    private static final String TAG = "IMAppContext";

    private static IMAppContext mInstance;

    private final Context mContext;

    private IMAppContext(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (mInstance == null) {
            mInstance = new IMAppContext(context.getApplicationContext());
        }
    }

    public static IMAppContext getInstance() {
        return mInstance;
    }

    /**
     * Connecting with the cached token: on success the user-info store opens; a token the service
     * refuses is dropped from the cache, so the next start goes to the login page.
     */
    public RongIMClient.ConnectCallback getConnectCallback() {
        return new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "connect--->token incorrect");
                mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("loginToken").apply();
            }

            @Override
            public void onSuccess(String userId) {
                Log.d(TAG, "connect--->" + userId);
                SealUserInfoManager.getInstance().openDB();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "connect--->" + errorCode);
            }
        };
    }
}

/*
 * Reads the cached login token from the private "config" preferences and picks a route after a
 * fixed 800 ms delay. With a token it starts a RongIM connection using the app context's shared
 * connect callback, then only closes itself. Without a token it opens the login screen and closes.
 * Both routes are posted to the same Handler, so they run on the main thread.
 */
package com.welvivex.ipa.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.welvivex.ipa.R;
import com.welvivex.ipa.base.IMAppContext;

import io.rong.imkit.RongIM;

/**
 * 过渡页,根据本地缓存的token进行相应的页面跳转
 */
public class IMSplashActivity extends Activity {
    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and posted runnables can touch the activity.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or Android throws at this
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_im_splash);

        // 获取本地缓存的token
        final SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        // A missing key yields "", and TextUtils.isEmpty treats that the same as null, which sends
        // the user to login.
        String cacheToken = sp.getString("loginToken", "");

        // 如果token不为空，直接去连接融云
        if (!TextUtils.isEmpty(cacheToken)) {
            // 去连接融云
            RongIM.connect(cacheToken, IMAppContext.getInstance().getConnectCallback());
            // The connect call returns at once; the splash closes after 800 ms whether or not the
            // connection has finished, and the outcome only reaches the shared callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, 800);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToLogin();
                }
            }, 800);
        }
    }

    /**
     * 关闭过渡页
     */
    private void goToMain() {
        // No activity is started here, so the user lands on whatever activity is below this one in
        // the task.
        finish();
    }

    /**
     * 跳到登录页面
     */
    private void goToLogin() {
        startActivity(new Intent(this, IMLoginActivity.class));
        finish();
    }

    /**
     * 判断网络是否存在
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}

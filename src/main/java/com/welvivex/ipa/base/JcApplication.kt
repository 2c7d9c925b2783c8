/*
 * Application class that configures, in order, the global repository, the WeChat API, the RongIM
 * messaging stack and the band SDK each time a process starts. IM setup runs only when the current
 * process name equals the package name, so a secondary process that also runs onCreate skips it.
 * getCurProcessName finds that name by matching this process's pid among the running processes,
 * and both initIM and openSealDBIfHasCachedToken depend on it. mWxApi is a companion property, so
 * code anywhere in the process can reach the registered API after onCreate has run.
 */
package com.welvivex.ipa.base

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.support.multidex.MultiDex
import android.text.TextUtils

import cc.livvy.common.base.BaseApplication

import com.caltevan.bsbandlib.sdk.BSBandSDKManager
import com.prinero.data.repository.AppCompatRepository
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.im.SealUserInfoManager
import com.welvivex.ipa.im.message.TestMessage
import com.welvivex.ipa.im.message.provider.ContactNotificationMessageProvider
import com.welvivex.ipa.im.message.provider.TestMessageProvider

import io.rong.imkit.RongIM
import io.rong.imkit.widget.provider.RealTimeLocationMessageProvider
import io.rong.push.RongPushClient

/**
 * APP的application子类
 */
class JcApplication : BaseApplication() {

    companion object {
        /**
         * Assigned in registToWX during onCreate and null before then.
         */
        var mWxApi: IWXAPI? = null
    }

    override fun onCreate() {
        super.onCreate()
        // 全局配置 与用户无关的信息 比如 网络域名，数据缓存版本
        AppCompatRepository.init(context)
        registToWX()
        initIM()
        initBandSDK()
    }

    /**
     * 手环SDK初始化: the licence key file is the asset "bsband.key". Without it initSDK returns
     * false and the band features stay off.
     */
    private fun initBandSDK() {
        // An IOException from opening the asset gives a null key, which is still passed to initSDK
        // instead of ending onCreate with an exception.
        val key = try { assets.open("bsband.key") } catch (e: java.io.IOException) { null }
        // Stores the SDK's boolean result in the shared BtStatusInit flag, where other code can
        // read it.
        BtStatusInit.isInitCoreSucceed = BSBandSDKManager.initSDK(this, key)
    }

    override fun attachBaseContext(base: Context) {
        // MultiDex is installed on the base context before super.attachBaseContext, so classes in
        // secondary dex files can be loaded once the application starts.
        MultiDex.install(base)
        super.attachBaseContext(base)
    }

    private fun registToWX() {
        // The false argument turns off signature checking, and the same app id is then registered
        // with the new API.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        mWxApi?.registerApp("YOUR_WX_APP_ID")
    }

    private fun initIM() {
        // ## IMKit SDK调用第一步 初始化
        val packageName = applicationInfo.packageName
        //如果APP启用了远程的service，此application:onCreate会被调用2次
        //为了防止IM SDK被初始化2次，加此判断会保证SDK被初始化1次
        //默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process name就立即返回
        val curProcessName = getCurProcessName(applicationContext)
        // getCurProcessName can return null, and then this comparison fails and none of the IM
        // setup runs.
        if (packageName == curProcessName) {
            RongPushClient.registerHWPush(this)
            RongPushClient.registerMiPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
            RongIM.setServerInfo("nav.cn.ronghub.com", "up.qbox.me")
            RongIM.init(this)
            IMAppContext.init(this)

            // An exception thrown while registering templates or message types is only printed, so
            // the cached-token check below still runs.
            try {
                RongIM.registerMessageTemplate(ContactNotificationMessageProvider())
                RongIM.registerMessageTemplate(RealTimeLocationMessageProvider())

                RongIM.registerMessageType(TestMessage::class.java)
                RongIM.registerMessageTemplate(TestMessageProvider())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            openSealDBIfHasCachedToken()
        }
    }

    private fun openSealDBIfHasCachedToken() {
        val sp = getSharedPreferences("config", Context.MODE_PRIVATE)
        // A missing loginToken and a stored empty one both fail the isEmpty check, so the database
        // opens only when a non-empty token is cached.
        val cachedToken = sp.getString("loginToken", "")
        if (!TextUtils.isEmpty(cachedToken)) {
            // Repeats the process-name check from initIM, using this context instead of
            // applicationContext.
            val current = getCurProcessName(this)
            val mainProcessName = packageName
            if (mainProcessName == current) {
                SealUserInfoManager.getInstance().openDB()
            }
        }
    }

    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param context
     * @return 返回进程的名字
     */
    fun getCurProcessName(context: Context): String? {
        // Returns the name of the first running-process entry whose pid equals this process's pid,
        // or null when none matches.
        val pid = Process.myPid()
        val activityManager = context
                .getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in activityManager
                .runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return null
    }
}

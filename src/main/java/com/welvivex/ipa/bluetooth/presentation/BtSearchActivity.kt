/*
 * Screen that runs a Bluetooth search and, after a connection, stores the band's MAC through a
 * second presenter. The presenters arrive through setSdkPresenter and setBlueMacSetPresenter. The
 * SDK presenter drives onStartScan, verificationCode and onConnectSucceed. A connection then leads
 * either to bindMac and processCmdSuccess, or straight to closing. When opened with isSplash true,
 * a finished flow launches MainActivity first. A receiver for adapter state closes the screen and
 * opens BtUnopenActivity once Bluetooth turns off.
 */
package com.welvivex.ipa.bluetooth.presentation

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import cc.livvy.common.util.PermissionUtil
import cc.livvy.widget.loadingdialog.UIHelper
import com.prinero.data.shared.DeviceSharedPreferences
import com.welvivex.ipa.MainActivity
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseParamActivity
import com.welvivex.ipa.bluetooth.contract.BlueMacSetContract
import com.welvivex.ipa.bluetooth.contract.BtSdkContract
import com.welvivex.ipa.bluetooth.presenter.BlueMacSetPresenter
import com.welvivex.ipa.bluetooth.presenter.BtSdkPresenter
import kotlinx.android.synthetic.main.activity_bt_search.*

class BtSearchActivity : JcBaseParamActivity(), BtSdkContract.View, BlueMacSetContract.View {
    private var mSdkPresenter: BtSdkContract.Presenter? = null
    private var mMacPresenter: BlueMacSetContract.Presenter? = null
    // Read from the "isSplash" extra in onInitParams. When true, MainActivity is started before
    // this screen finishes.
    private var isSplash: Boolean = false
    // onResume runs on every return to the screen, so this flag limits the permission request to
    // once per activity instance.
    private var hasRequestPermissions = false
    private val mPermissions = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    )

    // A missing EXTRA_STATE reads as 0. Only STATE_OFF acts: the screen closes and hands over to
    // BtUnopenActivity.
    private val mStatusReceive = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    when (blueState) {
                        BluetoothAdapter.STATE_OFF -> {
                            finish()
                            startActivity(Intent(this@BtSearchActivity, BtUnopenActivity::class.java))
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Puts the flag under the same "isSplash" key that onInitParams reads back.
         */
        fun showClass(paramsActivity: Activity, isSplash: Boolean) {
            val intent = Intent(paramsActivity, BtSearchActivity::class.java)
            intent.putExtra("isSplash", isSplash)
            paramsActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_search)
        // Until the setter callbacks assign the presenter fields, every ?. call on them below does
        // nothing.
        BtSdkPresenter(this)
        BlueMacSetPresenter(this)
        initView()

        //注册广播
        val statusFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Registered here and unregistered in onDestroy. unregisterReceiver throws if the receiver
        // was never registered, so these two calls must stay paired.
        registerReceiver(mStatusReceive, statusFilter)
    }


    override fun onInitParams(bundle: Bundle) {
        isSplash = bundle.getBoolean("isSplash", false)
    }

    private fun initView() {
        mTextCancel.setOnClickListener { finish() }
        // The wave takes 5000 ms, is drawn as a stroke, and starts at a radius of 40 dp converted
        // to pixels.
        mWaveView.setDuration(5000)
        mWaveView.setStyle(Paint.Style.STROKE)
        mWaveView.setInitialRadius(UIHelper.dip2px(this, 40F))
        mWaveView.setColor(ContextCompat.getColor(this, R.color.theme))
        mWaveView.setInterpolator(LinearOutSlowInInterpolator())
        mWaveView.start()
    }

    override fun onResume() {
        super.onResume()
        if (!hasRequestPermissions) {
            PermissionUtil.requestPermissions(this, PermissionUtil.makePermission(this, mPermissions), 10000)
            hasRequestPermissions = true
        }
        // Scanning restarts on every resume and is stopped in each onStop.
        mSdkPresenter?.start()
    }

    override fun onStop() {
        super.onStop()
        mSdkPresenter?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mStatusReceive)
        mSdkPresenter?.destory()
    }

    override fun setSdkPresenter(presenter: BtSdkContract.Presenter) {
        mSdkPresenter = presenter
    }

    // If no "connect_device_address" is stored, the new MAC goes to bindMac and the result returns
    // in processCmdSuccess. Otherwise a device is already stored and the screen closes at once.
    override fun onConnectSucceed(mac: String) {
        var bindMac = DeviceSharedPreferences.getString("connect_device_address", "")
        if (bindMac == "") {
            mMacPresenter?.bindMac(mac)
        } else {
            if (isSplash) {
                startActivity(Intent(this, MainActivity::class.java))
            }
            finish()
        }
    }

    // Shows the code in place of the search state and hides the bottom tips. onStartScan reverses
    // all three changes.
    override fun verificationCode(code: String) {

        mTextCode.visibility = View.VISIBLE
        mTextCode.text = code
        mTextTips.text = "请点击手环上的缘环确认数字一致"
        mTextTipsBottom.visibility = View.INVISIBLE
    }

    override fun onStartScan() {
        mTextCode.visibility = View.INVISIBLE
        mTextTips.text = "正在搜索"
        mTextTipsBottom.visibility = View.VISIBLE
    }

    // Always returns true for the SDK presenter to read.
    override fun isAuto(): Boolean {
        return true
    }

    override fun setBlueMacSetPresenter(presenter: BlueMacSetContract.Presenter) {
        mMacPresenter = presenter
    }

    // Only CMD_BIND_MAC results are handled here. A failed bind drops the SDK connection and keeps
    // this screen open.
    override fun processCmdSuccess(cmd: Int, success: Boolean) {
        if (cmd == BlueMacSetContract.View.CMD_BIND_MAC) {
            if (success) {
                if (isSplash) {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                finish()
            } else {
                mSdkPresenter?.disconnect()
            }
        }

    }
}

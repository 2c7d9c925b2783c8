/*
 * Screen shown while Bluetooth is off, where the user can cancel or ask BluetoothManager to turn
 * the adapter on. A receiver for adapter state changes reacts to STATE_TURNING_ON by opening
 * BtSearchActivity with isSplash true and closing itself. Together with BtSearchActivity's
 * STATE_OFF handling, the two screens hand off in both directions.
 */
package com.welvivex.ipa.bluetooth.presentation

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import cc.livvy.common.util.BluetoothManager
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import kotlinx.android.synthetic.main.activity_bt_unopen.*

class BtUnopenActivity : JcBaseActivity() {

    private val mStatusReceive = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    when (blueState) {
                        // This acts as soon as the adapter starts turning on, without waiting for
                        // STATE_ON. The other states are ignored.
                        BluetoothAdapter.STATE_TURNING_ON -> {
                            BtSearchActivity.showClass(this@BtUnopenActivity, true)
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bt_unopen)
        initView()
        // Registered here and removed in onDestroy. The receiver reacts whether the open button or
        // some other action enabled Bluetooth.
        val statusFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mStatusReceive, statusFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mStatusReceive)
    }

    private fun initView() {
        mTextCancel.setOnClickListener { finish() }
        mTextOpen.setOnClickListener { BluetoothManager.turnOnBluetooth() }
    }
}

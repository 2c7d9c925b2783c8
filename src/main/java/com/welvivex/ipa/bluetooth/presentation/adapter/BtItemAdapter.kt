/*
 * Binds each scanned Bluetooth device's name and MAC address into an item_bt_equip row and sends
 * taps on the row's parent layout to the listener.
 */
package com.welvivex.ipa.bluetooth.presentation.adapter

import android.view.View
import cc.livvy.widget.recyclerview.BaseQuickAdapter
import cc.livvy.widget.recyclerview.BaseViewHolder
import com.caltevan.bsbandlib.utils.BSBluetoothDevice
import com.welvivex.ipa.R

class BtItemAdapter(val listener: onItemClickListener) :
        BaseQuickAdapter<BSBluetoothDevice, BaseViewHolder>(R.layout.item_bt_equip) {

    override fun convert(helper: BaseViewHolder, item: BSBluetoothDevice) {
        // A missing name or address is shown as the literal text null rather than left blank.
        helper.setText(R.id.mTextName, item.getmName() ?: "null")
        helper.setText(R.id.mTextMac, item.getmAddress() ?: "null")
        helper.getView<View>(R.id.mLayoutParent).setOnClickListener {
            listener.onItemClick(item)
        }
    }

    interface onItemClickListener {
        fun onItemClick(device: BSBluetoothDevice)
    }
}

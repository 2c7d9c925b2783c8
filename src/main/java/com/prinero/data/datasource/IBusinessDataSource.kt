/*
 * Declares business-content operations that deliver advertisement and packet data asynchronously
 * through an AppCallback typed with each response model.
 */
package com.prinero.data.datasource

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.business.AdvertiseApi
import com.prinero.data.data.business.PacketApi

interface IBusinessDataSource {
    fun getAdvertise(callback: AppCallback<AdvertiseApi>)
    fun getPacket(callback: AppCallback<PacketApi>)
    fun getPacketMore(type:Int, callback: AppCallback<PacketApi>)
}

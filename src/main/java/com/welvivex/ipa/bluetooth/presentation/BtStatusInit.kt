package com.welvivex.ipa.bluetooth.presentation

class BtStatusInit {
    companion object {
        /**
         * Action strings used as event names. The com.caltevan.bsbandsdk ones share the band SDK's
         * prefix, and the com.welvivex.ipa ones are the app's own.
         */
        val eventBus_Intent_Disconnect = "com.caltevan.bsbandsdk.action.DISCONNECTED"
        val eventBus_Intent_Connect = "com.caltevan.bsbandsdk.action.CONNECTED"
        val eventBus_Intent_Request_Connect = "com.caltevan.bsbandsdk.action.REQUEST.CONNECTED"
        val eventBus_Intent_Sync_Start = "com.caltevan.bsbandsdk.action.SYNC_START"
        val eventBus_Intent_Sync_Success = "com.caltevan.bsbandsdk.action.SYNC_SUCCESS"

        // 自定义 同步心率完成
        val eventBus_Intent_Sync_Heart_Success = "com.welvivex.ipa.sync_heart"
        // 正在连接
        val eventBus_Intent_Connecting = "com.caltevan.bsbandsdk.action.CONNECTING"
        // 连接失败
        val eventBus_Intent_Connect_Fail = "com.caltevan.bsbandsdk.action.CONNECT_FAIL"
        // app 事件
        // 点击添加名片,
        val eventBus_Intent_click_add_Card = "com.welvivex.ipa.add.card"
        // 修改签名成功
        val eventBus_Intent_update_sign_Success = "com.welvivex.ipa.update.sign"
        // 绑定手机成功
        val eventBus_Intent_bind_phone_Success = "com.welvivex.ipa.bind_phone"
        // 需要连接手环
        val eventBus_Intent_need_Connect = "com.welvivex.ipa.need.connect"
        // 需要同步手环
        val eventBus_Intent_need_Sync = "com.welvivex.ipa.need.sync"
        // 删除关系链成功
        val eventBus_Intent_Im_Delete = "com.welvivex.ipa.im.delete"
        // 添加关系链成功
        val eventBus_Intent_Im_Add = "com.welvivex.ipa.im.add"
        // 修改关系链备注成功
        val eventBus_Intent_Im_Remark = "com.welvivex.ipa.im.remark"


        // 连接sdk的状态
        val CONNECT_STATUS_UN_CONNECT = 0
        val CONNECT_STATUS_CONNECT = 1
        /**
         * Holds CONNECT_STATUS_UN_CONNECT or CONNECT_STATUS_CONNECT and starts unconnected. This
         * and the vars below live in the companion object, so they are shared by the whole
         * process.
         */
        var connectSdkStatus: Int = CONNECT_STATUS_UN_CONNECT
        // 是否正在连接
        @get:JvmName("isConnecting") var connecting = false
        // sdk 初始化
        var isInitCoreSucceed = false
    }

}

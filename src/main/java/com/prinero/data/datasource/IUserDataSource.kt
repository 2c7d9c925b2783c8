/*
 * Declares user-account operations for signature, WeChat login and phone binding, each answering
 * through an AppCallback typed with its response model. Phone binding and phone editing both
 * report with HealthSyncApi. The phone-edit code request uses SmsCodeApi, while getMessageCode
 * uses MessageCodeApi.
 */
package com.prinero.data.datasource

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.set.UpdateSetApi
import com.prinero.data.data.user.MessageCodeApi
import com.prinero.data.data.user.SignApi
import com.prinero.data.data.user.SmsCodeApi
import com.prinero.data.data.user.WeChatLoginApi
import com.prinero.data.data.user.WeChatUserInfoApi

/**
 * loginWeChat takes nothing but its callback, while getWeChatUserInfo needs a code string.
 */
interface IUserDataSource {
    //获取签名
    fun getSign(callback: AppCallback<SignApi>)

    //修改签名
    fun UpdateSign(signature: String, callback: AppCallback<UpdateSetApi>)

    //获取微信信息
    fun getWeChatUserInfo(code: String, callback: AppCallback<WeChatUserInfoApi>)

    //微信登录
    fun loginWeChat(callback: AppCallback<WeChatLoginApi>)

    //获取手机验证码
    fun getMessageCode(phone:String,type:Int,callback: AppCallback<MessageCodeApi>)

    //手机绑定
    fun bindPhone(phone:String,code:String,callback: AppCallback<HealthSyncApi>)

    //修改手机号验证码
    fun getEditMessageCode(phone:String,callback: AppCallback<SmsCodeApi>)
    //修改手机号码
    fun editPhone(oldPhone: String,newPhone:String,code:String,callback: AppCallback<HealthSyncApi>)
}

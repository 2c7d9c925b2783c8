/*
 * Contract for screens that show or hide a loading indicator and toasts.
 */
package com.welvivex.ipa.base

interface BaseView {

    /**
     * 解决每个页面数据加载时候释放调用接口"持续加载中"
     */
    fun showLoadingView()

    /**
     * 隐藏loading框
     */
    fun dismissLoadingView()

    fun showToast(msg: String)

}

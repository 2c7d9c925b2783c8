/*
 * Saves a remark for a friend. It shows a loading view and calls the data source. On success it
 * dismisses the loading view, passes the remark back to the view and posts a remark Intent on the
 * default EventBus so other screens can reload.
 */
package com.welvivex.ipa.im.presenter

import android.content.Intent
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.SyncLangLonApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.im.contract.IImSetRemarkContract
import org.greenrobot.eventbus.EventBus

/**
 * 设置好友备注
 */

class IImSetRemarkPresenter(private val mView: IImSetRemarkContract.View) : IImSetRemarkContract.Presenter {

    private val dataSource: IImDataSource = ImDataSource()

    init {
        mView.setSetRemarkPresenter(this)
    }

    override fun setRemark(friendId: String, remark: String) {
        mView.showLoadingView()
        dataSource.setRemark(friendId, remark, object : AppCallback<SyncLangLonApi> {
            override fun onSuccess(data: SyncLangLonApi) {
                mView.dismissLoadingView()
                // The view gets the remark the caller passed in, not a value read from the
                // response.
                mView.processSetRemarkSuccess(remark)
                EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Im_Remark))
            }

            // On failure the server text is toasted and no event is posted, so listeners keep the
            // old remark.
            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.dismissLoadingView()
            }
        })
    }
}

package com.welvivex.ipa.message.presenter

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.NoticeApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.message.contract.CardMessageContract

class CardMessagePresenter(private val mView: CardMessageContract.View) : CardMessageContract.Presenter {

    private val dataSource: IImDataSource = ImDataSource()

    init {
        mView.setCardMessagePresenter(this)
    }

    override fun getNotice() {
        dataSource.getNotice(object : AppCallback<NoticeApi> {
            override fun onSuccess(data: NoticeApi) {
                mView.processNoticeSuccess(data)
            }

            override fun onFailure(data: String) {
                mView.showToast(data)
                mView.processNoticeFail()
            }
        })
    }
}

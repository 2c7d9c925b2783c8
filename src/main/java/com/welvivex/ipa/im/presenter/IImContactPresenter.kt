/*
 * Loads the contact list. Before handing it to the view, it pushes each contact's id, display name
 * and avatar into RongIM's user info cache so chat screens can show them. Failure goes to
 * processContactFail with no message shown.
 */
package com.welvivex.ipa.im.presenter

import android.net.Uri
import com.prinero.data.callback.AppCallback
import com.prinero.data.data.im.ContactApi
import com.prinero.data.datasource.IImDataSource
import com.prinero.data.datasource.imp.ImDataSource
import com.welvivex.ipa.im.contract.IImContactContract
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

/**
 * 联系人列表
 */

class IImContactPresenter(private val mView: IImContactContract.View) : IImContactContract.Presenter {

    private val dataSource: IImDataSource = ImDataSource()

    init {
        mView.setImContactPresenter(this)
    }

    override fun getContactList() {
        dataSource.getContact(object : AppCallback<ContactApi> {
            override fun onSuccess(data: ContactApi) {
                // A null list skips the cache refresh, but the view still receives the data.
                data.list?.let {
                    // The display name prefers the remark, and an empty remark falls back to the
                    // nickname: a remark of "" with nickname "abc" is cached as "abc".
                    it.forEach { item ->
                        RongIM.getInstance().refreshUserInfoCache(
                            UserInfo(
                                item.user_id.toString(),
                                if (item.remark.isEmpty()) item.nickname.toString() else item.remark,
                                Uri.parse(item.avatar.toString())
                            )
                        )
                    }
                }
                mView.processContactComplete(data)
            }

            override fun onFailure(data: String) {
                mView.processContactFail()
            }
        })
    }
}

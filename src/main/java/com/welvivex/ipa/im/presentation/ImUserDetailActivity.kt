/*
 * Shows one contact's profile and the actions on it. The contact arrives as a serializable extra,
 * and the header and name are drawn from it at once. The presenter's detail result then replaces
 * the name and fills in the signature. From here the user can open a private chat, go to the
 * remark editor, or delete the friend after confirming a dialog. The activity also listens on the
 * default EventBus for Intents: a delete action closes it and a remark action reloads the detail,
 * so it stays registered only between onCreate and onDestroy.
 */
package com.welvivex.ipa.im.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cc.livvy.widget.image.ImageViewUtils
import cc.livvy.widget.dialog.DialogCallBack
import cc.livvy.widget.dialog.JcDialogPlus

import com.prinero.data.data.im.UserDetailApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseParamActivity
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.im.bean.Contact
import com.welvivex.ipa.im.contract.IImUserDetailContract
import com.welvivex.ipa.im.presenter.IImUserDetailPresenter

import io.rong.imkit.RongIM

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImUserDetailActivity : JcBaseParamActivity(), IImUserDetailContract.View {

    internal var contact: Contact? = null

    companion object {
        fun showClass(paramsActivity: Activity, contact: Contact) {
            val intent = Intent(paramsActivity, ImUserDetailActivity::class.java)
            intent.putExtra("contact", contact)
            paramsActivity.startActivity(intent)
        }
    }

    internal var mPresenter: IImUserDetailContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_user_detail)
        // Registered here and unregistered in onDestroy; without that pairing, the bus would keep
        // holding and delivering events to a destroyed activity.
        EventBus.getDefault().register(this)
        setTitle(getString(R.string.title_user_detail))
        IImUserDetailPresenter(this)
        initView()
    }

    override fun onInitParams(bundle: Bundle) {
        contact = bundle.getSerializable("contact") as Contact
    }

    private fun initView() {
        // With no contact, the screen keeps its layout defaults: no listeners are attached and no
        // detail is requested.
        if (contact != null) {
            ImageViewUtils.bindCircleImageView(findViewById<ImageView>(R.id.mImageHeader), contact?.url)
            // Shows the remark when it is non-empty, otherwise the name; the chat title below
            // makes the same choice.
            findViewById<TextView>(R.id.mTextNickName).text = if (contact?.remark.isNullOrEmpty()) contact?.name else contact?.remark
            findViewById<TextView>(R.id.mTextChat).setOnClickListener {
                RongIM.getInstance().startPrivateChat(this,
                    contact?.id.toString(),
                    if (contact?.remark.isNullOrEmpty()) contact?.name else contact?.remark)
            }
            findViewById<TextView>(R.id.mLayoutRemark).setOnClickListener {
                ImSetRemarkActivity.showClass(this, contact!!)
            }
            mPresenter?.getUserDetail(contact?.id.toString())
            findViewById<TextView>(R.id.mTextDelete).setOnClickListener {
                val dialog = JcDialogPlus()
                dialog.showDialog(this, getString(R.string.dialog_delete_friend_title),
                    getString(R.string.dialog_delete_friend_tip),
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    object : DialogCallBack {
                        override fun onClick(what: Int) {
                            // Only the confirming button deletes; any other choice does nothing
                            // here.
                            if (what == JcDialogPlus.YES) {
                                mPresenter?.deleteFriend(contact!!.id.toString())
                            }
                        }
                    })
            }
        }
    }

    override fun setUserDetailPresenter(presenter: IImUserDetailContract.Presenter) {
        mPresenter = presenter
    }

    override fun processUserDetailSuccess(data: UserDetailApi) {
        // An empty signature is replaced by a placeholder string.
        findViewById<TextView>(R.id.mTextSign).text = if (data.detail.sign == "") getString(R.string.sign_empty) else data.detail.sign
        // An empty server remark shows the contact's name.
        if (data.detail.remark != "") {
            findViewById<TextView>(R.id.mTextNickName).text = data.detail.remark
        } else {
            findViewById<TextView>(R.id.mTextNickName).text = contact?.name
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventStatus(intent: Intent) {
        // A delete event closes the screen, and a remark event refetches the detail so
        // processUserDetailSuccess redraws the name.
        if (intent.action == BtStatusInit.eventBus_Intent_Im_Delete) {
            finish()
        } else if (intent.action == BtStatusInit.eventBus_Intent_Im_Remark) {
            mPresenter?.getUserDetail(contact?.id.toString())
        }
    }

}

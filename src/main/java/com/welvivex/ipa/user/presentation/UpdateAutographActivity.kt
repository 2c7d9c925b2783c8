package com.welvivex.ipa.user.presentation

import android.content.Intent
import android.os.Bundle
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.user.contract.UpdateSignContract
import com.welvivex.ipa.user.presenter.UpdateSignPresenter
import kotlinx.android.synthetic.main.activity_update_autograph.*
import org.greenrobot.eventbus.EventBus

/**
 * Edits the user's signature. Confirm sends the text unchanged to UpdateSignPresenter. On success
 * the screen closes and posts an Intent on the default EventBus, so other components can react to
 * the new signature.
 */
class UpdateAutographActivity : JcBaseActivity(), UpdateSignContract.View {

    private var mPresenter: UpdateSignContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_autograph)

        UpdateSignPresenter(this)
        setTitle(getString(R.string.title_update_autograph))
        mTextConfirm.setOnClickListener { mPresenter?.updateSign(mEditSign.text.toString()) }
    }

    override fun setSetPresenter(presenter: UpdateSignContract.Presenter) {
        mPresenter = presenter
    }

    override fun processUpdateSignSuccess() {
        finish()
        // finish() only schedules the close, so this post still runs. The Intent carries the
        // BtStatusInit update-sign action for subscribers of Intent events on the default bus.
        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_update_sign_Success))
    }
}

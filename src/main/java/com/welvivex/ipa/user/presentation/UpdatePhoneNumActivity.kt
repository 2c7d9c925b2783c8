/*
 * Lets the user change the account phone number: the new number gets a message code through the
 * presenter, and confirming sends the old number, the new number and the code together. The
 * presenter reaches this view only through setEditPhonePresenter, and every call to it is skipped
 * while mPresenter is null. SECOND and mRunnable form a 60-second countdown on the get-code
 * button, run by mHandler on the main thread, and it blocks another code request until it resets.
 * A successful change shows a toast and closes the screen.
 */
package com.welvivex.ipa.user.presentation

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat

import com.prinero.data.shared.UserSharedPreferences
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.user.contract.EditPhoneContract
import com.welvivex.ipa.user.presenter.EditPhonePresenter

import kotlinx.android.synthetic.main.activity_update_phone_num.*

class UpdatePhoneNumActivity: JcBaseActivity(), EditPhoneContract.View {

    private var mPresenter: EditPhoneContract.Presenter? = null

    // The value 60 means idle and is the only value at which a new code request is allowed; the
    // runnable counts it down and sets it back to 60.
    private var SECOND = 60

    private var mHandler: Handler? = null

    // Counts down once per second on the "get code" button, then resets it
    private val mRunnable = object : Runnable {
        override fun run() {
            // Starting from 60, the button reads 60秒, 59秒 … 1秒 over sixty ticks; the next tick
            // finds 0 and restores the label and the theme background.
            if (SECOND > 0) {
                mTextGetCode.text = "${SECOND}秒"
                mTextGetCode.setBackgroundResource(R.drawable.shape_corner_3_solid_grey)
                SECOND --

                mHandler?.postDelayed(this, 1000)
            }else {
                SECOND = 60
                mTextGetCode.text = "验证码"
                mTextGetCode.setBackgroundResource(R.drawable.shape_corner_3_solid_theme)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_phone_num)

        setToolbarColor(ContextCompat.getColor(this, R.color.theme))
        setTitle(getString(R.string.title_update_phone_num))
        startFullStyleModel(true)

        // The presenter is built with this view; its reference is kept only once it is passed to
        // setEditPhonePresenter.
        EditPhonePresenter(this)

        mHandler = Handler()

        // Shows the stored number, or nothing if "user_phone" has no value; confirm sends this
        // text as the old number.
        mTextOldPhone.text = UserSharedPreferences.getString("user_phone", "")

        mTextConfirm.setOnClickListener {
            mPresenter?.editPhone(mTextOldPhone.text.toString(), mEditNewPhone.text.toString(), mEditCode.text.toString())
        }

        mTextGetCode.setOnClickListener {
            if (SECOND == 60) {
                // The request goes out even when the new number is empty; only the countdown below
                // depends on it being filled.
                mPresenter?.getMessageCode(mEditNewPhone.text.toString())
                // An empty number starts no countdown. A zero delay runs the first tick on the next
                // message-loop pass, so the button changes right away.
                if (mEditNewPhone.text.isNotEmpty()) mHandler?.postDelayed(mRunnable, 0)
            }

        }

    }

    override fun setEditPhonePresenter(presenter: EditPhoneContract.Presenter) {
        mPresenter = presenter
    }

    override fun getMessageCodeSuccess() {
        showToast("获取验证码成功")
    }

    override fun editPhoneSuccess() {
        showToast("更换手机号成功")
        // Closing the screen also runs onDestroy, which stops any countdown still running.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running ends with the screen.
        mHandler?.removeCallbacks(mRunnable)
    }
}

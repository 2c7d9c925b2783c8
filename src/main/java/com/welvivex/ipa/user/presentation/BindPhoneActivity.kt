/*
 * Binds a phone number through an SMS code. BindPhonePresenter is created with this screen as its
 * view. The get-code button requests a code and starts a 60-second countdown driven by mHandler
 * and mRunnable. The bind button sends the phone number and the code, and a successful bind closes
 * the screen. SECOND is state shared by the click listener and the runnable, and the value 60
 * means no countdown is running.
 */
package com.welvivex.ipa.user.presentation

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.user.contract.BindPhoneContract
import com.welvivex.ipa.user.presenter.BindPhonePresenter
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : JcBaseActivity(), BindPhoneContract.View {

    private var mPresenter: BindPhoneContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        BindPhonePresenter(this)
        setTitle(getString(R.string.title_bind_phone))
        setToolbarColor(ContextCompat.getColor(this, R.color.theme))
        startFullStyleModel(true)

        // The handler must exist before the first click, because the click listener posts through
        // it.
        mHandler = Handler()
        mTextGetCode.setOnClickListener {
            // 倒计时结束后才能再次获取验证码
            if (SECOND == 60) {
                val phoneNumber = mEditPhone.text.toString()
                // The only check is for empty text, so any non-empty input goes to the presenter.
                if (phoneNumber.isEmpty()) {
                    showToast("请输入正确的手机号")
                } else {
                    mPresenter?.getMessageCode(phoneNumber)
                    // A delay of 0 runs the first tick at once. It shows "60秒", greys the button
                    // and moves SECOND off 60, so later clicks are ignored.
                    mHandler?.postDelayed(mRunnable, 0)
                }
            }
        }

        mTextBind.setOnClickListener {
            // Both fields are passed exactly as typed, with no check here.
            mPresenter?.bindPhone(mEditPhone.text.toString(), mEditCode.text.toString())
        }
    }

    private var SECOND = 60
    private var mHandler: Handler? = null
    private val mRunnable = object : Runnable {
        override fun run() {
            // Starting from 60, ticks show 60 down to 1, one per second. The tick that finds 0
            // resets SECOND to 60 and restores the button, which allows another request.
            if (SECOND > 0) {
                mTextGetCode.text = "$SECOND" + "秒"
                mTextGetCode.setBackgroundResource(R.drawable.shape_corner_3_solid_grey)
                SECOND --
                mHandler?.postDelayed(this, 1000)
            } else {
                SECOND = 60
                mTextGetCode.text = "验证码"
                mTextGetCode.setBackgroundResource(R.drawable.shape_corner_3_solid_theme)
            }
        }
    }

    override fun setBindPhonePresenter(presenter: BindPhoneContract.Presenter) {
        mPresenter = presenter
    }

    override fun getMessageCodeSuccess() {
        showToast("获取短信成功")
    }

    override fun bindPhoneSuccess() {
        showToast("绑定手机号成功")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running ends with the screen.
        mHandler?.removeCallbacks(mRunnable)
    }
}

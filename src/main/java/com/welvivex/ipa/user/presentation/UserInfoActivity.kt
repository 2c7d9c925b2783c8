/*
 * A settings screen whose two rows open the signature editor and the phone-number change screen;
 * it holds no state and passes no extras to either.
 */
package com.welvivex.ipa.user.presentation

import android.content.Intent
import android.os.Bundle

import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity

import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : JcBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setTitle(getString(R.string.title_set))

        // Each tap starts a new screen on top of this one, and no result comes back here.
        mLayoutChangeAutoGraph.setOnClickListener {
            startActivity(Intent(this@UserInfoActivity, UpdateAutographActivity::class.java))
        }

        mLayoutUpdatePhoneNum.setOnClickListener {
            startActivity(Intent(this@UserInfoActivity, UpdatePhoneNumActivity::class.java))
        }
    }
}

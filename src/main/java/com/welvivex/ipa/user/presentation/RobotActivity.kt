/*
 * A help hub. Its rows open AboutActivity and QuestionActivity, and the phone row and text open
 * the dialer with the support number. That number is fetched through AboutUsPresenter and kept as
 * a tel: URI, which getAboutUsSuccess writes and call() reads.
 */
package com.welvivex.ipa.user.presentation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.prinero.data.data.set.AboutUsApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.user.contract.AboutUsContract
import com.welvivex.ipa.user.presenter.AboutUsPresenter
import kotlinx.android.synthetic.main.activity_robot.*

class RobotActivity : JcBaseActivity(), AboutUsContract.View {

    private var mPresenter: AboutUsContract.Presenter? = null

    // Stays at its initial value until getAboutUsSuccess runs, so call() uses whatever value is
    // here at the time of the tap.
    private var tel: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_robot)
        setTitle(getString(R.string.title_robot))

        AboutUsPresenter(this)

        mTextAbout.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        mLayoutAbout.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        mTextQuestion.setOnClickListener { startActivity(Intent(this, QuestionActivity::class.java)) }
        mLayoutQuestion.setOnClickListener { startActivity(Intent(this, QuestionActivity::class.java)) }
        mLayoutPhone.setOnClickListener { call() }
        mTextPhone.setOnClickListener { call() }

        mPresenter?.getAboutUs()
    }

    private fun call() {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(tel))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun setAboutUsPresenter(presenter: AboutUsContract.Presenter) {
        mPresenter = presenter
    }

    override fun getAboutUsSuccess(data: AboutUsApi) {
        // Adding the prefix turns the number into a dial URI. For example, 12345 becomes
        // "tel:12345".
        tel = "tel:" + data.info.tel
    }

}

/*
 * Shows the about screen. It creates AboutUsPresenter with itself as the view, asks for the about
 * data, and fills the logo, contact and company fields when getAboutUsSuccess delivers it.
 */
package com.welvivex.ipa.user.presentation

import android.os.Bundle
import cc.livvy.common.util.APKVersionCodeUtils
import cc.livvy.widget.image.ImageViewUtils
import com.prinero.data.data.set.AboutUsApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.user.contract.AboutUsContract
import com.welvivex.ipa.user.presenter.AboutUsPresenter
import kotlinx.android.synthetic.main.activity_about_mine.*

class AboutActivity : JcBaseActivity(), AboutUsContract.View {

    private var mPresenter: AboutUsContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_mine)
        setTitle(getString(R.string.title_about_mine))

        AboutUsPresenter(this)
        // mPresenter is non-null here only if the presenter built on the line above has already
        // called setAboutUsPresenter. If it has not, the ?. call skips the request and the fields
        // stay unfilled.
        mPresenter?.getAboutUs()
    }

    override fun setAboutUsPresenter(presenter: AboutUsContract.Presenter) {
        mPresenter = presenter
    }

    override fun getAboutUsSuccess(data: AboutUsApi) {
        ImageViewUtils.bindImageView(mImageLogo, data.info.logo)
        mTextWechat.text = data.info.wechat
        // The version comes from the installed package, not from the response. For example,
        // version name 1.2 and version code 5 give "v1.2  build 5".
        mTextVersion.text = "v" + APKVersionCodeUtils.getVerName(this) + "  build " + APKVersionCodeUtils.getVersionCode(this)
        mTextPhone.text = data.info.tel
        mTextEmail.text = data.info.email
        mTextAddress.text = data.info.website
        mTextCompany.text = data.info.company
    }
}

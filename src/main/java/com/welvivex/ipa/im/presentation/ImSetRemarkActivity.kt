/*
 * Edits the remark for one contact. The contact arrives as a serializable extra, and the field
 * starts with its current remark. Tapping the set button passes the contact id and the typed text
 * to the presenter. On success, the chat library's cached user info is refreshed with the new
 * display name and the screen closes.
 */
package com.welvivex.ipa.im.presentation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseParamActivity
import com.welvivex.ipa.im.bean.Contact
import com.welvivex.ipa.im.contract.IImSetRemarkContract
import com.welvivex.ipa.im.presenter.IImSetRemarkPresenter

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

class ImSetRemarkActivity : JcBaseParamActivity(), IImSetRemarkContract.View {

    private var contact: Contact? = null

    companion object {
        /**
         * The extra key "contact" must match the key that onInitParams reads back, or the cast
         * there fails.
         */
        fun showClass(paramActivity: Activity, contact: Contact) {
            val intent = Intent(paramActivity, ImSetRemarkActivity::class.java)
            intent.putExtra("contact", contact)
            paramActivity.startActivity(intent)
        }
    }

    private var mPresenter: IImSetRemarkContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_set_remark)
        setTitle(getString(R.string.title_set_remark))
        IImSetRemarkPresenter(this)
        // Pre-fills the field so the user edits the existing remark; a null contact or remark
        // leaves it blank.
        findViewById<EditText>(R.id.editText).setText(contact?.remark)
        findViewById<TextView>(R.id.mClickSet).setOnClickListener {
            val remarkStr = findViewById<EditText>(R.id.editText).text.toString()
            mPresenter?.setRemark(contact?.id.toString(), remarkStr)
        }
    }

    override fun onInitParams(bundle: Bundle) {
        contact = bundle.getSerializable("contact") as Contact
    }

    override fun setSetRemarkPresenter(presenter: IImSetRemarkContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * For example, saving an empty remark for a contact named Ann caches Ann as the display name,
     * so chat screens stop showing the old remark.
     */
    override fun processSetRemarkSuccess(remark: String) {
        // An empty remark falls back to the contact's name
        RongIM.getInstance().refreshUserInfoCache(
            UserInfo(
                contact?.id.toString(),
                if (remark.isEmpty()) contact?.name.toString() else remark,
                Uri.parse(contact?.url.toString())
            )
        )
        finish()
    }

}

/*
 * Web page screen: showClass packs a URL and a title into the Intent, the parameter base class
 * reads them back into fields, and onCreate shows them in a JavaScript-enabled WebView whose back
 * key walks the page history first.
 */
package com.welvivex.ipa.app.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseParamActivity

import kotlinx.android.synthetic.main.activity_h5_show.*

/**
 * 网页展示页: opens the "url" extra in a WebView under the "title" extra.
 */
class H5ShowActivity : JcBaseParamActivity() {

    private var url: String? = null
    private var title: String? = null

    override fun onInitParams(bundle: Bundle) {
        url = bundle.getString("url")
        title = bundle.getString("title")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5_show)
        // The fields are already set here because super.onCreate calls onInitParams; a missing
        // title extra gives an empty title.
        setTitle(title ?: "")
        mWebView.settings.javaScriptEnabled = true
        // Links open inside this page instead of an outside browser.
        mWebView.webViewClient = WebViewClient()
        // A null or empty url leaves the WebView blank.
        url?.takeIf { it.isNotEmpty() }?.let { mWebView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        fun showClass(activity: Activity, url: String?, title: String?) {
            val intent = Intent(activity, H5ShowActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }
}

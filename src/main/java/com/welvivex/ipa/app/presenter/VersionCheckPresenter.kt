/*
 * Checks for an app update. The presenter registers itself with its view on construction, and
 * checkVersion fetches the latest version record with a GET and compares its version_code with
 * this build's. The view then shows either the update dialog, built from the record's name, log
 * and APK URL, or a toast.
 */
package com.welvivex.ipa.app.presenter

import cc.livvy.widget.update.UpdateAppBean
import cc.livvy.widget.update.UpdateAppManager
import com.prinero.data.callback.AppCompatApiCallback
import com.prinero.data.repository.AppCompatRepository
import com.welvivex.ipa.BuildConfig
import com.welvivex.ipa.R
import com.welvivex.ipa.app.contract.VersionCheckContract
import okhttp3.Call

/**
 * Asks the API server for the newest build. A higher version_code than this build's opens the
 * update dialog; otherwise (or on failure) the view gets a toast text.
 */
class VersionCheckPresenter(private val mView: VersionCheckContract.View) : VersionCheckContract.Presenter {

    init {
        mView.setVersionCheckPresenter(this)
    }

    override fun checkVersion() {
        val activity = mView.providerActivity()
        AppCompatRepository.get()
                .url("https://api.example/api/appVersion")
                .build()
                .execute(object : AppCompatApiCallback<AppVersionApi>() {
                    override fun onComplete(result: AppVersionApi?) {
                        // Only status 1 counts as an answer; a null result or any other status
                        // shows the failure toast.
                        if (result == null || result.status != 1) {
                            mView.showVersionToast(activity.getString(R.string.version_check_fail))
                        } else if (result.version_code > BuildConfig.VERSION_CODE) {
                            val bean = UpdateAppBean()
                                    .setNewVersion(result.version_name)
                                    .setUpdateLog(result.update_log)
                                    .setApkFileUrl(result.apk_url)
                            mView.showVersionDialog(bean, UpdateAppManager(activity, bean))
                        } else {
                            mView.showVersionToast(activity.getString(R.string.version_latest))
                        }
                    }

                    override fun onError(call: Call?, e: Exception, id: Int) {
                        // Network, HTTP and parse errors share the failure toast with a bad
                        // status.
                        mView.showVersionToast(activity.getString(R.string.version_check_fail))
                    }
                })
    }

    /**
     * The server's answer to /api/appVersion.
     */
    class AppVersionApi {
        /**
         * The default 0 is treated as failure in onComplete.
         */
        var status = 0
        var version_code = 0
        var version_name = ""
        var update_log = ""
        var apk_url = ""
    }
}

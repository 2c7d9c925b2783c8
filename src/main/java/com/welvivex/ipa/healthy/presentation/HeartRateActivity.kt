/*
 * Shows the user's heart rate as a dial value and a smoothed line chart, and pull-to-refresh
 * reloads both. If the band SDK is connected, a device sync runs first, and syncHealthComplete
 * then reads from the server; otherwise the server is read directly. Every successful result
 * builds a fresh chart and replaces whatever the container holds. Both presenter fields are filled
 * only through the set…Presenter callbacks; while a field stays null, the ?. calls on it do
 * nothing.
 */
package com.welvivex.ipa.healthy.presentation

import android.os.Bundle
import android.graphics.Color
import android.graphics.Paint
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.view.animation.BounceInterpolator

import cc.livvy.widget.loadingdialog.UIHelper

import com.caltevan.bsbandlib.sdk.BSBandSDKManager
import com.db.chart.animation.Animation
import com.db.chart.model.LineSet
import com.db.chart.renderer.AxisRenderer
import com.db.chart.view.LineChartView
import com.prinero.data.data.health.HealthHeartRateApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseActivity
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.healthy.contract.HealthHeartRateContract
import com.welvivex.ipa.healthy.contract.HealthySyncContract
import com.welvivex.ipa.healthy.presenter.HealthHeartRatePresenter
import com.welvivex.ipa.healthy.presenter.HealthySyncPresenter

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_heart_rate.*

import org.greenrobot.eventbus.EventBus

/**
 * <p>
 * 心率
 */
class HeartRateActivity : JcBaseActivity(), HealthHeartRateContract.View, HealthySyncContract.View {

    private var mPresenter: HealthHeartRateContract.Presenter? = null
    private var mSyncPresenter: HealthySyncContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_heart_rate)
        // The instances are not stored here; the fields are set only by the registration
        // callbacks. These presenters must be created before initView, because initView starts a
        // load immediately.
        HealthHeartRatePresenter(this)
        HealthySyncPresenter(this)
        initView()
    }

    private fun initView() {
        mLayoutBack.setOnClickListener {
            finish()
        }
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.theme))
        mSwipeRefreshLayout.setOnRefreshListener {
            obtainUserHeartRate()
        }
        obtainUserHeartRate()
    }

    /**
     * 获取用户心率数据
     */
    private fun obtainUserHeartRate() {
        // Both checks are required: if the status is connected but getSDKManager returns null, the
        // server copy is read instead of syncing.
        if (BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT && BSBandSDKManager.getSDKManager() != null) {
            mSyncPresenter?.syncHeart()
        } else {
            mPresenter?.getHeartRate()
        }
    }

    override fun setHealthHeartRatePresenter(presenter: HealthHeartRateContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun processHeartRate(data: HealthHeartRateApi) {
        mSwipeRefreshLayout.isRefreshing = false
        val mLineChartView = getLineChartView()
        val heartAxisY = data.heartAxisY.toFloatArray()
        // Each X label drops its first five characters, so "abcdefghij" becomes "fghij". Any label
        // shorter than five characters makes substring throw.
        val heartAxisX =
            Array(data.heartAxisX.size) { i -> data.heartAxisX[i].substring(5, data.heartAxisX[i].length) }
        val dataSet = LineSet(heartAxisX, heartAxisY)
        // The dial shows the last Y value, so [72, 80, 76] gives 76; an empty list sets it to 0.
        if (heartAxisY.isNotEmpty()) {
            dial_progress_bar.value = heartAxisY[heartAxisY.size - 1]
        } else {
            dial_progress_bar.value = 0f
        }
        dataSet.setColor(ContextCompat.getColor(this, R.color.theme))
            .setDotsColor(Color.parseColor("#29dba7"))
            .setThickness(4f)
            .setDotsRadius(0f)
            .setSmooth(true)
            .beginAt(0)
        mLineChartView?.addData(dataSet)

        val mPaint = Paint()
        mPaint.color = ContextCompat.getColor(this, R.color.line)
        // The "###" format prints Y labels as whole numbers, so 76.4 appears as "76".
        mLineChartView?.setYLabels(AxisRenderer.LabelPosition.OUTSIDE)?.setGrid(4, 6, mPaint)
            ?.setXLabels(AxisRenderer.LabelPosition.OUTSIDE)
            ?.setAxisColor(Color.parseColor("#999999"))?.setLabelsColor(Color.parseColor("#999999"))
            ?.setLabelsFormat(DecimalFormat("###"))
            ?.show(Animation().setInterpolator(BounceInterpolator()).fromAlpha(0))
        // A new chart is built on every result. The chart is detached from any parent, and
        // mLayoutLineChart is cleared before the add, so the container holds one chart across
        // refreshes.
        if (mLineChartView != null) {
            val viewParent = mLineChartView.parent
            if (viewParent != null) {
                (viewParent as ViewGroup).removeAllViews()
            }
            mLayoutLineChart?.removeAllViews()
            mLayoutLineChart?.addView(mLineChartView)
        }
    }

    /**
     * Failure only stops the spinner; the dial and the chart keep their previous content.
     */
    override fun processHeartRateFail() {
        mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * Returns a new, unattached chart with both axes hidden and 8 dp of border spacing converted
     * to pixels; it is called once per processHeartRate.
     */
    private fun getLineChartView(): LineChartView {
        val mLineChartView = LineChartView(this)
        mLineChartView.setXAxis(false)
        mLineChartView.setYAxis(false)
        mLineChartView.setLabelsColor(ContextCompat.getColor(this, R.color.white))
        mLineChartView.setBorderSpacing(UIHelper.dip2px(this, 8f))
        return mLineChartView
    }

    override fun setHealthySyncPresenter(presenter: HealthySyncContract.Presenter) {
        mSyncPresenter = presenter
    }

    /**
     * After a band sync, successful or not, listeners are notified through EventBus and the data
     * is read back from the server.
     */
    override fun syncHealthComplete() {
        EventBus.getDefault().post(Intent(BtStatusInit.eventBus_Intent_Sync_Heart_Success))
        // This method does not touch the spinner, so a pull-to-refresh that synced is cleared only
        // by this server result.
        mPresenter?.getHeartRate()
    }

    @Deprecated("unused")
    override fun syncSleepComplete() {

    }
}

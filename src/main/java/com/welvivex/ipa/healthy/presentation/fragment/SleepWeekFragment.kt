/*
 * Shows weekly sleep averages and a four-week trend. The presenter created in onViewCreated
 * registers itself through setHealthSleepPresenter, then initView sets up the chart tooltip and
 * requests the detail. Unlike the day view, there is no band sync first. processHealthSleep fills
 * in the average texts, a three-segment totals bar of deep, light and awake shares, and a line
 * chart with one point per week.
 */
package com.welvivex.ipa.healthy.presentation.fragment

import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.TextView

import cc.livvy.widget.colorfast.ColorFastBean

import com.db.chart.animation.Animation
import com.db.chart.model.LineSet
import com.db.chart.renderer.AxisRenderer
import com.db.chart.tooltip.Tooltip
import com.db.chart.util.Tools
import com.prinero.data.data.health.HealthSleepDetailApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseFragment
import com.welvivex.ipa.healthy.contract.HealthSleepDetailContract
import com.welvivex.ipa.healthy.presenter.HealthSleepDetailPresenter

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_sleep_week.*

/**
 * 睡眠周
 */
class SleepWeekFragment : JcBaseFragment(), HealthSleepDetailContract.View {

    // Built once in initView and attached to the line chart in processHealthSleep.
    private var mTip: Tooltip? = null
    private var mPresenter: HealthSleepDetailContract.Presenter? = null
    private val bottomColorFasts = ArrayList<ColorFastBean>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_sleep_week, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter hands itself back through setHealthSleepPresenter. Creating it before
        // initView is what makes mPresenter non-null for the getHeartSleepDetail request made
        // there.
        HealthSleepDetailPresenter(this)
        initView(view!!)
    }

    private fun initView(view: View) {
        mTip = Tooltip(mActivity, R.layout.linechart_three_tooltip, R.id.value)
        mTip?.findViewById<TextView>(R.id.value)?.typeface = Typeface.createFromAsset(mActivity.assets, "OpenSans-Semibold.ttf")
        mTip?.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP)
        // The tooltip box is 58 by 25 dp, and scaling pivots at Y = 25 dp, its bottom edge.
        mTip?.setDimensions(Tools.fromDpToPx(58f).toInt(), Tools.fromDpToPx(25f).toInt())
        // On entering, the tooltip fades and scales up to full size; on exit it shrinks and fades
        // to zero. Each animation lasts 200 ms.
        mTip?.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f))?.setDuration(200)
        mTip?.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f))?.setDuration(200)
        mTip?.setPivotX(Tools.fromDpToPx(65f) / 2)
        mTip?.setPivotY(Tools.fromDpToPx(25f))

        // This is the only request the view makes. There is no retry, and processHealthSleepFail
        // does nothing.
        mPresenter?.getHeartSleepDetail()
    }

    override fun setHealthSleepPresenter(presenter: HealthSleepDetailContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun processHealthSleep(data: HealthSleepDetailApi) {
        bottomColorFasts.clear()
        if (data.weekAvg != null) {
            val df = DecimalFormat("###0.00")
            // The total is shown as it arrives with the 小时 suffix, while wake goes through "%.1f"
            // and so always has one decimal.
            mTextSleepTime?.text = data.weekAvg!!.weekTotalSleepTime.toString() + "小时"
            mTextDeepSleepTime?.text = data.weekAvg!!.weekDeepSleepTime.toString()
            mTextLightSleepTime?.text = data.weekAvg!!.weekLightSleepTime.toString()
            // The server's total counts deep, light and awake time, so awake is what the other two
            // leave of it, and each share is a part of the total. A total of 0 gives NaN.
            val total = data.weekAvg!!.weekTotalSleepTime
            // Worked example: total 7.5, deep 2.0 and light 4.5 give wake 7.5 - 2.0 - 4.5 = 1.0,
            // shown as "1.0". The shares come out near 0.27, 0.6 and 0.13.
            val wake = total - data.weekAvg!!.weekDeepSleepTime - data.weekAvg!!.weekLightSleepTime
            // String.format uses the default locale, so the decimal separator follows the device
            // settings.
            mTextWakeupTime?.text = String.format("%.1f", wake)
            val deepProportion = data.weekAvg!!.weekDeepSleepTime.toFloat() / total.toFloat()
            val lightProportion = data.weekAvg!!.weekLightSleepTime.toFloat() / total.toFloat()
            val wakeProportion = wake.toFloat() / total.toFloat()
            bottomColorFasts.add(ColorFastBean(deepProportion, ContextCompat.getColor(mActivity, R.color.teal_a400)))
            bottomColorFasts.add(ColorFastBean(lightProportion, ContextCompat.getColor(mActivity, R.color.teal_a200)))
            bottomColorFasts.add(ColorFastBean(wakeProportion, ContextCompat.getColor(mActivity, R.color.teal_a100)))
            mColorFastChartBottom?.setData(bottomColorFasts)
        } else {
            // With no weekly average, the bar falls back to near-equal thirds (0.33 + 0.33 + 0.34
            // = 1). The line chart below is drawn either way.
            bottomColorFasts.add(ColorFastBean(0.33f, ContextCompat.getColor(mActivity, R.color.teal_a400)))
            bottomColorFasts.add(ColorFastBean(0.33f, ContextCompat.getColor(mActivity, R.color.teal_a200)))
            bottomColorFasts.add(ColorFastBean(0.34f, ContextCompat.getColor(mActivity, R.color.teal_a100)))
            mColorFastChartBottom.setData(bottomColorFasts)
        }
        // Four points, weeks one to four from left to right. LineSet pairs label i from weekAxisX
        // with value i here.
        val sleepAxisY = floatArrayOf(
                data.weekAxisY.oneWeekData.toFloat(),
                data.weekAxisY.twoWeekData.toFloat(),
                data.weekAxisY.threeWeekData.toFloat(),
                data.weekAxisY.fourWeekData.toFloat()

        )
        val sleepAxisX = arrayOf(
                data.weekAxisX.oneWeek,
                data.weekAxisX.twoWeek,
                data.weekAxisX.threeWeek,
                data.weekAxisX.fourWeek
        )
        val dataSet = LineSet(sleepAxisX, sleepAxisY)
        // White line and dots over a fill that fades from white to a faint white. beginAt(0) draws
        // the line from the first point.
        dataSet.setColor(Color.parseColor("#FFFFFF"))
                .setFill(Color.parseColor("#80FFFFFF"))
                .setGradientFill(intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#10FFFFFF")), null)
                .setDotsColor(Color.parseColor("#FFFFFF"))
                .setThickness(3f)
                .setDotsRadius(8f)
                .beginAt(0)
        mLineChartView?.addData(dataSet)
        // Y labels are hidden, so values are read through the tooltip. The chart fades in from
        // alpha 0 with a bounce.
        mLineChartView?.setYLabels(AxisRenderer.LabelPosition.NONE)?.setTooltips(mTip)?.show(Animation().setInterpolator(BounceInterpolator()).fromAlpha(0))

        // The headline shows the fourth week's value cut to a whole number; for example, 6.8
        // becomes "6小时".
        if (sleepAxisY.isNotEmpty()) {
            mTextTime?.text = sleepAxisY[sleepAxisY.size - 1].toInt().toString() + "小时"
        }
    }

    // Failure leaves the view unchanged.
    override fun processHealthSleepFail() {

    }
}

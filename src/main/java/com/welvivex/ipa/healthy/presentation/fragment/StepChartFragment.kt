/*
 * Shows step counts as a line chart in one of two modes, chosen by the "isWeeks" argument that
 * newInstance stores: a weekly chart or a four-week chart. The inflated root view is kept in a
 * field and handed back on later view creations, after being detached from any old parent.
 * refreshWeekData and refreshFourWeekData each build a new LineChartView and tooltip, apply the
 * same white styling, and swap the chart into the mLayoutChart container. Each then shows the last
 * Y value as the current step count. Both methods do nothing while the fragment has no view.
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
import android.widget.FrameLayout
import android.widget.TextView

import cc.livvy.widget.loadingdialog.UIHelper

import com.db.chart.animation.Animation
import com.db.chart.model.LineSet
import com.db.chart.renderer.AxisRenderer
import com.db.chart.tooltip.Tooltip
import com.db.chart.util.Tools
import com.db.chart.view.LineChartView
import com.prinero.data.data.health.HealthFourWeekStepApi
import com.prinero.data.data.health.HealthStepApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseFragment

class StepChartFragment : JcBaseFragment() {

    /**
     * Inflated only once, so a recreated view gets back the same tree, including whatever chart
     * was last added to it.
     */
    private var rootView: View? = null

    private var mTip: Tooltip? = null
    /**
     * Becomes false from the second onCreateView onward, when the stored rootView is reused.
     */
    private var isFirst = true

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater?.inflate(R.layout.fragment_step_chart, container, false)
        } else {
            isFirst = false
        }
        // A reused root view may still be attached to its previous container, and Android throws
        // if a view that already has a parent is added again.
        if (rootView?.parent != null) {
            val parent = rootView?.parent as ViewGroup
            parent.removeView(rootView)
        }
        return rootView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was built without arguments; newInstance always sets them. A
        // missing key reads as false, which gives the plain "步数" title.
        val isWeeks = arguments!!.getBoolean("isWeeks")
        if (isWeeks) {
            this.view!!.findViewById<TextView>(R.id.mTextStepTitle).text = "平均步数"
        } else {
            this.view!!.findViewById<TextView>(R.id.mTextStepTitle).text = "步数"
        }
    }

    /**
     * Builds a 64x25 dp tooltip whose text uses a font from assets. It fades and scales in to full
     * size over 200 ms and back to zero on exit. The pivot sits about mid-width on the bottom
     * edge, so the tooltip grows from and shrinks toward its base.
     */
    private fun initToolTip() {
        mTip = Tooltip(mActivity, R.layout.linechart_three_tooltip, R.id.value)

        mTip?.findViewById<TextView>(R.id.value)?.typeface = Typeface.createFromAsset(mActivity.assets, "OpenSans-Semibold.ttf")
        mTip?.setVerticalAlignment(Tooltip.Alignment.BOTTOM_TOP)
        mTip?.setDimensions(Tools.fromDpToPx(64f).toInt(), Tools.fromDpToPx(25f).toInt())

        mTip?.setEnterAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f))?.duration = 200
        mTip?.setExitAnimation(PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f))?.duration = 200
        mTip?.pivotX = Tools.fromDpToPx(65f) / 2
        mTip?.pivotY = Tools.fromDpToPx(25f)
    }

    /**
     * 设置图表数据周
     *
     */
    fun refreshWeekData(data: HealthStepApi) {
        // An answer that arrives after the tab's view is gone has nowhere to show.
        if (view == null) return
        // A new chart is built on every call; the one from the previous call is removed from the
        // container below.
        val mLineChartView = getLineChartView()

        val stepAxisY = data.stepAxisY.toFloatArray()
        // Drop the first five characters of each label
        val stepAxisX = Array(data.stepAxisX.size) { index ->
            val label = data.stepAxisX[index]
            // Each label must have at least five characters, or the substring throws; a label of
            // exactly five characters becomes empty.
            label.substring(5, label.length)
        }
        // Pairs each label with the value at the same index, so both arrays come from the same
        // response and have equal length.
        val dataSet = LineSet(stepAxisX, stepAxisY)

        // Runs before setTooltips so the new chart is attached to a fresh tooltip rather than the
        // previous chart's one.
        initToolTip()
        // A white line with white dots over a gradient fill that runs from opaque white to almost
        // transparent white; beginAt(0) draws the line from the first entry.
        dataSet
                .setColor(Color.parseColor("#FFFFFF"))
                .setFill(Color.parseColor("#80FFFFFF"))
                .setGradientFill(intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#10FFFFFF")), null)
                .setDotsColor(Color.parseColor("#FFFFFF"))
                .setThickness(3f)
                .setDotsRadius(8f)
                .beginAt(0)
        // The data set has to be added before show(), which animates whatever data the chart
        // holds.
        mLineChartView.addData(dataSet)

        // Hides the Y labels and plays the entry animation with a bounce, fading in from alpha 0.
        mLineChartView?.setYLabels(AxisRenderer.LabelPosition.NONE)?.setTooltips(mTip)?.show(
                Animation().setInterpolator(BounceInterpolator())
                        .fromAlpha(0))

        // Detaches the chart from any earlier parent, then replaces the container's content so
        // only the latest chart shows.
        mLineChartView?.let { chartView ->
            val mLine = chartView.parent as ViewGroup?
            mLine?.removeAllViews()
            // Clears the container before adding, so repeated refreshes leave exactly one chart in
            // it.
            view!!.findViewById<FrameLayout>(R.id.mLayoutChart)?.removeAllViews()
            view!!.findViewById<FrameLayout>(R.id.mLayoutChart)?.addView(chartView)
        }

        // Shows the newest point, truncated toward zero: for values [3200, 7810.6] the text is
        // "7810步". An empty response leaves the previous text unchanged.
        if (stepAxisY.isNotEmpty()) {
            val value = (stepAxisY[stepAxisY.size - 1]).toInt().toString() + "步"
            view!!.findViewById<TextView>(R.id.mTextStep)?.text = value
        }
    }

    /**
     * 设置图表数据 四周
     *
     */
    fun refreshFourWeekData(data: HealthFourWeekStepApi) {
        if (view == null) return
        val mLineChartView = getLineChartView()
        // Always four points, in fixed order from oneWeekData to fourWeekData, so the last point
        // shown below is fourWeekData.
        val stepAxisY = floatArrayOf(data.fourWeekStepAxisY.oneWeekData.toFloat(),
                data.fourWeekStepAxisY.twoWeekData.toFloat(),
                data.fourWeekStepAxisY.threeWeekData.toFloat(),
                data.fourWeekStepAxisY.fourWeekData.toFloat())

        // The four-week labels are used as given, without the five-character trim applied to
        // weekly labels.
        val stepAxisX = arrayOf(data.fourWeekStepAxisX.oneWeek,
                data.fourWeekStepAxisX.twoWeek,
                data.fourWeekStepAxisX.threeWeek,
                data.fourWeekStepAxisX.fourWeek)

        val dataSet = LineSet(stepAxisX, stepAxisY)
        initToolTip()
        dataSet
                .setColor(Color.parseColor("#FFFFFF"))
                .setFill(Color.parseColor("#80FFFFFF"))
                .setGradientFill(intArrayOf(Color.parseColor("#FFFFFF"), Color.parseColor("#10FFFFFF")), null)
                .setDotsColor(Color.parseColor("#FFFFFF"))
                .setThickness(3f)
                .setDotsRadius(8f)
                .beginAt(0)
        mLineChartView.addData(dataSet)

        mLineChartView?.setYLabels(AxisRenderer.LabelPosition.NONE)?.setTooltips(mTip)?.show(
                Animation().setInterpolator(BounceInterpolator())
                        .fromAlpha(0))

        mLineChartView?.let { chartView ->
            val mLine = chartView.parent as ViewGroup?
            mLine?.removeAllViews()
            view!!.findViewById<FrameLayout>(R.id.mLayoutChart)?.removeAllViews()
            view!!.findViewById<FrameLayout>(R.id.mLayoutChart)?.addView(chartView)
        }

        // The array always has four elements, so this check always passes here.
        if (stepAxisY.isNotEmpty()) {
            val value = (stepAxisY[stepAxisY.size - 1]).toInt().toString() + "步"
            view!!.findViewById<TextView>(R.id.mTextStep)?.text = value
        }
    }

    /**
     * Draws no axis lines, uses white labels and keeps 8 dp of spacing at the borders; each call
     * returns a new, unattached view.
     */
    private fun getLineChartView(): LineChartView {
        val mLineChartView = LineChartView(mActivity)
        mLineChartView.setXAxis(false)
        mLineChartView.setYAxis(false)
        mLineChartView.setLabelsColor(ContextCompat.getColor(mActivity, R.color.white))
        mLineChartView.setBorderSpacing(UIHelper.dip2px(mActivity, 8f))
        return mLineChartView
    }

    companion object {
        /**
         * Stores isWeeks in the arguments that onViewCreated reads to choose the title.
         */
        fun newInstance(isWeeks: Boolean): StepChartFragment {
            val arg = Bundle()
            arg.putBoolean("isWeeks", isWeeks)
            val mFragment = StepChartFragment()
            mFragment.arguments = arg
            return mFragment
        }
    }
}

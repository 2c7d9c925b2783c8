/*
 * Shows one night's sleep. When the view is created, two presenters register themselves through
 * the set...Presenter callbacks, then initView starts a loading animation and calls syncData. When
 * the SDK is connected, syncData reads sleep data from the band. Data that is found is uploaded
 * through the sync presenter, and syncSleepComplete then asks for the detail; every other path
 * asks for the detail directly. processHealthSleep fills in the times and builds two colour bars:
 * a totals bar of deep, light and awake shares, and a timeline bar from processData with one
 * segment per state change. Both bars are lists of ColorFastBean whose shares are meant to add up
 * to 1.
 */
package com.welvivex.ipa.healthy.presentation.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cc.livvy.widget.colorfast.ColorFastBean

import com.caltevan.bsbandlib.listeners.BSGetSportsAndSleepDataListener
import com.caltevan.bsbandlib.sdk.BSBandSDKManager
import com.caltevan.bsbandlib.sdk.EnumCmdStatus
import com.prinero.data.data.health.HealthSleepDetailApi
import com.welvivex.ipa.R
import com.welvivex.ipa.base.JcBaseFragment
import com.welvivex.ipa.bluetooth.presentation.BtStatusInit
import com.welvivex.ipa.extension.parseLongTimeToString_HH_mm
import com.welvivex.ipa.extension.parseLongTimeToString_HH_mm_Sleep
import com.welvivex.ipa.healthy.contract.HealthSleepDetailContract
import com.welvivex.ipa.healthy.contract.HealthySyncContract
import com.welvivex.ipa.healthy.presenter.HealthSleepDetailPresenter
import com.welvivex.ipa.healthy.presenter.HealthySyncPresenter

import kotlinx.android.synthetic.main.fragment_sleep_day.*

/**
 * 睡眠日
 */
class SleepDayFragment : JcBaseFragment(), HealthSleepDetailContract.View, HealthySyncContract.View {

    // Set only by setHealthSleepPresenter. If the presenter never registers it stays null, and
    // every call made through it does nothing.
    private var mPresenter: HealthSleepDetailContract.Presenter? = null

    // Timeline segments, rebuilt from scratch on each processData call.
    private val colorFasts = ArrayList<ColorFastBean>()
    // Three-segment totals bar, in the order deep, light, awake.
    private val bottomColorFasts = ArrayList<ColorFastBean>()
    private var mSyncPresenter: HealthySyncContract.Presenter? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_sleep_day, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter object is not kept here. mPresenter is only assigned through
        // setHealthSleepPresenter, so both presenters must exist before initView; otherwise the ?.
        // calls in syncData do nothing and nothing loads.
        HealthSleepDetailPresenter(this)
        HealthySyncPresenter(this)
        initView()
    }

    private fun initView() {
        // The loading view keeps animating until processHealthSleep or processHealthSleepFail
        // hides mLayoutLoading.
        mLoadingView.startAnim(800)
        mLoadingView.setViewColor(ContextCompat.getColor(mActivity, R.color.text_acac))
        syncData()
    }

    override fun setHealthSleepPresenter(presenter: HealthSleepDetailContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun processHealthSleep(data: HealthSleepDetailApi) {
        // Loading is hidden whether or not a detail came back. A load replaces the bar's shares.
        mLayoutLoading?.visibility = View.GONE
        bottomColorFasts.clear()
        if (data.detail != null) {
            mLayoutShow?.visibility = View.VISIBLE
            // 入睡时间，起床时间
            mTextGotoSleep?.text = data.detail!!.getGotoSleepPoint().parseLongTimeToString_HH_mm()
            mTextWakeUp?.text = data.detail!!.getGetUpPoint().parseLongTimeToString_HH_mm()
            // 总时间
            mTextAll?.text = data.detail!!.getTotalSleepTime().parseLongTimeToString_HH_mm_Sleep()
            // 深睡，浅睡，醒来时间
            mTextDeepSleepTime?.text = data.detail!!.getDeepSleepTime().parseLongTimeToString_HH_mm_Sleep()
            mTextLightSleepTime?.text = data.detail!!.getLightSleepTime().parseLongTimeToString_HH_mm_Sleep()
            mTextWakeupTime?.text = data.detail!!.getWakeUpTime().parseLongTimeToString_HH_mm_Sleep()
            // 计算占比
            val total = data.detail!!.getTotalSleepTime()
            val deepProportion = data.detail!!.getDeepSleepTime().toFloat() / total
            val lightProportion = data.detail!!.getLightSleepTime().toFloat() / total
            val wakeProportion = data.detail!!.getWakeUpTime().toFloat() / total
            bottomColorFasts.add(ColorFastBean(deepProportion, ContextCompat.getColor(mActivity, R.color.teal_a400)))
            bottomColorFasts.add(ColorFastBean(lightProportion, ContextCompat.getColor(mActivity, R.color.teal_a200)))
            bottomColorFasts.add(ColorFastBean(wakeProportion, ContextCompat.getColor(mActivity, R.color.teal_a100)))
            mColorFastChartBottom?.setData(bottomColorFasts)

            // Only states 2, 3 and 4 are kept, which are the ones processData gives a colour. An
            // empty result leaves the timeline bar as it was.
            val list = data.dailyList.filter { it.state != 1 && it.state != 5 && it.state != 0 }
            if (list.size > 0)
                processData(list)
        } else {
            // With no detail, the totals bar still shows three near-equal placeholder segments:
            // 0.33 + 0.33 + 0.34 = 1.
            bottomColorFasts.add(ColorFastBean(0.33f, ContextCompat.getColor(mActivity, R.color.teal_a400)))
            bottomColorFasts.add(ColorFastBean(0.33f, ContextCompat.getColor(mActivity, R.color.teal_a200)))
            bottomColorFasts.add(ColorFastBean(0.34f, ContextCompat.getColor(mActivity, R.color.teal_a100)))
            mColorFastChartBottom.setData(bottomColorFasts)
        }
    }

    // Failure only ends the loading state; mLayoutShow keeps whatever visibility it had.
    override fun processHealthSleepFail() {
        mLayoutLoading?.visibility = View.GONE
    }

    @Deprecated("unused")
    override fun syncHealthComplete() {

    }

    /**
     * 先同步数据
     * 有睡眠数据，则去上传睡眠数据，无，则直接去获取心率数据
     */
    private fun syncData() {
        // The band is queried only when an SDK manager exists and BtStatusInit reports a
        // connection; otherwise the detail is requested straight away.
        if (BSBandSDKManager.getSDKManager() != null && BtStatusInit.connectSdkStatus == BtStatusInit.CONNECT_STATUS_CONNECT) {
            BSBandSDKManager.getSDKManager().getSportsAndSleepData(BSGetSportsAndSleepDataListener { enumCmdStatus, _, mBSSleepAlgoData ->
                when (enumCmdStatus) {
                    // Success with sleep data uploads that data first and leaves the detail
                    // request to syncSleepComplete. Success without data, or any other status,
                    // requests the detail now, so every branch leads to getHeartSleepDetail.
                    EnumCmdStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED -> {
                        if (mBSSleepAlgoData == null) {
                            mPresenter?.getHeartSleepDetail()
                        } else {
                            mSyncPresenter?.syncSleep(mBSSleepAlgoData)
                        }
                    }
                    else -> {
                        mPresenter?.getHeartSleepDetail()
                    }
                }
            })
        } else {
            mPresenter?.getHeartSleepDetail()
        }
    }

    override fun setHealthySyncPresenter(presenter: HealthySyncContract.Presenter) {
        mSyncPresenter = presenter
    }

    // Second half of the upload path: the detail is requested only after the sleep upload reports
    // completion.
    override fun syncSleepComplete() {
        mPresenter?.getHeartSleepDetail()
    }

    /**
     * 时间差处理
     * 深睡=(后一个.time - 前一个.time)
     * 浅睡=(后一个.time - 前一个.time)
     * 清醒=(后一个.time - 前一个.time)
     */
    private fun processData(list: List<HealthSleepDetailApi.DailyListBean>) {
        // Each point's segment runs until the next point's time, and its share is that span
        // divided by the span from the first point to the last. With times 0, 60, 90 and 120,
        // dataSize is 120, so the shares are 0.5, 0.25 and 0.25, and the last point gets 1 - 1.0 =
        // 0. Giving the last point the remainder absorbs float rounding. With a single point, only
        // that branch runs and the share is 1.
        colorFasts.clear()
        var proportionCount = 0f
        val dataSize = list[list.size - 1].time.toLong() - list[0].time.toLong() // 总时间
        for (i in list.indices) {
            val proportion = if (i == list.size - 1) {
                1 - proportionCount
            } else {
                val itemSize = list[i + 1].time.toLong() - list[i].time.toLong()
                val itemProportion = itemSize.toFloat() / dataSize
                proportionCount += itemProportion
                itemProportion
            }
            // States outside 2 to 4 add no segment, although their share was still counted in
            // proportionCount.
            when (list[i].state) {
                2// 状态(1=入睡时间，2=浅睡，3=深睡，4=清醒，5=起床时间)
                -> colorFasts.add(ColorFastBean(proportion, ContextCompat.getColor(mActivity, R.color.teal_a200)))
                3// 状态(1=入睡时间，2=浅睡，3=深睡，4=清醒，5=起床时间)
                -> colorFasts.add(ColorFastBean(proportion, ContextCompat.getColor(mActivity, R.color.teal_a400)))
                4// 状态(1=入睡时间，2=浅睡，3=深睡，4=清醒，5=起床时间)
                -> colorFasts.add(ColorFastBean(proportion, ContextCompat.getColor(mActivity, R.color.teal_a100)))
            }
        }
        mColorFastChart?.setData(colorFasts)
    }

}

package com.welvivex.ipa.user.contract

import com.welvivex.ipa.base.BaseView

/**
 * Device settings; switch values are Int flags, 1 for on and 0 for off.
 */
interface ISetContract {

    interface View : BaseView {
        fun setSetPresenter(presenter: Presenter)

        fun processSign(sign: String)
    }

    interface Presenter {
        /**
         * The result comes back through View.processSign.
         */
        fun getSign()
        /**
         * 抬腕亮屏开关
         * @param enable : 抬腕亮屏开关0，关闭1，打开
         */
        fun setWristLiftScreen(enable: Int)

        /**
         * 设置闹钟
         * @param enable : 闹钟提醒开关：1，打开 0，关闭
         * @param dayFlag : 重复闹钟日期，只有当enable为1时有效
         * dayFlag[0],星期天;dayFlag[1],星期一;dayFlag[2],星期二;dayFlag[3],星期三;dayFlag[4],星期四;dayFlag[5],星期五;dayFlag[6],星期六
         * @param hour : 闹钟提醒时间
         * @param minute : 闹钟提醒时间
         */
        fun setAlarmSetting(enable: Int, dayFlag: BooleanArray, hour: Int, minute: Int)

        /**
         * 防丢
         * @param type : 提醒类型 1：防丢 2：来电
         * @param status : 防丢提醒开关0，关闭1，打开
         */
        fun setCallReminder(type: Int, status: Int)

        /**
         * 久坐提醒
         * @param interval : 久坐提醒间隔时间分钟数
         * @param enable : 久坐提醒开关0，关闭1，打开
         */
        fun setSedentary(interval: Int, enable: Int)
    }

}

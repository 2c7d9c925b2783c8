/*
 * A bottom dialog for picking an alarm time and the weekdays it repeats on, which hands the choice
 * to a listener on save. onCreateView drops the title bar, inflates the layout and starts a
 * slide-up animation; onStart then pins the window to the bottom at full width with a transparent
 * background. initView, run from onViewCreated, fills the hour and minute pickers and wires the
 * seven day toggles and the save button, all of which read or write the three Clocks_ fields.
 * refreshView repaints the day toggles from the boolean array and must follow every change to it.
 */
package com.welvivex.ipa.user.presentation.fragment

import android.app.DialogFragment
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView

import cc.livvy.common.base.BaseApplication
import cc.livvy.widget.pickerview.PickerView

import com.welvivex.ipa.R

class ClockDialogFragment : DialogFragment() {

    /**
     * The dialog opens at 08:00; picker callbacks overwrite these fields, and they are sent as
     * they stand on save.
     */
    private var Clocks_mSleepAlarmHour = 8
    private var Clocks_mSleepAlarmMinute = 0
    /**
     * One flag per weekday, from index 0 for Monday to 6 for Sunday, matching the toggles in
     * initView and refreshView; all start off, so saving without touching the days sends seven
     * false values.
     */
    private val Clocks_mSleepAlarmRepeatWeek = booleanArrayOf(false, false, false, false, false, false, false)

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The no-title feature has to be requested before the dialog's content is set, so it comes
        // first; dialog!! throws if no dialog exists yet.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = inflater?.inflate(R.layout.dialog_clock, container)!!
        slideToUp(view)

        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    var mUserFragment: UserFragment? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)


        // mUserFragment is set only when the attached context is a UserFragment; otherwise it
        // stays null.
        if ((context as Any?) is UserFragment) {
            mUserFragment = context as UserFragment

        }
    }

    override fun onStart() {
        super.onStart()

        val dialogWindow = dialog.window

        // Changes to lp take effect once they are assigned back through dialogWindow.attributes,
        // so the assignment has to follow the edits.
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        dialogWindow.attributes = lp
        // A transparent background leaves only the inflated layout visible instead of the default
        // dialog frame.
        dialogWindow.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

    }

    private fun initView() {
        // Labels are zero-padded to two digits, so 7 becomes "07": hours run "00" to "23" and
        // minutes "00" to "59", and each list index equals the number it shows.
        val hours = ArrayList<String>()
        val mins = ArrayList<String>()
        (0 .. 23).forEach {
            hours.add(if (it < 10) "0$it" else "$it")
        }

        (0 .. 59).forEach {
            mins.add(if (it < 10) "0$it" else "$it")
        }

        view!!.findViewById<PickerView>(R.id.mPickerHour).setData(hours)
        view!!.findViewById<PickerView>(R.id.mPickerMin).setData(mins)
        // The selected label is parsed back to a number, so "07" gives 7; this relies on every
        // label being numeric.
        view!!.findViewById<PickerView>(R.id.mPickerHour).setOnSelectListener {
            Clocks_mSleepAlarmHour = it.toInt()
        }
        view!!.findViewById<PickerView>(R.id.mPickerMin).setOnSelectListener {
            Clocks_mSleepAlarmMinute = it.toInt()
        }
        // Selection is by index, which matches the value because both lists start at 00: the
        // default hour 8 selects "08".
        view!!.findViewById<PickerView>(R.id.mPickerHour).setSelected(Clocks_mSleepAlarmHour)
        view!!.findViewById<PickerView>(R.id.mPickerMin).setSelected(Clocks_mSleepAlarmMinute)

        view!!.findViewById<TextView>(R.id.mTextMonday).setOnClickListener {
            // Each day button flips its own flag and repaints, so tapping Monday twice leaves it
            // off again.
            Clocks_mSleepAlarmRepeatWeek[0] = !Clocks_mSleepAlarmRepeatWeek[0]
            refreshView()
        }
        view!!.findViewById<TextView>(R.id.mTextTuesday).setOnClickListener {
            Clocks_mSleepAlarmRepeatWeek[1] = !Clocks_mSleepAlarmRepeatWeek[1]
            refreshView()
        }
        view!!.findViewById<TextView>(R.id.mTextWednesday).setOnClickListener {
            Clocks_mSleepAlarmRepeatWeek[2] = !Clocks_mSleepAlarmRepeatWeek[2]
            refreshView()
        }
        view!!.findViewById<TextView>(R.id.mTextThursdays).setOnClickListener {
            Clocks_mSleepAlarmRepeatWeek[3] = !Clocks_mSleepAlarmRepeatWeek[3]
            refreshView()
        }
        view!!.findViewById<TextView>(R.id.mTextFridays).setOnClickListener {
            Clocks_mSleepAlarmRepeatWeek[4] = !Clocks_mSleepAlarmRepeatWeek[4]
            refreshView()
        }
        view!!.findViewById<TextView>(R.id.mTextSaturday).setOnClickListener {
            Clocks_mSleepAlarmRepeatWeek[5] = !Clocks_mSleepAlarmRepeatWeek[5]
            refreshView()
        }
        view!!.findViewById<TextView>(R.id.mTextSunday).setOnClickListener {
            Clocks_mSleepAlarmRepeatWeek[6] = !Clocks_mSleepAlarmRepeatWeek[6]
            refreshView()
        }

        // Paints the toggles once for the opening state, which is all off unless the array was
        // changed before initView ran.
        refreshView()

        view!!.findViewById<TextView>(R.id.mTextSave).setOnClickListener {

            // The listener gets this field's array itself along with the hour and minute; with no
            // listener set, saving only closes the dialog.
            listener?.onSave(Clocks_mSleepAlarmRepeatWeek, Clocks_mSleepAlarmHour, Clocks_mSleepAlarmMinute)

            dismiss()
        }
    }

    private fun refreshView() {
        // Each pass repaints all seven toggles from the array, so one call brings every button in
        // line with its flag whichever one changed.
        for (i in 0 until Clocks_mSleepAlarmRepeatWeek.size) {
            when (i) {
                0//星期一
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextMonday).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextMonday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextMonday).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextMonday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
                1//星期二
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextTuesday).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextTuesday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextTuesday).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextTuesday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
                2//星期三
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextWednesday).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextWednesday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextWednesday).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextWednesday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
                3//星期四
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextThursdays).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextThursdays).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextThursdays).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextThursdays).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
                4//星期五
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextFridays).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextFridays).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextFridays).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextFridays).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
                5//星期六
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextSaturday).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextSaturday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextSaturday).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextSaturday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
                6//星期天
                -> if (Clocks_mSleepAlarmRepeatWeek[i]) {
                    view!!.findViewById<TextView>(R.id.mTextSunday).setBackgroundResource(R.drawable.shape_circle_theme)
                    view!!.findViewById<TextView>(R.id.mTextSunday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.white))
                } else {
                    view!!.findViewById<TextView>(R.id.mTextSunday).setBackgroundResource(R.drawable.shape_circle_stroke_theme)
                    view!!.findViewById<TextView>(R.id.mTextSunday).setTextColor(ContextCompat.getColor(BaseApplication.getInstance(), R.color.theme))
                }
            }
        }
    }

    fun slideToUp(view: View) {
        // Starts one full view height below its resting place (Y goes from 1 to 0 relative to
        // itself) with no sideways motion and slides up over 400 ms; fillAfter keeps the end
        // position once it finishes.
        val slide = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)
        slide.duration = 400
        slide.fillAfter = true
        slide.isFillEnabled = true
        view.startAnimation(slide)

    }

    /**
     * Receives the chosen days and time on save; it can be set directly or through
     * setOnSaveClickListener.
     */
    var listener: onSaveClickListener? = null

    /**
     * repeatWeek is indexed Monday first, hour runs from 0 to 23 and minute from 0 to 59, as the
     * pickers produce them.
     */
    open interface onSaveClickListener {
        fun onSave(repeatWeek: BooleanArray, hour: Int, minute: Int)
    }

    fun setOnSaveClickListener(listener: onSaveClickListener) {
        this.listener = listener
    }
}

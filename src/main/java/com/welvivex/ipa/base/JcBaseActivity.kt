/*
 * Base activity that binds the title-bar views when a layout is set by resource id, and adds
 * helpers that restyle that bar, a lazily built loading dialog and two kinds of toast. Every
 * title-bar helper acts through nullable fields that setContentView(Int) fills, so these helpers
 * have no effect before that call or on a layout without those views. finish plays a slide
 * transition, and together with onDestroy it keeps ActivityStack membership in step with the
 * activity's life. The loading and toast methods match BaseView's signatures, but the class does
 * not declare that interface.
 */
package com.welvivex.ipa.base

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cc.livvy.common.stack.ActivityStack
import cc.livvy.widget.loadingdialog.LoadingDialog
import cc.livvy.widget.toast.JcToastView

import com.welvivex.ipa.R

/**
 * Base screen that is registered in ActivityStack from onCreate until finish or destroy, and that binds an
 * optional title bar from the content layout.
 */
open class JcBaseActivity : AppCompatActivity(){

    /**
     * Created on the first showLoadingView and reused after that; it is never set back to null.
     */
    private var mLoadingDialog : LoadingDialog? = null

    // region字段定义

    internal var mViewBack : View? = null

    /** title 父布局*/
    internal var mLayoutTitleParent : View? = null

    /** title 返回按钮*/
    internal var mImageBack : ImageView? = null

    /** title 标题*/
    internal var mTextTitle : TextView? = null

    /** title 右侧按钮的父布局*/
    internal var mViewRight : View? = null

    /** title 右侧按钮*/
    internal var mImageRight : ImageView? = null

    /** title 底部的分割线*/
    internal var mToolViewLine : View? = null

    // endregion


    // region 重写方法
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getInstanse().addActivity(this)
    }

    override fun finish() {
        super.finish()
        // The transition is applied right after super.finish, so it replaces the default exit
        // animation.
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out)
        // Removed at finish(), and again at destruction for an activity destroyed without it.
        ActivityStack.getInstanse().removeActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstanse().removeActivity(this)
    }

    override fun setContentView(layoutResID:Int) {
        // Only this Int overload binds the title-bar fields; a layout passed through
        // setContentView(View) leaves them all null.
        super.setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
        try {
            // The lookups run in this order: if mImageBack, mTextTitle or mImageRight is missing,
            // its non-null cast throws, the catch discards the exception, and every later lookup
            // and the back-click listener are skipped.
            mViewBack = findViewById<View>(R.id.mViewBack)
            mLayoutTitleParent = findViewById<View>(R.id.mLayoutTitleParent)
            mImageBack = findViewById<View>(R.id.mImageBack) as ImageView
            mTextTitle = findViewById<View>(R.id.mTextTitle) as TextView
            mViewRight = findViewById<View>(R.id.mViewRight)
            mImageRight = findViewById<View>(R.id.mImageRight) as ImageView
            mToolViewLine = findViewById<View>(R.id.mToolViewLine)

            // A tap on the back area calls finish, which also plays the slide transition and
            // removes the activity from ActivityStack.
            mViewBack?.run {
                setOnClickListener {
                    finish()
                }
            }
        } catch (e : Throwable){
            
        }
    }

    // endregion


    // region view 操作方法
    /**
     * 给返回键的后面设置标题
     */
    fun setTitle(title: String) {
        // This String overload sets only the title-bar text; the Activity's own
        // setTitle(CharSequence) is not called.
        mTextTitle?.run {
            text = title
        }
    }

    /**
     * 设置toolbar的背景色
     */
    fun setToolbarColor( color : Int ) {
        // The argument is a color value, not a resource id, because it goes straight to
        // setBackgroundColor.
        mLayoutTitleParent?.run {
            setBackgroundColor(color)
        }
    }

    /**
     * 全屏样式：隐藏分割线，isDark为true时标题文字和返回图标使用浅色，否则使用深色
     */
    fun startFullStyleModel(isDark : Boolean) {
        // 隐藏底部分割线
        mToolViewLine?.run {
            visibility = View.GONE
        }
        if (isDark) {
            mTextTitle?.run {
                setTextColor(ContextCompat.getColor(this@JcBaseActivity, R.color.white))
            }
            mImageBack?.run {
                setImageResource(R.drawable.ic_svg_back)
            }
        } else {
            mTextTitle?.run {
                setTextColor(ContextCompat.getColor(this@JcBaseActivity, R.color.text_333))
            }
            mImageBack?.run {
                setImageResource(R.drawable.ic_svg_back_black)
            }
        }
    }

    /**
     * 设置右侧的图片
     */
    fun setRightImage(resId: Int) {
        mViewRight?.run {
            // Makes the right-side container visible; nothing in this class hides it again.
            visibility = View.VISIBLE
        }

        mImageRight?.run {
            // The image is set as the view's background rather than its src, so it is stretched to
            // the view's bounds.
            setBackgroundResource(resId)
        }
    }

    fun setOnRightClickListener(listener: View.OnClickListener) {
        // The listener goes on the container rather than the image, so the whole right area
        // responds to taps; it does not make that area visible, which setRightImage does.
        mViewRight?.run {
            setOnClickListener(listener)
        }
    }
    // endregion

    // region 加载弹窗

    fun showLoadingView() {
        // Exceptions from building or showing the dialog are caught and ignored, so a failed show
        // leaves no dialog on screen and no error.
        try {
            if (mLoadingDialog == null) {
                // The dialog belongs to this activity, can be cancelled by the user and does not
                // dim the screen behind it.
                mLoadingDialog = LoadingDialog.create(this).setStyle(LoadingDialog.Style.SPIN_INDETERMINATE)
                        .setCancellable(true)
                        .setDimAmount(0f)
            }

            mLoadingDialog?.run {
                show()
            }
        } catch (e: Throwable) {
        }
    }

    fun dismissLoadingView() {
        // Does nothing when no dialog has been built yet; exceptions from dismiss are ignored.
        try {
            mLoadingDialog?.run {
                dismiss()
            }
        } catch (e: Throwable) {
        }
    }

    fun showToast(msg: String) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        // Centres the short toast on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    fun showToast(title: String?, text: String?) {
        // Shows a two-part toast for the short duration; both title and text may be null.
        val toast = JcToastView.makeText(this, title, text, Toast.LENGTH_SHORT)
        toast.show()
    }

    // endregion

}

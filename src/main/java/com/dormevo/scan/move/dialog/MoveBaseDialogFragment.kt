/*
 * Provides a DialogFragment base whose subclasses supply the layout id, title choice, width scale
 * and enter animation through abstract hooks. onCreateView drops the window title and reads
 * display metrics. onViewCreated passes the view to viewCreated and starts the enter animation,
 * and onStart clears the window background and sizes the width from the scale. show, dismiss and
 * onDismiss share the isShown flag, and show and dismiss update it under DIALOG_LOCK, so repeated
 * show calls add the fragment only once. After each state save, a noteStateNotSaved method is
 * found by reflection and invoked, and its target and the method are cached.
 */
package com.dormevo.scan.move.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * 对话框Fragment基类，支持设置宽度比例和进场动画
 */
abstract class MoveBaseDialogFragment : DialogFragment() {
    /**
     * Per-instance lock that show() and dismiss() hold while they read and write isShown.
     */
    private val DIALOG_LOCK: Any = Any()
    /**
     * Set in onViewCreated only after viewCreated returns; as a lateinit property it throws if it
     * is read before that.
     */
    lateinit var mRootView // 根view
            : View
    var mDialogListener: DialogListener? = null // 监听器
    /**
     * True from the moment show() commits the add until a dismissal clears it; show() does nothing
     * while it is true.
     */
    private var isShown // 是否已经显示
            = false
    /**
     * Window width in pixels, or WRAP_CONTENT, computed in onStart from widthScale and dm.
     */
    var width = 0
    var widthScale = 1f
    /**
     * Filled only in onCreateView when there is no title and a dialog exists; onStart reads it for
     * any non-zero width scale.
     */
    var dm // 屏幕显示参数
            : DisplayMetrics? = null

    /**
     * Cached together with noteStateNotSavedMethod after the first successful reflective lookup,
     * so later saves skip the search.
     */
    var fragmentMgr: Any? = null

    var noteStateNotSavedMethod: Method? = null

    /**
     * Simple class names at which the superclass walk in invokeFragmentManagerNoteStateNotSaved
     * stops.
     */
    val activityClassName = arrayOf("Activity", "FragmentActivity")

    interface DialogListener {
        /**
         * 确认点击事件
         */
        fun onConfirm()

        /**
         * 取消按钮点击事件
         */
        fun onCancel()

        /**
         * 输入完成点击事件
         *
         * @param values 输入的内容
         */
        fun onInputConfirm(vararg values: String?)

        /**
         * 图片加载成功
         */
        fun onLoadImgSuccess()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature is requested here, before the inflated view becomes the dialog's
        // content.
        if (!hasTitle() && dialog != null) {
            // 去掉对话框标题
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dm = activity!!.resources.displayMetrics
        }
        // A subclass returning 0 as layoutId fails here with an exception instead of inflating
        // nothing.
        if (layoutId == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * 返回当前的布局id
     */
    abstract val layoutId: Int

    /**
     * 是否有标题栏
     */
    abstract fun hasTitle(): Boolean

    /**
     * 视图创建完成
     */
    abstract fun viewCreated(view: View?, savedInstanceState: Bundle?)

    /**
     * 允许状态丢失地关闭，关闭失败时仍记为已显示
     */
    override fun dismiss() {
        // If dismissAllowingStateLoss throws, isShown stays true, so show() keeps refusing to add
        // the fragment again.
        synchronized(DIALOG_LOCK) {
            try {
                super.dismissAllowingStateLoss()
                isShown = false
            } catch (e: Exception) {
                isShown = true
            }
        }
    }

    /**
     * Closing by the back key or a touch outside does not pass through dismiss(), so isShown is
     * reset here as well.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

    /**
     * 展示dialog框
     *
     * @param manager
     */

    fun show(manager: FragmentManager) {
        // While isShown is true nothing is done, so a dialog on screen stays. Otherwise a first
        // transaction removes this fragment and a second one adds it, under the fixed tag
        // "BaseDialogFragment"; any exception resets isShown so that a later call can retry.
        isCancelable = isCancelable
        synchronized(DIALOG_LOCK) {
            if (!isShown) {
                val ft = manager.beginTransaction()
                ft.remove(this)
                ft.commit()
                try {
                    // The remove committed above is carried out asynchronously, so the fragment
                    // may still be added here. It is then dismissed, and the add below happens
                    // only once isAdded reads false.
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val fragmentTransaction =
                            manager.beginTransaction()
                        fragmentTransaction.add(this, "BaseDialogFragment")
                        fragmentTransaction.commit()
                        // Set right after the commit, before the dialog is on screen, so a second
                        // call made in the meantime returns without adding again.
                        isShown = true
                    }
                } catch (e: Exception) {
                    isShown = false
                }
            }
        }
    }


    /**
     * 展示Dialog
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val ft =
            fragmentManager.beginTransaction()
        // Looks up a fragment under this fragment's own tag; show() always adds under the tag
        // "BaseDialogFragment".
        val fragment = fragmentManager.findFragmentByTag(tag)
        if (fragment != null) {
            ft.remove(fragment)
        }
        ft.addToBackStack(null)
        // The display itself goes through show() and its isShown guard.
        show(fragmentManager)
    }

    /**
     * 是否能手动取消 true ： 可以 false： 不可以
     */
    abstract override fun isCancelable(): Boolean

    /**
     * 设置进出动画 通过R.anim 获取动画资源id即可
     */
    abstract fun animIn(): Int

    /**
     * 设置进出动画 通过R.anim 获取动画资源id即可
     */
    abstract fun animOut(): Int



    /**
     * 关闭Dialog
     */
    abstract fun dismissDialog()

    /**
     * 设置dialog的可视区域宽度 比例，0即是-2,（1-0）代表百分比
     */
    abstract fun setWidthScale(): Float

    /**
     * 是否需要背景阴影
     */
    abstract fun dimAmountIsZero(): Boolean

    /**
     * 设置dialog显示位置 Gravity.CENTER
     * 居中显示, Gravity.BOTTOM: 底部, Gravity.TOP:顶部
     */
    abstract fun getGravity(): Int

    /**
     * 与gravity 配合使用
     */
    abstract fun getX(): Int

    /**
     * 与gravity 配合使用
     */
    abstract fun getY(): Int

    override fun onStart() {
        super.onStart()
        // Runs on each start, so the background and width are applied again whenever the dialog
        // returns to the foreground.
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                val drawable = ColorDrawable(Color.parseColor("#00000000"))
                window.setBackgroundDrawable(drawable)
                widthScale = setWidthScale()
                // Example: a scale of 0.8 on a 1080-pixel-wide screen gives (1080 * 0.8).toInt() =
                // 864 pixels, and a scale of exactly 0 gives WRAP_CONTENT.
                width =
                    if (widthScale == 0.0f) WindowManager.LayoutParams.WRAP_CONTENT else ((dm!!.widthPixels * widthScale).toInt())
                val params = window.attributes
                params.width = width
                // The modified attributes are assigned back so that the window applies the new
                // width.
                window.attributes = params
            }
        }
    }

    @Throws(NoSuchFieldException::class)
    fun prepareField(cls: Class<*>, fieldName: String): Field {
        // Looks only at fields declared on cls itself, not inherited ones; a missing name throws
        // NoSuchFieldException.
        val field = cls.getDeclaredField(fieldName)
        try {
            // Makes a private field readable through Field.get on this object.
            field.setAccessible(true)
        } finally {
            cls.superclass
        }
        return field
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Places the reflective noteStateNotSaved call after every state save.
        invokeFragmentManagerNoteStateNotSaved()
    }

    /**
     * 通过反射调用宿主Activity中FragmentManager的noteStateNotSaved
     */
    fun invokeFragmentManagerNoteStateNotSaved() {
        // Returns without doing anything below API level 11.
        if (Build.VERSION.SDK_INT < 11) {
            return
        }
        // Every exception in the lookup or the invocation is swallowed, so a failed search or call
        // ends the method silently.
        try {
            // Once both the target and the method are cached, the method is invoked directly.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
                return
            }
            // Starting with the direct superclass, climbs the class chain until a simple name
            // equals an entry of activityClassName. The declared field "mFragments" of that class
            // is then read from this object.
            var cls: Class<*> = javaClass
            do {
                cls = cls.superclass
            } while (!(activityClassName[0] == cls.simpleName
                        || activityClassName[1] == cls.simpleName)
            )
            val fragmentMgrField = prepareField(cls, "mFragments")
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField[this]
                noteStateNotSavedMethod = if (fragmentMgr != null) {
                    // Searches the manager's class chain for a no-argument noteStateNotSaved
                    // method and yields null when none is found.
                    getDeclaredMethod(fragmentMgr!!, "noteStateNotSaved")
                } else {
                    null
                }
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentMgr)
                }
            }
        } catch (ex: Exception) {
        }
    }

    fun getDeclaredMethod(
        target: Any,
        methodName: String,
        vararg parameterTypes: Class<*>
    ): Method? {
        // Tries each class from the target's own class upward, catching each failed lookup and
        // moving to the superclass. The walk stops before Object, whose methods are never
        // searched, and null means no match.
        var method: Method? = null
        var cls: Class<*>? = target.javaClass
        while (cls != Any::class.java) {
            try {
                method = cls!!.getDeclaredMethod(methodName, *parameterTypes)
                return method
            } catch (e: Exception) {
                cls = cls?.superclass
            }
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewCreated runs before mRootView is assigned, so subclasses must use the passed view
        // there rather than mRootView.
        viewCreated(view, savedInstanceState)
        mRootView = view
        // An animIn() of 0 means no enter animation; otherwise the resource is loaded against the
        // host activity and played on the root view.
        if (animIn() != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, animIn()))
        }
    }

    fun setOnDialogListener(listener: DialogListener?) {
        this.mDialogListener = listener
    }
}

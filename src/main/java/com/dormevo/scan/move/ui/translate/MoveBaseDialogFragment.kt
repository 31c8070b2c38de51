/*
 * Serves as a base for dialog fragments whose look and behaviour come from subclass overrides:
 * layout id, title, width scale, enter animation and cancelability. onCreateView stores the
 * display metrics and inflates the layout. onStart clears the window background and sizes its
 * width from those metrics. onViewCreated hands the view to viewCreated before starting the enter
 * animation. show and dismiss share isShown under DIALOG_LOCK, so calling show again while a
 * dialog is on screen does nothing. After each state save, a reflective call to noteStateNotSaved
 * is attempted, and the method and its target are cached in fields.
 */
package com.dormevo.scan.move.ui.translate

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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class MoveBaseDialogFragment : DialogFragment() {
    var dm: DisplayMetrics? = null
    var width = 0
    var widthScale = 1f
    /**
     * Cached together with fragmentMgr after the first successful lookup; once both are set, the
     * reflective search is skipped.
     */
    var noteStateNotSavedMethod: Method? = null
    var fragmentMgr: Any? = null
    /**
     * Simple class names that end the superclass walk in invokeFragmentManagerNoteStateNotSaved.
     */
    val activityClassName = arrayOf("Activity", "FragmentActivity")

    //判断弹窗是否已经在显示，防止重复显示
    private var isShown = false

    //自己封装回调监听
    var mDialogListener: DialogListener? = null

    /**
     * Guards isShown, so show and dismiss do not interleave their updates of it.
     */
    private val DIALOG_LOCK = Any()

    //用于动画设置
    lateinit var mRootView: View

    //初始化布局
    abstract fun getLayoutId(): Int

    //设置弹框在中心点
    abstract fun getGravity(): Int

    //设置弹框X轴偏移量
    abstract fun getX(): Int

    //设置弹框Y轴偏移量
    abstract fun getY(): Int

    //设置宽度比列
    abstract fun setWidthScale(): Float

    //设置进入动画
    abstract fun animIn(): Int

    //设置出去动画
    abstract fun animOut(): Int

    //设置背景遮罩颜色为空
    abstract fun dimAmountIsZero(): Boolean

    //设置是否点击外部消失
    abstract override fun isCancelable(): Boolean

    //界面初始化
    abstract fun viewCreated(view: View, savedInstanceState: Bundle?)

    abstract fun hasTitle(): Boolean
    abstract fun dismissDialog()
    // Closing by the back key or a touch outside does not pass through dismiss(), so isShown is
    // reset here as well.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShown = false
    }

     /**
      * dismissAllowingStateLoss is used so that a dismiss after the state is saved does not throw.
      * isShown becomes false on success and stays true if the call throws, so show keeps refusing.
      */
     override fun dismiss() {
        synchronized(DIALOG_LOCK) {
            isShown = try {
                super.dismissAllowingStateLoss()
                false
            } catch (e: Exception) {
                true
            }
        }

    }


    /**
     * Searches the object's class, then each superclass, for a method declared there with this
     * name and these parameter types, non-public ones included. It returns the first match, or
     * null once the walk reaches Any.
     */
    fun getDeclaredMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var method: Method?
        var clazz: Class<*> = `object`.javaClass
        while (clazz != Any::class.java) {
            method = try {
                clazz.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: Exception) {
                clazz = clazz.superclass!!
                continue
            }
            return method
        }
        return null
    }

    /**
     * Uses reflection to invoke fm.noteStateNotSaved after the instance state is saved.
     */
    fun invokeFragmentManagerNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < 11) {
            return
        }
        // Any reflection failure is swallowed, so a failed lookup or call only means the note is
        // skipped.
        try {
            // Fast path: after a successful lookup, the cached method is invoked directly on the
            // cached manager.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod!!.invoke(fragmentMgr)
                return
            }
            // Walks up the superclasses of this object's class until it finds one whose simple
            // name is Activity or FragmentActivity, and reads the field from that class.
            var cls: Class<*> = javaClass
            while (true) {
                cls = cls.superclass!!
                if (activityClassName[0] != cls.simpleName &&
                    activityClassName[1] != cls.simpleName
                ) {
                    continue
                }
                break
            }
            val fragmentMgrField = prepareField(cls,
                "mFragments")
            if (fragmentMgrField != null) {
                // The field value is read from this instance, and the method is looked up on the
                // object it holds; both are kept for the fast path.
                fragmentMgr = fragmentMgrField[this]
                noteStateNotSavedMethod = if (fragmentMgr != null) getDeclaredMethod(
                    fragmentMgr!!,
                    "noteStateNotSaved"
                ) else null
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentMgr)
                }
            }
            return
        } catch (ex: Exception) {
        }
    }

    /**
     * Looks only at fields declared on c itself, not inherited ones, and turns off access checks;
     * an absent field throws NoSuchFieldException to the caller.
     */
    @Throws(NoSuchFieldException::class)
    fun prepareField(c: Class<*>, fieldName: String): Field? {
        try {
            val field: Field = c.getDeclaredField(fieldName)
            field.isAccessible = true
            return field
        } finally {
            c.superclass
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        invokeFragmentManagerNoteStateNotSaved()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature is only removed when hasTitle() is false and a dialog exists; dm is
        // always set, as onStart reads it for any non-zero width scale.
        if (!hasTitle() && dialog != null) {
            this.dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val resources = activity!!.resources
        dm = resources.displayMetrics
        // A subclass that returns 0 fails here, before any inflation.
        if (getLayoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        // attachToRoot is false because DialogFragment puts the view into the dialog itself.
        return inflater.inflate(getLayoutId(), container, false)
    }


    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = this.dialog!!.window

            window?.apply {
                // A fully transparent background, so only the inflated layout draws; dimming
                // behind the window is not changed here.
                setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                widthScale = setWidthScale()
                // A scale of 0 means wrap content. Any other scale multiplies the screen width:
                // for example 0.8 × 1080 px gives 864 px.
                width = if (widthScale == 0f) {
                    WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    (widthScale * dm!!.widthPixels).toInt()
                }
                // The window attributes are read, changed and assigned back, since the window only
                // applies new params when they are assigned.
                val lp = attributes
                lp.width = width
                attributes = lp
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewCreated runs before mRootView is assigned, so reading mRootView inside it throws
        // UninitializedPropertyAccessException.
        viewCreated(view, savedInstanceState)
        mRootView = view
        // An animIn of 0 means no enter animation; otherwise the animation resource runs on the
        // root view.
        if (animIn() != 0) {
            mRootView.startAnimation(
                AnimationUtils.loadAnimation(activity,
                    animIn())
            )
        }

    }

    /**
     *
     * @param mDialogListener
     * 自己写的回调
     */
    fun setOnDialogListener(mDialogListener: DialogListener?) {
        this.mDialogListener = mDialogListener
    }

    interface DialogListener {
        //点击确认
        fun onConfirm()

        //将你要传给activity中的参数定义在此方法中
        fun onInputConfirm(vararg str: String)

        //点击取消
        fun onCancel()

        //点击x本地上传图片成功
        fun onLoadImgSuccess()
    }



     /**
      * Commits a remove of this fragment before the add. Both are skipped while isShown is true,
      * so a dialog on screen stays. commit is asynchronous, so isAdded may still report the old
      * state.
      */
     fun show(manager: FragmentManager) {
        // Copies the subclass's isCancelable override into the DialogFragment setting before the
        // add.
        setCancelable(isCancelable)
        synchronized(DIALOG_LOCK) {
            if (!isShown) {
                val removeTransaction = manager.beginTransaction()
                removeTransaction.remove(this)
                removeTransaction.commit()
                try {
                    // If the fragment is still attached, dismiss detaches it first; the add runs
                    // only when isAdded is then false.
                    if (this.isAdded) {
                        dismiss()
                    }
                    if (!this.isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.add(this, "BaseDialogFragment")
                        transaction.commit()
                        // The fragment is marked shown as soon as the add is committed, so later
                        // calls skip both transactions until dismiss or onDismiss resets the flag.
                        isShown = true
                    }
                } catch (e: Exception) {
                    //ignore the exception
                    isShown = false
                }
            }


        }
    }

    fun showDialog(fragmentManager: FragmentManager) {
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        val fragmentTag = tag
        val prevFragment: Fragment? = fragmentManager.findFragmentByTag(fragmentTag)
        if (prevFragment != null) {
            transaction.remove(prevFragment)
        }
        transaction.addToBackStack(null)
        // show commits its own transactions and adds the fragment under the tag
        // BaseDialogFragment.
        show(fragmentManager)
    }

}

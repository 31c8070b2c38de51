package com.dormevo.scan.move.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dormevo.scan.move.ui.translate.MoveBaseDialogFragment

/**
 * Default settings for a centred, non-cancelable dialog fragment with no title, full width scale
 * and no animations; subclasses override getLayoutId and viewCreated.
 */
open class CommonDialogMove : MoveBaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the fragment manager (rotation, process restore) through the no-argument
        // constructor, without the values and listeners its screen gave it, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun getLayoutId(): Int { return 0 }
    override fun hasTitle(): Boolean{ return false }
    override fun getX(): Int { return 0 }

    override fun getY(): Int { return 0 }

    override fun setWidthScale(): Float { return 1.0f }

    override fun isCancelable(): Boolean { return false }

    override fun animIn(): Int { return 0 }

    override fun animOut(): Int { return 0 }

    override fun dismissDialog() { }

    override fun getGravity(): Int { return Gravity.CENTER }

    override fun dimAmountIsZero(): Boolean { return false }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {

    }

}

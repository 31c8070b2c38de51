/*
 * In the same order as the activity version, mViewModel is set and observers are registered before
 * the base onViewCreated calls initView and initData.
 */
package com.dormevo.scan.move.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

abstract class MoveBaseVMFragment<VM : ViewModel> : MoveBaseFragment() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.onViewCreated(view, savedInstanceState)
    }
}

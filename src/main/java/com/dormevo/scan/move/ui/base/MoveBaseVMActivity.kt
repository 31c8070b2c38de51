/*
 * Sets mViewModel and starts observers before super.onCreate, so initView and initData, which run
 * there, can already use the view model.
 */
package com.dormevo.scan.move.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

abstract class MoveBaseVMActivity<VM : ViewModel> : MoveBaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.onCreate(savedInstanceState)
    }
}

/*
 * onCreate registers the activity with XIActivityUtil, sets the subclass layout, then calls
 * initView and initData in that order. onDestroy calls XIActivityUtil's finishActivity before the
 * framework teardown.
 */
package com.dormevo.scan.move.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dormevo.scan.move.util.XIActivityUtil

abstract class MoveBaseActivity : AppCompatActivity() {

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XIActivityUtil.INSTANCE.addActivity(this)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        XIActivityUtil.INSTANCE.finishActivity(this)
        super.onDestroy()
    }
}

/*
 * Runs a click callback for a view while dropping clicks that repeat too quickly.
 */
package com.dormevo.scan.move.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object MoveRxUtils {

    fun doubleClick(view: View,onEvent: OnEvent){
        // The first click passes and any others within the next 2 seconds are dropped, so two taps
        // 1 s apart call onEventClick once.
        RxView.clicks(view).throttleFirst(2,TimeUnit.SECONDS)
            .subscribe {
                onEvent.onEventClick()
            }
    }

    fun interface OnEvent{
        fun onEventClick()
    }
}

// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: the
// listener that receives the date picked in TimePickerView.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}

// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: the
// builder calls the app makes, kept for TimePickerView, a real date picker dialog.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(val context: Context, val listener: OnTimeSelectListener) {
    /** Which of year, month, day, hour, minute, second are shown. */
    var type = booleanArrayOf(true, true, true, false, false, false)
    var cancelText = "取消"
    var submitText = "确定"
    var titleText = ""
    var subCalSize = 17
    var titleSize = 18
    var cyclic = false
    var outSideCancelable = true
    var bgColor: Int? = null
    var submitColor: Int? = null
    var cancelColor: Int? = null
    var titleColor: Int? = null
    var titleBgColor: Int? = null
    var date: Calendar? = null
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    var labels = arrayOf("年", "月", "日", "时", "分", "秒")
    var isDialog = false
    var centerLabel = true

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setSubCalSize(size: Int) = apply { subCalSize = size }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setRangDate(startDate: Calendar?, endDate: Calendar?) = apply {
        this.startDate = startDate
        this.endDate = endDate
    }

    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }

    fun isDialog(isDialog: Boolean) = apply { this.isDialog = isDialog }
    fun isCenterLabel(isCenterLabel: Boolean) = apply { centerLabel = isCenterLabel }

    fun build() = TimePickerView(this)
}

// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry here serves: a real
// date picker dialog, one NumberPicker per field the builder's type shows, kept within the range
// date, and reporting the picked date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val b: TimePickerBuilder) {
    private val fields = intArrayOf(
        Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND
    )
    private val pickers = arrayOfNulls<NumberPicker>(6)
    private val selected = (b.date?.clone() as Calendar?) ?: Calendar.getInstance()
    private val dialog = Dialog(b.context)

    init {
        val context = b.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        b.bgColor?.let { root.setBackgroundColor(it) }

        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        b.titleBgColor?.let { bar.setBackgroundColor(it) }
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val cancel = TextView(context)
        cancel.text = b.cancelText
        cancel.textSize = b.subCalSize.toFloat()
        b.cancelColor?.let { cancel.setTextColor(it) }
        cancel.setPadding(pad, pad, pad, pad)
        cancel.setOnClickListener { dismiss() }
        val title = TextView(context)
        title.text = b.titleText
        title.textSize = b.titleSize.toFloat()
        title.gravity = Gravity.CENTER
        b.titleColor?.let { title.setTextColor(it) }
        val submit = TextView(context)
        submit.text = b.submitText
        submit.textSize = b.subCalSize.toFloat()
        b.submitColor?.let { submit.setTextColor(it) }
        submit.setPadding(pad, pad, pad, pad)
        submit.setOnClickListener {
            b.listener.onTimeSelect(selected.time, null)
            dismiss()
        }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(submit)
        root.addView(bar)

        val wheels = LinearLayout(context)
        wheels.gravity = Gravity.CENTER
        for (i in 0..5) {
            if (i >= b.type.size || !b.type[i]) continue
            val picker = NumberPicker(context)
            picker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            val label = b.labels[i]
            // Not centre-only: the label follows every value of the wheel.
            if (!b.centerLabel && label.isNotEmpty()) picker.setFormatter { "$it$label" }
            picker.setOnValueChangedListener { _, _, value -> onPicked(i, value) }
            pickers[i] = picker
            wheels.addView(picker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (b.centerLabel && label.isNotEmpty()) {
                val labelView = TextView(context)
                labelView.text = label
                wheels.addView(labelView)
            }
        }
        root.addView(wheels)
        refresh()

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(b.outSideCancelable)
        dialog.window?.let {
            if (!b.isDialog) {
                it.setGravity(Gravity.BOTTOM)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing() = dialog.isShowing

    /** Month wheels show 1-12 while Calendar counts 0-11. */
    private fun offset(i: Int) = if (i == 1) 1 else 0

    private fun onPicked(i: Int, value: Int) {
        // The day is kept within the new month, e.g. 31 March to February gives the 28th or 29th.
        val day = if (fields[i] == Calendar.DAY_OF_MONTH) value else selected.get(Calendar.DAY_OF_MONTH)
        selected.set(Calendar.DAY_OF_MONTH, 1)
        selected.set(fields[i], value - offset(i))
        selected.set(Calendar.DAY_OF_MONTH, minOf(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        refresh()
    }

    /** True when c agrees with the selection on every field before index i. */
    private fun sameUpTo(c: Calendar?, i: Int) = c != null && (0 until i).all { c.get(fields[it]) == selected.get(fields[it]) }

    private fun refresh() {
        b.startDate?.let { if (selected.before(it)) selected.timeInMillis = it.timeInMillis }
        b.endDate?.let { if (selected.after(it)) selected.timeInMillis = it.timeInMillis }
        for (i in 0..5) {
            val picker = pickers[i] ?: continue
            // With no range date, the year wheel spans every year the Calendar allows, from its
            // actual minimum to its actual maximum, unlike Android-PickerView, which defaults to
            // 1900 to 2100.
            var min = selected.getActualMinimum(fields[i])
            var max = selected.getActualMaximum(fields[i])
            if (sameUpTo(b.startDate, i)) min = b.startDate!!.get(fields[i])
            if (sameUpTo(b.endDate, i)) max = b.endDate!!.get(fields[i])
            picker.minValue = 0
            picker.maxValue = max + offset(i)
            picker.minValue = min + offset(i)
            picker.wrapSelectorWheel = b.cyclic
            picker.value = selected.get(fields[i]) + offset(i)
        }
    }
}

/*
 * Shows a two-wheel picker of source and target languages and reports the chosen pair to a
 * listener. initView fills both wheels from one list built by getTranslations, leaving the
 * auto-detect entry out of the target side. The wheel callbacks only record positions in fromIndex
 * and toIndex. The confirm button reads both lists at those positions, passes codes and display
 * names to OnSelectContentListener.sure, then dismisses.
 */
package com.dormevo.scan.move.ui.translate

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.CommonDialogMove
import com.dormevo.scan.move.util.MoveStyleUtils

class MoveTranslationDialog(val mContext: FragmentActivity) : CommonDialogMove() {
    var fromData: MutableList<MoveTranslationBean> = mutableListOf()
    var toData: MutableList<MoveTranslationBean> = mutableListOf()
    var listener: OnSelectContentListener? = null

    /**
     * These are positions into fromData and toData, not into the shared list. Starting at 1,
     * fromIndex points at the auto entry while toIndex points at en, because toData has no auto
     * entry.
     */
    var fromIndex = 1
    var toIndex = 1

    fun setOnSelectButtonListener(listener: OnSelectContentListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_translation//布局内容
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Builds a fresh list on each call, with blank entries at the first and last positions. Index
     * 1 is auto, so the default index 1 skips the leading blank.
     */
    private fun getTranslations(): List<MoveTranslationBean> {
        val translations = ArrayList<MoveTranslationBean>()
        translations.add(MoveTranslationBean("", ""))
        translations.add(MoveTranslationBean("自动检测", "auto"))
        translations.add(MoveTranslationBean("英语", "en"))
        translations.add(MoveTranslationBean("中文", "zh"))
        translations.add(MoveTranslationBean("日语", "jp"))
        translations.add(MoveTranslationBean("韩语", "kor"))
        translations.add(MoveTranslationBean("葡萄牙语", "pt"))
        translations.add(MoveTranslationBean("法语", "fra"))
        translations.add(MoveTranslationBean("德语", "de"))
        translations.add(MoveTranslationBean("意大利语", "it"))
        translations.add(MoveTranslationBean("西班牙", "spa"))
        translations.add(MoveTranslationBean("俄语", "ru"))
        translations.add(MoveTranslationBean("荷兰语", "nl"))
        translations.add(MoveTranslationBean("马来语", "may"))
        translations.add(MoveTranslationBean("瑞典语", "swe"))
        translations.add(MoveTranslationBean("印尼语", "id"))
        translations.add(MoveTranslationBean("波兰语", "pl"))
        translations.add(MoveTranslationBean("罗马尼亚语", "rom"))
        translations.add(MoveTranslationBean("土耳其语", "tr"))
        translations.add(MoveTranslationBean("希腊语", "el"))
        translations.add(MoveTranslationBean("匈牙利语", "hu"))
        translations.add(MoveTranslationBean("", ""))
        return translations
    }

    private fun initView() {
        // New lists, so a second initView does not append the languages twice.
        fromData = ArrayList()
        toData = ArrayList()
        val translations = getTranslations()
        val fromView = view.findViewById<MoveWheelView>(R.id.ry_form)
        fromView.setSelectedTextColor(MoveStyleUtils.getTextColor(mContext))
        fromData.addAll(translations)
        fromView.items = fromData
        val toView = view.findViewById<MoveWheelView>(R.id.ry_to)
        toView.setSelectedTextColor(MoveStyleUtils.getTextColor(mContext))
        toData.addAll(translations)
        // Removes auto from the target side only. For example, en at index 2 in translations
        // becomes index 1 in toData, so toIndex must never be applied to translations.
        toData.removeAt(1)
        toView.items = toData

        view.findViewById<MoveWheelView>(R.id.ry_form).onWheelViewListener = object : MoveWheelView.OnWheelViewListener() {
            // The position reported by MoveWheelView is stored as-is and later used directly as an
            // index into fromData.
            override fun onSelected(selectedIndex: Int, item: String) {
                fromIndex = selectedIndex
            }
        }
        view.findViewById<MoveWheelView>(R.id.ry_to).onWheelViewListener = object : MoveWheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String) {
                toIndex = selectedIndex
            }
        }
        view.findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        view.findViewById<ImageView>(R.id.iv_down).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            listener?.run {
                // The size check only guards against empty lists; the saved indices are not
                // range-checked. Codes go first, then display names, matching the from, to,
                // fromTxt, toTxt order of sure.
                if (fromData.size > 0 && toData.size > 0) {
                    this.sure(fromData[fromIndex].lable, toData[toIndex].lable, fromData[fromIndex].content, toData[toIndex].content)
                }
            }
            // Dismisses whether or not a listener is set.
            dismiss()
        }
    }

    /**
     * 选择选择对译语种回调
     */
    interface OnSelectContentListener {
        /**
         * Receives the source and target codes and their display names when confirm is tapped.
         */
        fun sure(from: String, to: String, fromTxt: String, toTxt: String)
    }
}

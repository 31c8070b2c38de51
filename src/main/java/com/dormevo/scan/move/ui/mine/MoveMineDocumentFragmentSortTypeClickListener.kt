package com.dormevo.scan.move.ui.mine

import com.dormevo.scan.move.dialog.SortDialogMove
import com.dormevo.scan.move.util.MoveRxUtils

/**
 * Opens the sort dialog and applies the chosen sort type and direction.
 */
class MoveMineDocumentFragmentSortTypeClickListener(private val fragment: MoveMineDocumentFragment) :
    MoveRxUtils.OnEvent {
    override fun onEventClick() {

        if (fragment.sortDialog == null) {
            fragment.sortDialog = SortDialogMove(fragment.requireActivity())
        }
        // The listener is set on every open; the dialog instance is reused.
        fragment.sortDialog!!.setOnSelectSaveListener(object :
            SortDialogMove.OnSelectSaveListener {
            override fun save(v: Int) {
                //按所选排序项的控件 id 设置排序方式和顺序
                when (v) {
                    2131231294 -> {
                        fragment.sortType = 4
                        fragment.isInvertSord = false
                        fragment.sortData()
                    }
                    2131231295 -> {
                        fragment.sortType = 5
                        fragment.isInvertSord = true
                        fragment.sortData()
                    }
                    2131231360 -> {
                        fragment.sortType = 0
                        fragment.isInvertSord = true
                        fragment.sortData()
                    }
                    2131231361 -> {
                        fragment.sortType = 1
                        fragment.isInvertSord = false
                        fragment.sortData()
                    }
                    2131231362 -> {
                        fragment.sortType = 2
                        fragment.isInvertSord = true
                        fragment.sortData()
                    }
                    2131231363 -> {
                        fragment.sortType = 3
                        fragment.isInvertSord = false
                        fragment.sortData()
                    }
                }
            }
        })
        fragment.sortDialog!!.showNow(fragment.childFragmentManager, "sortDialog")
        // isRefresh is consumed once: setDefalut receives it, then it is cleared so later opens
        // pass false.
        fragment.sortDialog!!.setDefalut(fragment.isRefresh)
        fragment.isRefresh = false
    }
}

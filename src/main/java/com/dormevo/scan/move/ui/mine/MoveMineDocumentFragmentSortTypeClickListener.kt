/*
 * Opens the sort dialog, maps the chosen option id to a sortType code and the isInvertSord flag,
 * and then asks the fragment to re-sort. isInvertSord is shared with the add-folder listener,
 * which uses it to put new folders first or last.
 */
package com.dormevo.scan.move.ui.mine

import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.SortDialogMove
import com.dormevo.scan.move.util.MoveRxUtils

class MoveMineDocumentFragmentSortTypeClickListener(private val fragment: MoveMineDocumentFragment) :
    MoveRxUtils.OnEvent {
    override fun onEventClick() {

        if (fragment.sortDialog == null) {
            fragment.sortDialog = SortDialogMove(fragment.requireActivity())
        }
        fragment.sortDialog!!.setOnSelectSaveListener(object :
            SortDialogMove.OnSelectSaveListener {
            override fun save(v: Int) {
                //按所选排序项的控件 id 设置排序方式和顺序
                when (v) {
                    // A to Z gives type 4, not inverted, and Z to A gives type 5, inverted; the
                    // creation and update options give types 0/1 and 2/3, inverted for the plain
                    // id and not for the _u id.
                    R.id.rb_sort_a -> {
                        fragment.sortType = 4
                        fragment.isInvertSord = false
                        fragment.sortData()
                    }
                    R.id.rb_sort_z -> {
                        fragment.sortType = 5
                        fragment.isInvertSord = true
                        fragment.sortData()
                    }
                    R.id.rv_sort_creat -> {
                        fragment.sortType = 0
                        fragment.isInvertSord = true
                        fragment.sortData()
                    }
                    R.id.rv_sort_creat_u -> {
                        fragment.sortType = 1
                        fragment.isInvertSord = false
                        fragment.sortData()
                    }
                    R.id.rv_sort_update -> {
                        fragment.sortType = 2
                        fragment.isInvertSord = true
                        fragment.sortData()
                    }
                    R.id.rv_sort_update_u -> {
                        fragment.sortType = 3
                        fragment.isInvertSord = false
                        fragment.sortData()
                    }
                }
            }
        })
        fragment.sortDialog!!.showNow(fragment.childFragmentManager, "sortDialog")
        // isRefresh is passed once and then cleared, so only the next opening after it is set
        // receives true.
        fragment.sortDialog!!.setDefalut(fragment.isRefresh)
        fragment.isRefresh = false
    }
}

/*
 * Sorts file records by the getPinYin result of their titles in ascending order, with
 * compareValues placing nulls first.
 */
package com.dormevo.scan.move.ui.mine

import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.ext.getPinYin
import java.util.Comparator

class MoveMineDocumentFragmentSortDataComparator6 : Comparator<FileDaoBean> {
    override fun compare(o1: FileDaoBean, o2: FileDaoBean): Int {
        return compareValues(o1.title.getPinYin(), o2.title.getPinYin())
    }
}

/*
 * Orders file records by updateTime ascending, least recently updated first; compareValues places
 * null first.
 */
package com.dormevo.scan.move.ui.mine

import com.dormevo.scan.move.dao.FileDaoBean
import java.util.Comparator

class MoveMineDocumentFragmentSortDataComparator3 : Comparator<FileDaoBean> {
    override fun compare(o1: FileDaoBean, o2: FileDaoBean): Int {
        return compareValues(o1.updateTime, o2.updateTime)
    }
}

/*
 * Orders file records by creatTime ascending, so the oldest record comes first and a null precedes
 * any value.
 */
package com.dormevo.scan.move.ui.mine

import com.dormevo.scan.move.dao.FileDaoBean
import java.util.Comparator

class MoveMineDocumentFragmentStartObserveComparator1 : Comparator<FileDaoBean>{
    override fun compare(o1: FileDaoBean, o2: FileDaoBean): Int {

        return compareValues(o1.creatTime, o2.creatTime)
    }
}

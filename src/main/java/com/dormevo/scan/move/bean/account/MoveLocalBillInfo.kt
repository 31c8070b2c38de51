/*
 * Pairs a date string with a serializable snapshot of home bill data.
 */
package com.dormevo.scan.move.bean.account

import java.io.Serializable

class MoveLocalBillInfo : Serializable {
    var date: String = ""
    var jzydHomeBillBean: MoveHomeBillBean? = null
}

/*
 * Holds one bill entry with nullable fields. Its amount is a BigDecimal here, unlike the string
 * amounts used by the home bill entries.
 */
package com.dormevo.scan.move.bean.account

import java.io.Serializable
import java.math.BigDecimal

class MoveSingleBillBean : Serializable {

    var id: Long = 0
    var billDate: String? = ""//日期
    var billName: String? = ""//支出名称
    var remarks: String? = ""//备注
    var billTypeName: String? = ""//类型名称
    var billAmount: BigDecimal? = null//支出金额
    var billType: Int? = null//类型
}

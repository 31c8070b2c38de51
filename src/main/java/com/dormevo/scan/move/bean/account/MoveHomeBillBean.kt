/*
 * Models the home screen's bill data: overall expense and income totals, the previous and next
 * month labels, and a list of daily details. Each daily detail holds its own list of account-book
 * entries. Amounts are kept as strings rather than numbers and default to "0".
 */
package com.dormevo.scan.move.bean.account

import java.io.Serializable

/**
 * 首页账单类型
 */
class MoveHomeBillBean : Serializable {
    /**
     * Null until filled, so callers must check it before walking the days.
     */
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null
    var totalExpenditureAmount: String = "0"//总支出
    var totalIncomeAmount: String = "0"//总收入
    var lastMonth: String = ""//上月
    var nextMonth: String = ""//下月

    class DailyBillDetail : Serializable {

        var id: Long = 0
        var userId: Int = 0
        val appSource: String = ""
        var billDate: String = ""//日期
        val createTime: String = ""
        var expenditureAmount: String = "0"//支出金额
        var incomeAmount: String = "0"//收入金额
        val updateTime: String = ""
        var weekFlag: String = ""//星期
        /**
         * The day's entries. Null until set, which is a separate case from an empty list.
         */
        var userAccountBooks: MutableList<UserAccountBook>? = null

        class UserAccountBook : Serializable {

            /**
             * Numeric type code, kept alongside its display name in billTypeName.
             */
            var billType: Int = 0
            var dailyBillId: Long = 0
            var id: Long = 0
            var userId: Int = 0
            val appSource: String = ""
            var billAmount: String = "0"//账单金额
            var billDate: String = ""//账单日期
            var billName: String = ""//账单名称
            var billTypeName: String = ""//账单类型名称
            val createTime: String = ""
            var remarks: String = ""//备注
            val updateTime: String = ""

        }

    }
}

/*
 * Turns bill data into rows for a sectioned list. A header row carries one day's detail, and an
 * item row carries one account-book entry. Each constructor sets only one of the two references.
 */
package com.dormevo.scan.move.bean.account

import com.chad.library.adapter.base.entity.SectionEntity

class MoveHomeSection : SectionEntity {
    override var isHeader: Boolean = false
    var userAccountBook: MoveHomeBillBean.DailyBillDetail.UserAccountBook? = null
    var dailyBillDetailMove: MoveHomeBillBean.DailyBillDetail? = null

    constructor(isHeader: Boolean, dailyBillDetailMove: MoveHomeBillBean.DailyBillDetail) {
        this.isHeader = isHeader
        this.dailyBillDetailMove = dailyBillDetailMove
    }

    /**
     * Item row: isHeader stays false and the day detail stays null.
     */
    constructor(userAccountBook: MoveHomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}

/*
 * Shows history entries as a year label and a title, with no selection or click handling.
 */
package com.dormevo.scan.move.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.TodayHistory
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveTodayHistoryAdapter :
    BaseQuickAdapter<TodayHistory, BaseViewHolder>(R.layout.hc_item_today_history) {

    override fun convert(
        holder: BaseViewHolder,
        item: TodayHistory
    ) {
        // The year number gets the 年 suffix, so 1949 shows as "1949年".
        holder.setText(R.id.tv_today_history_year, item.year.toString() + "年")
        holder.setText(R.id.tv_today_history_title, item.title)
    }

}

/*
 * Lists star entries with an icon, name and time text, marking as selected the row whose position
 * matches the value stored under "star_position".
 */
package com.dormevo.scan.move.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MoveStarBean
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveStarSelectAdapter : BaseQuickAdapter<MoveStarBean, BaseViewHolder>(R.layout.hc_item_star) {

    override fun convert(holder: BaseViewHolder, item: MoveStarBean) {
        // imgRes is used directly as an image resource id.
        holder.setImageResource(R.id.iv_star_icon, item.imgRes)
        holder.setText(R.id.tv_star_name, item.title)
        holder.setText(R.id.tv_star_time, item.numericTimes)
        // The stored value counts from 1 while adapterPosition counts from 0; a stored 3 marks the
        // third row, position 2.
        holder.setVisible(R.id.is_select, holder.adapterPosition == MoveMmkvUtil.getInt("star_position") - 1)
    }

}

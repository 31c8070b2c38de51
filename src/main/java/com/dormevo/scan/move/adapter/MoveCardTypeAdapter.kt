/*
 * Lists card types, each with a background picture chosen from its type label and a selector
 * overlay shown only for the chosen type. updateItem keeps exactly one entry chosen, and convert
 * turns that flag into the overlay's visibility.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MoveCardTypeBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveCardTypeAdapter(var mcontext: Context) :
    BaseQuickAdapter<MoveCardTypeBean, BaseViewHolder>(R.layout.dd_item_card_type) {
    init {
        // Taps on the card picture arrive as child clicks and not as item clicks.
        addChildClickViewIds(R.id.iv_card_bg)
    }

    /**
     * position must be inside data.indices, because the loop clears the old choice before
     * data[position] is read.
     */
    fun updateItem(position: Int){
        for (index in data.indices) {
            if (data[index].isChoose){
                data[index].isChoose = false
            }
        }
        // For example, with the second card chosen, calling this with 4 clears it and marks the
        // fifth card, then redraws every row.
        data[position].isChoose = true
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MoveCardTypeBean) {
        holder.setText(R.id.tv_card_type,item.type)
        // The overlay is set on both branches, so a reused view never shows a stale selector.
        if (item.isChoose){
            holder.setVisible(R.id.iv_card_selector_bg,item.isChoose)
        }else{
            holder.setGone(R.id.iv_card_selector_bg,true)
        }
        // Only an exact match on one of these labels sets a picture; any other label sets no image
        // here.
        when (item.type) {
            "卡证(双拼)" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_z_sh)
            }
            "卡证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_z)
            }
            "护照" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_huzhao)
            }
            "户口本" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_hukou_main)
            }
            "行驶证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_xingshi)
            }
            "身份证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_id)
            }
            "银行卡" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_card_bank)
            }
            "驾驶证" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_jiashi)
            }
            "户口本(双拼)" -> {
                holder.setImageResource(R.id.iv_card_bg,R.mipmap.ic_hukou_double)
            }
        }
    }
}

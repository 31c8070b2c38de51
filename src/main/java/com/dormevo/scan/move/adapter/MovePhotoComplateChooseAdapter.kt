/*
 * Shows photos with check boxes for multi-selection, keeping the state in each bean's isChoose.
 * updateAllItems sets every row and refreshes all, updateItems flips one row and refreshes only
 * that one, and convert draws the tick from the flag.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MovePhotoComplateChooseAdapter(var mcontext: Context) :
    BaseQuickAdapter<MovePhotoAlbumBean, BaseViewHolder>(R.layout.dd_item_complate_chosse_photo) {
    init {
        // Lets taps on the check box arrive as child clicks.
        addChildClickViewIds(R.id.iv_choose_state)
    }

    fun updateAllItems(choose : Boolean){
        for (index in data.indices) {
            data[index].isChoose = choose
        }
        notifyDataSetChanged()
    }

    fun updateItems(position : Int){
        // position must be a valid index into data.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: MovePhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        // Both states set an icon, so recycled rows don't keep a tick.
        if (item.isChoose){
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_yes)
        }else{
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_no)
        }
    }
}

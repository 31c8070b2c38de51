/*
 * Shows album photos, each with a check box whose picture follows the bean's isChoose flag. The
 * update methods change that flag in data and then ask for a redraw, and convert reads the flag
 * back, so data is the only place selection lives.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveCameraChoosePictureAdapter(var mcontext: Context) :
    BaseQuickAdapter<MovePhotoAlbumBean, BaseViewHolder>(R.layout.dd_item_photo_album) {
    init {
        // Registered so taps on the check box reach the child-click listener instead of counting
        // as a tap on the whole row.
        addChildClickViewIds(R.id.iv_choose_state)
    }

    fun updateAllItems(choose : Boolean){
        for (index in data.indices) {
            data[index].isChoose = choose
        }
        notifyDataSetChanged()
    }

    fun updateItems(position : Int){
        // Toggles one photo and redraws only that row.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
    fun updateSingleItems(position : Int){
        for (index in data.indices) {
            data[index].isChoose = false
        }
        // Every flag was just cleared, so this always ends true: a single selection, and tapping
        // the already checked photo keeps it checked.
        data[position].isChoose = !data[position].isChoose
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MovePhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        // Both branches set the icon, so a reused holder never keeps the previous row's tick.
        if (item.isChoose){
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_yes)
        }else{
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_no)
        }
    }
}

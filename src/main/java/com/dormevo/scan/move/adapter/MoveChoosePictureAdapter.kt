/*
 * Binds album photos to rows with a check box, keeping selection in each bean's isChoose field.
 * Select-all, single toggle and single-choice changes all edit data first and then refresh, so
 * convert only has to mirror the flag.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveChoosePictureAdapter(var mcontext: Context) :
    BaseQuickAdapter<MovePhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_album) {
    init {
        // Makes the check box report child clicks separately from row clicks.
        addChildClickViewIds(R.id.iv_choose_state)
    }

    fun updateAllItems(choose : Boolean){
        for (index in data.indices) {
            data[index].isChoose = choose
        }
        notifyDataSetChanged()
    }

    fun updateItems(position : Int){
        // A toggle that refreshes just this position.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }
    fun updateSingleItems(position : Int){
        for (index in data.indices) {
            data[index].isChoose = false
        }
        // Since all flags were reset above, this always sets the row to checked, even when it was
        // checked before.
        data[position].isChoose = !data[position].isChoose
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MovePhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        // Setting the icon on both branches clears any tick left on a recycled row.
        if (item.isChoose){
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_yes)
        }else{
            holder.setImageResource(R.id.iv_choose_state,R.mipmap.check_box_no)
        }
    }
}

/*
 * Lists photos showing a thumbnail, the name, the format and the file's last-modified time, all
 * taken from the bean's fields except the time.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MovePhotoAlbumBean
import com.dormevo.scan.move.util.MoveDateUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File

class MovePhotoFormatAdapter(var mcontext: Context) :
    BaseQuickAdapter<MovePhotoAlbumBean, BaseViewHolder>(R.layout.item_photo_format) {

    override fun convert(holder: BaseViewHolder, item: MovePhotoAlbumBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_choose_pic)
        Glide.with(mcontext).load(item.path).into(imageView)
        holder.setText(R.id.tv_name,item.name)
        holder.setText(R.id.tv_format,item.format)
        // The time is read from the file at item.path each time the row binds, not stored in the
        // bean.
        holder.setText(R.id.tv_time,MoveDateUtils.getFileLastModifiedTime(File(item.path)))
    }
}

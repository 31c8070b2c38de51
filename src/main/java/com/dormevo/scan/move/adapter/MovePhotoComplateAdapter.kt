/*
 * Shows each image path string as a picture in its row, loaded by Glide; the list holds plain
 * paths, with no selection state.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MovePhotoComplateAdapter(var mcontext: Context) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.dd_item_complate_photo) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val imageView = holder.getView<ImageView>(R.id.iv_file_image)
        Glide.with(mcontext).load(item).into(imageView)
    }
}

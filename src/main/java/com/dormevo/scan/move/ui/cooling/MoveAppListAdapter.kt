/*
 * Loads each Drawable item into the row's iv_app_icon image view through Glide, using the context
 * given at construction rather than the view holder's.
 */
package com.dormevo.scan.move.ui.cooling

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.dormevo.scan.move.R
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveAppListAdapter(val mcontext: Context) : BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.item_app) {
    override fun convert(holder: BaseViewHolder, item: Drawable) {
        Glide.with(mcontext).load(item).into(holder.getView<ImageView>(R.id.iv_app_icon))
    }

}

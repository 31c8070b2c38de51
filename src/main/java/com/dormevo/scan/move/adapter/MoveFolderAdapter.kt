/*
 * Lists FileDaoBean entries by showing each title in a row, with no selection state and no child
 * clicks.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.FileDaoBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MoveFolderAdapter(var mcontext: Context) :
    BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.dd_item_folder) {

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        holder.setText(R.id.tv_folder_name,item.title)
    }
}

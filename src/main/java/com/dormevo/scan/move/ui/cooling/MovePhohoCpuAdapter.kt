/*
 * Binds CPU scan rows. Each row shows its content text and, depending on isComplate, either a
 * progress indicator or a completion icon, never both.
 */
package com.dormevo.scan.move.ui.cooling

import android.content.Context
import com.dormevo.scan.move.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MovePhohoCpuAdapter(val mcontext: Context) : BaseQuickAdapter<MovePhoneCpuScanBean, BaseViewHolder>(R.layout.item_phone_cpu) {
    override fun convert(holder: BaseViewHolder, item: MovePhoneCpuScanBean) {
        holder.setText(R.id.tv_content, item.content)

        // Unfinished rows show progress and hide the completion icon. setGone removes a view from
        // the layout rather than only hiding it.
        if (!item.isComplate) {
            holder.setVisible(R.id.progress, true)
            holder.setGone(R.id.iv_complate, true)

        } else {
            holder.setGone(R.id.progress, true)
            holder.setVisible(R.id.iv_complate, true)
        }
    }

}

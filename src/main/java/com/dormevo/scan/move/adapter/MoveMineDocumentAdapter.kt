/*
 * Shows folder and file records from FileDaoBean in one list, switching each row between a folder
 * layout and a file layout. Folder rows parse fileDaoBeans as a JSON list to show a child count,
 * while file rows parse images as a JSON list of paths for the cover and picture count. Selection
 * changes go through updateAllItems and updateItems, and convert redraws the shared select box
 * from isChoose.
 */
package com.dormevo.scan.move.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.util.MoveDateUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class MoveMineDocumentAdapter(var mcontext: Context) :
    BaseQuickAdapter<FileDaoBean, BaseViewHolder>(R.layout.dd_item_document) {
    init {
        // Two child views report clicks, the folder's more button and the choose box, so the
        // listener has to tell them apart by view id.
        addChildClickViewIds(R.id.iv_fold_more)
        addChildClickViewIds(R.id.iv_file_choose)
    }

    /**
     * Folders are skipped when selecting, so select-all only changes file rows; clearing clears
     * folders too.
     */
    fun updateAllItems(choose : Boolean){
        for (index in data.indices) {
            if (!choose || !data[index].isFolder){
                data[index].isChoose = choose
            }
        }
        notifyDataSetChanged()
    }

    fun updateItems(position : Int){
        // Flips one row's flag, folder or file, and refreshes just that row.
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: FileDaoBean) {
        if (item.isFolder){
            // Both layouts get their visibility set on every bind, because one holder may show a
            // folder row and later a file row.
            holder.setVisible(R.id.ly_fold,true)
            holder.setGone(R.id.ly_file,true)
            holder.setText(R.id.tv__fold_title,item.title)
            // The TypeToken keeps the generic list type so Gson can build a typed list of records.
            val listType: Type = object : TypeToken<List<FileDaoBean?>?>() {}.type
            val mGson = Gson()
            // Null or empty JSON skips parsing and shows a zero count.
            if (item.fileDaoBeans.isNullOrEmpty()){
                holder.setText(R.id.tv_fold_number,"0项")
            }else{
                // The count is the size of the parsed list; a JSON array of three records shows
                // "3项".
                val children: List<FileDaoBean> = mGson.fromJson(item.fileDaoBeans, listType)
                holder.setText(R.id.tv_fold_number,"${children.size}项")
            }
        }else{
            holder.setGone(R.id.ly_fold,true)
            holder.setVisible(R.id.ly_file,true)
            // This time the token describes a list of image path strings.
            val listType: Type = object : TypeToken<List<String?>?>() {}.type
            val mGson = Gson()
            // A file with no images shows no cover and a count of 0, so a recycled view keeps
            // nothing of the previous row.
            val imageList: List<String> = if (item.images.isNullOrEmpty()) emptyList() else mGson.fromJson(item.images, listType)
            val imageView = holder.getView<ImageView>(R.id.iv_file_image)
            if (imageList.size > 0){
                // The first path in the list becomes the cover.
                Glide.with(mcontext).load(imageList[0]).into(imageView)
            }else{
                Glide.with(mcontext).clear(imageView)
            }
            holder.setText(R.id.tv_file_title,item.title)
            holder.setText(R.id.tv_image_number,imageList.size.toString())
            holder.setText(R.id.tv_time,MoveDateUtils.convertMsToDate(item.creatTime))
            // The numeric type code is turned into a label by getType.
            holder.setText(R.id.tv_type,getType(item.type))

        }
        // Folder and file rows share the select box.
        if (item.isChoose){
            holder.setImageResource(R.id.iv_file_choose,R.mipmap.check_box_yes)
        }else{
            holder.setImageResource(R.id.iv_file_choose,R.mipmap.ic_check_no)
        }
    }

    /**
     * Codes 1 to 6 each have their own label; any other value, including 0 or a negative, falls to
     * the default label.
     */
    private fun getType(documentType: Int): String {
        return when (documentType) {
            1 -> {
                "证件扫描"
            }
            2 -> {
                "拍图识字"
            }
            3 -> {
                "红酒识别"
            }
            4 -> {
                "营业执照核验"
            }
            5 -> {
                "试卷分析"
            }
            6 -> {
                "拍照翻译"
            }
            else -> {
                "文档扫描"
            }
        }

    }
}

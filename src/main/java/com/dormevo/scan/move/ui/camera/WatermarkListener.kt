/*
 * Adds a text watermark to every page of the previewed photos, or removes it when the entered text
 * is empty. Non-empty text copies photos into marketPhotos. A background thread then passes each
 * page through Luban compression, EXIF rotation and addMarket. Progress updates are posted to the
 * UI thread. The page with the last index dismisses the progress dialog and loads
 * marketPhotos.paths into the adapter. For contentType 1 with one of the listed card prefixes, the
 * two card image views and copyPhotos are also updated.
 */
package com.dormevo.scan.move.ui.camera

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.EditContentDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ext.readPictureDegree
import com.dormevo.scan.move.ext.rotateBitmap
import com.dormevo.scan.move.util.MoveRxUtils
import com.bumptech.glide.Glide
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import kotlin.concurrent.thread

class WatermarkListener(private val activity: MovePhotoPreviewActivity):MoveRxUtils.OnEvent{
    override fun onEventClick() {
        if (activity.editContentDialog == null) {
            // The dialog is cached on the activity and reused, like the other listeners' dialogs.
            activity.editContentDialog = EditContentDialogMove(activity, "添加水印", "请输入30字以下水印内容")
        }
        activity.editContentDialog!!.setConfirmListen(object : EditContentDialogMove.OnClickListen {
            override fun onClickConfrim(content: String) {
                if (content.isEmpty()) {
                    activity.marketPhotos = null
                    //身份证 户口本等的 特殊处理
                    if(activity.contentType == 1 && (activity.cardType!!.startsWith("身份证") ||  activity.cardType!!.startsWith("户口本(双拼)") ||  activity.cardType!!.startsWith("卡证(双拼)"))){
                        val paths = ArrayList<String>()
                        paths.addAll(activity.photos!!.paths!!)
                        // copyPhotos gets a new list, so later edits to copyPhotos.paths leave the
                        // list in photos.paths unchanged.
                        activity.copyPhotos = Photo(paths,activity.photos!!.type,activity.photos!!.title, activity.cardType?:"",0,activity.photos!!.creatTime)

                        for (index in activity.copyPhotos!!.paths!!.indices) {
                           // Index 0 goes to iv_one and every other index goes to iv_two. With
                           // three pages, page 2 would replace page 1 in iv_two.
                           if (index ==  0){
                               Glide.with(activity).load(activity.copyPhotos!!.paths!![index]).into(activity.findViewById<ImageView>(R.id.iv_one))
                           }else{
                               Glide.with(activity).load(activity.copyPhotos!!.paths!![index]).into(activity.findViewById<ImageView>(R.id.iv_two))
                           }
                        }

                        activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
                    }else{
                        activity.mAdapter.setNewInstance(activity.photos!!.paths)
                    }
                    // Clearing the watermark ends here, so no compression runs and no progress
                    // dialog is shown.
                    return
                }
                val paths = ArrayList<String>()
                paths.addAll(activity.photos!!.paths!!)
                // The watermark pass works on this separate copy of the path list; addMarket
                // receives page index k.
                activity.marketPhotos = Photo(paths,activity.photos!!.type,activity.photos!!.title, activity.cardType?:"",0,activity.photos!!.creatTime)
                val marketPhotos = activity.marketPhotos ?: return
                //请求并且处理数据
                var index = 0
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogMove(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                activity.updateProgress(index)
                // Compression and decoding run off the UI thread; adapter and progress updates go
                // back through runOnUiThread.
                thread {
                    for (k in marketPhotos.paths!!.indices) {
                        // ignoreBy(100) makes Luban skip compressing files smaller than 100 KB.
                        Luban.with(activity).load(marketPhotos.paths!![k]).ignoreBy(100).setCompressListener(object :
                            OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {

                                val options: BitmapFactory.Options = BitmapFactory.Options()
                                // The rotation is read from the compressed file and applied before
                                // addMarket, so the watermark is drawn on the upright image.
                                val degree: Int = readPictureDegree(
                                    file.absolutePath
                                )
                                var bitmap = BitmapFactory.decodeFile(
                                    file.absolutePath, options
                                );
                                if (degree != 0) bitmap = rotateBitmap(bitmap, degree)
                                // A failed decode adds no watermark to this image, but it still
                                // counts towards the progress.
                                if (bitmap != null) activity.addMarket(bitmap,content,k)
                                if(activity.contentType == 1 && (activity.cardType!!.startsWith("身份证") ||  activity.cardType!!.startsWith("户口本(双拼)") ||  activity.cardType!!.startsWith("卡证(双拼)"))){
                                    if(k ==  0){
                                        Glide.with(activity).load(activity.marketPhotos!!.paths!![k]).into(activity.findViewById<ImageView>(R.id.iv_one))
                                    }else{
                                        Glide.with(activity).load(activity.marketPhotos!!.paths!![k]).into(activity.findViewById<ImageView>(R.id.iv_two))
                                    }

                                    // copyPhotos is rebuilt after every page, so it follows
                                    // marketPhotos as pages are watermarked.
                                    val paths2 = ArrayList<String>()
                                    paths2.addAll(activity.marketPhotos!!.paths!!)
                                    activity.copyPhotos = Photo(paths2,activity.marketPhotos!!.type,activity.marketPhotos!!.title,
                                        activity.cardType?:"",0,activity.marketPhotos!!.creatTime)

                                    // When the last index is reached, the card layout also loads
                                    // copyPhotos.paths into the adapter, before the refresh below
                                    // loads marketPhotos.paths.
                                    if(k == marketPhotos.paths!!.size-1){
                                        activity.runOnUiThread{
                                            activity.mAdapter.setNewInstance(activity.copyPhotos!!.paths)
                                        }
                                    }
                                }

                                // Each page counts once, whether or not it decoded. For example,
                                // three pages give progress values 1, 2 and 3.
                                index++
                                activity.runOnUiThread(Runnable {
                                    //修改进度
                                    activity.updateProgress(index)
                                    // Completion is tested by page position k, not by the count in
                                    // index.
                                    if (k == marketPhotos.paths!!.size-1) {
                                        activity.dialog?.dismiss()
                                        //合并结束刷新页面
                                        activity.mAdapter.setNewInstance(activity.marketPhotos!!.paths)
                                    }
                                })

                            }

                            // A page that fails to compress is marked from its original file.
                            override fun onError(e: Throwable) = onSuccess(File(marketPhotos.paths!![k]))
                        }).launch()
                    }
                }
            }
        })
        // The dialog is shown only after the confirm listener is installed.
        activity.editContentDialog!!.show()
    }


}

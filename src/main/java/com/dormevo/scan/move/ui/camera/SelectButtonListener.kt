/*
 * Carries out the action chosen in the text-recognition dialog on the preview screen. Action 0
 * shows the back tip, action 1 saves or returns the photos, and actions 3 and 4 step the image
 * pager back or forward. In edit mode, action 1 returns the photos to the caller with result 1009.
 * Otherwise it builds a file record from the photos, inserts it through the activity's view model
 * and finishes once the "save_insert" status arrives. For a new save, currentType 2 returns 999
 * with no extras, 5 returns 999 with the photos, and other values finish without a result set
 * here.
 */
package com.dormevo.scan.move.ui.camera

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dialog.IdentifyTextDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.google.gson.Gson
import java.util.ArrayList

class SelectButtonListener(
    private val activity: MovePhotoPreviewActivity,
    private val currentType: Int
) : IdentifyTextDialogMove.OnSelectActionListener {
    override fun sure(action: Int) {
        if (action == 0) {
            activity.showBackTip()
        } else if (action == 1) {
            // Action 1 does nothing at all when no photos are loaded.
            if (activity.photos != null) {
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogMove(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // In edit mode, the progress dialog just shown is dismissed at once and no record
                // is inserted.
                if (activity.isEdit) {
                    activity.dialog?.dismiss()
                    MoveMmkvUtil.set("isrefresh", true)
                    val intent = Intent()
                    // When marketPhotos is set, it is returned in place of photos.
                    if (activity.marketPhotos != null) {
                        intent.putExtra("photos", activity.marketPhotos)
                    } else {
                        intent.putExtra("photos", activity.photos)
                    }
                    activity.setResult(1009, intent)
                    activity.finish()
                } else {
                    activity.updateProgress(0)
                    val fileDaoBean = FileDaoBean()
                    val time = System.currentTimeMillis()
                    fileDaoBean.isFolder = false
                    fileDaoBean.title = activity.photos!!.title
                    fileDaoBean.creatTime = time
                    fileDaoBean.level = 0
                    fileDaoBean.type = activity.contentType
                    // A null card type is stored as an empty string.
                    fileDaoBean.cardType = if (activity.cardType != null) activity.cardType!! else ""
                    val list = ArrayList<Any>()
                    // Progress counts the paths copied so far. For example, three paths report 0,
                    // then 1, 2 and 3.
                    for (i in 0 until activity.photos!!.paths!!.size) {
                        list.add(activity.photos!!.paths!![i])
                        activity.updateProgress(i + 1)
                    }
                    val gson = Gson()
                    // The paths are kept on the record as a single JSON array string.
                    fileDaoBean.images = gson.toJson(list)
                    activity.mViewModel.insertFile(fileDaoBean, "save_insert")
                    // A new observer is added on every save, and only the "save_insert" status
                    // triggers the result and finish. Any other status string is ignored.
                    activity.mViewModel.status
                        .observe(
                            activity,
                            object : Observer<String> {
                                override fun onChanged(s: String) {
                                    if (s == "save_insert") {
                                        activity.dialog?.dismiss()
                                        MoveMmkvUtil.set("isrefresh", true)
                                        val intent = Intent()
                                        if (currentType == 2) {
                                            activity.setResult(999, intent)
                                        } else if (currentType == 5) {
                                            if (activity.marketPhotos != null) {
                                                intent.putExtra(
                                                    "photos",
                                                    activity.marketPhotos
                                                )
                                            } else {
                                                intent.putExtra(
                                                    "photos",
                                                    activity.photos
                                                )
                                            }
                                            activity.setResult(999, intent)
                                        }
                                        activity.finish()
                                    }
                                }
                            })
                }
            }
        } else if (action == 3) {
            val viewPager = activity.findViewById<ViewPager2>(
                R.id.imgs_viewpager
            )
            // Moves back one page from the current item.
            viewPager.currentItem = viewPager.currentItem - 1
        } else if (action == 4) {
            val viewPager = activity.findViewById<ViewPager2>(
                R.id.imgs_viewpager
            )
            // Mirrors action 3, stepping one page forward from the current item.
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

}

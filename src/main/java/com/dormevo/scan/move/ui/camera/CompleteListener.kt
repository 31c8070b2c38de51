/*
 * Handles the confirm action of the photo preview screen, choosing what to do by the activity's
 * contentType. Types 0 and 1 return the photo set to the caller and close the screen. Types 2 and
 * 5 first initialise OCR through OcrUtilSup, then send one recognition request per photo path and
 * collect one WordsResultBean per response into activity.identifyText. A counter advanced on the
 * UI thread drives the progress dialog; once it equals the number of paths, the dialog closes and
 * the text dialog opens. Other content types do nothing.
 */
package com.dormevo.scan.move.ui.camera

import android.content.Intent
import com.dormevo.scan.move.bean.DocAnalysisBean
import com.dormevo.scan.move.bean.SupScanBean
import com.dormevo.scan.move.bean.WordsResultBean
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ui.zsscan.MoveRecognizeService
import com.dormevo.scan.move.ui.zsscan.OcrUtilSup
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

 /**
  * Works only through the activity passed in, reading and writing its fields directly; apart from
  * the per-click counter it keeps no state of its own.
  */
 internal  class CompleteListener (private val activity: MovePhotoPreviewActivity) :
    MoveRxUtils.OnEvent {
    /**
     * Runs once per click, and each click of type 2 or 5 starts a new OCR initialisation with a
     * new counter.
     */
    override fun onEventClick() {

    when (activity.contentType) {
            0 -> {
            val intent = Intent()
            // When marketPhotos is set it takes priority over photos, and the caller receives
            // either one under the same "photos" key.
            if (activity.marketPhotos != null) {
                intent.putExtra("photos", activity.marketPhotos)
            } else {
                intent.putExtra("photos", activity.photos)
            }
            // The caller can tell the edit flow from the new-capture flow only by this code, 1009
            // or 999, because the intent contents are the same in both.
            if (activity.isEdit) {
                activity.setResult(1009, intent)
            } else {
                activity.setResult(999, intent)
            }
            activity.finish()
        }
            // Behaves exactly like type 0: the same extra and the same result codes.
            1 -> {
                val intent = Intent()
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {
                    intent.putExtra("photos", activity.photos)
                }
                if (activity.isEdit) {
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
            //通用扫描
            2 -> {
                // Reuses the dialog left from an earlier click if there is one, so repeated clicks
                // show the same dialog instance.
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogMove(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                // Counts finished requests, not sent ones; the callbacks below capture it and
                // change it only inside runOnUiThread.
                var index = 0
                activity.updateProgress(index)
                val initListener=object : OcrUtilSup.InitListener {
                    override fun onResult(flag: Boolean?) {
                        // Cleared before any request is sent, so text from an earlier click does
                        // not mix in; entries are added in the order responses arrive, which need
                        // not match photo order.
                        activity.identifyText = ArrayList<WordsResultBean>()
                        // If OCR init fails, no request is sent and the dialog is dismissed.
                        if (flag!!) {
                            // All requests start at once, one per path, and none waits for the
                            // previous one to finish.
                            for (i in activity.photos!!.paths!!.indices) {
                                MoveRecognizeService.recGeneralBasic(activity,
                                    activity.photos!!.paths!![i],
                                    object : MoveRecognizeService.ServiceListener {
                                        override fun onResult(result: String?) {
                                            try {
                                                val beanType: Type =
                                                    object : TypeToken<SupScanBean>() {}.getType()
                                                val scanBean: SupScanBean =
                                                    Gson().fromJson(result, beanType)
                                                // A missing or empty words_result still adds an
                                                // entry, and so does a parse failure below, so every
                                                // response adds exactly one item.
                                                if (scanBean.words_result != null && scanBean.words_result!!.isNotEmpty()) {
                                                    val sb = StringBuffer()
                                                    // Lines are joined with no separator, so the words
                                                    // "AB" and "CD" become "ABCD".
                                                    for (i in scanBean.words_result!!.indices) {
                                                        sb.append(scanBean.words_result!![i].words)
                                                    }
                                                    activity.identifyText
                                                        .add(WordsResultBean(sb.toString()))
                                                } else {
                                                    activity.identifyText.add(WordsResultBean(""))
                                                }
                                            } catch (e: Exception) {
                                                activity.identifyText.add(WordsResultBean(""))
                                            }
                                            activity.runOnUiThread(object : Runnable {
                                                override fun run() {
                                                    // With 3 paths the progress goes 1, 2, 3, and only
                                                    // the third completion closes the dialog and opens
                                                    // the text dialog with type 2.
                                                    index++
                                                    activity.updateProgress(index)
                                                    if (index == activity.photos!!.paths!!.size) {
                                                        activity.dialog?.dismiss()
                                                        if (activity.identifyText.size > 0) {
                                                            activity.showIdentifyTextDialog(2)
                                                        } else {
                                                            MoveToastUtils.showShort("无识别结果")
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    })
                            }
                        } else activity.runOnUiThread { activity.dialog?.dismiss() }
                    }
                }
                // Nothing is sent until this initialisation reports back through initListener.
                OcrUtilSup.initOcr(activity, initListener)
            }
            //图文识别
            5 -> {
                if (activity.dialog == null) {
                    activity.dialog = ProgressDialogMove(activity)
                }
                activity.dialog!!.showDialog(activity.supportFragmentManager)
                var index = 0
                activity.updateProgress(index)
                val initListener=object : OcrUtilSup.InitListener {
                    override fun onResult(flag: Boolean?) {
                        activity.identifyText = ArrayList<WordsResultBean>()
                        // If initialisation fails this behaves as in type 2: no requests are sent
                        // and the dialog is dismissed.
                        if (flag!!) {
                            for (i in activity.photos!!.paths!!.indices) {
                                // Uses the same counting and collection as type 2, but goes
                                // through the document analysis service.
                                MoveRecognizeService.recExampleDoc(activity,
                                    activity.photos!!.paths!![i],
                                    object : MoveRecognizeService.ServiceListener {
                                        override fun onResult(result: String?) {
                                            try {
                                                val beanType: Type =
                                                    object : TypeToken<DocAnalysisBean>() {}.getType()
                                                val docAnalysis: DocAnalysisBean =
                                                    Gson().fromJson(result, beanType)
                                                if (docAnalysis.getResults() != null && docAnalysis.getResults()!!.isNotEmpty()) {
                                                    val sb = StringBuffer()
                                                    for (i in docAnalysis.getResults()!!.indices) {
                                                        // Each word has " \n" appended, so "AB" and "CD"
                                                        // become "AB \nCD \n", one line per result.
                                                        sb.append(docAnalysis.getResults()!![i].words?.word + " \n")
                                                    }
                                                    activity.identifyText
                                                        .add(WordsResultBean(sb.toString()))
                                                } else {
                                                    activity.identifyText.add(WordsResultBean(""))
                                                }
                                            } catch (e: Exception) {
                                                activity.identifyText.add(WordsResultBean(""))
                                            }
                                            activity.runOnUiThread(object : Runnable {
                                                override fun run() {
                                                    index++
                                                    activity.updateProgress(index)
                                                    if (index == activity.photos!!.paths!!.size) {
                                                        activity.dialog?.dismiss()
                                                        if (activity.identifyText.size > 0) {
                                                            // Passes 5 instead of 2, the same type code that
                                                            // selected this branch.
                                                            activity.showIdentifyTextDialog(5)
                                                        } else {
                                                            MoveToastUtils.showShort("无识别结果")
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    })
                            }
                        } else activity.runOnUiThread { activity.dialog?.dismiss() }
                    }
                }
                OcrUtilSup.initOcr(activity, initListener)
            }
        }
    }
}

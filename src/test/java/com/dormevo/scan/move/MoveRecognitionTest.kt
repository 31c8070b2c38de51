/*
 * Drives the recognition screens from a home tile through camera, album and preview to a text
 * dialog or a result screen, and checks each saved record in AppDatabase by its type number. Each
 * test first draws a PNG into the media store with galleryPicture. The album helper picks that
 * picture and hands it back, so every flow reads that picture. Other tests cover an unreadable
 * picture, an unreachable host and a refused translation, checking the toast or dialog that each
 * one shows. BaiduAip counts translation requests and holds expiresIn, which stopApp restores
 * after each test.
 */
package com.dormevo.scan.move

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.dao.AppDatabase
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dialog.IdentifyTextDialogMove
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.ui.MoveMainActivity
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.camera.MovePhotoPreviewActivity
import com.dormevo.scan.move.ui.camera.MovePhotoResultActivity
import com.dormevo.scan.move.ui.translate.MoveCameraTranslateActivity
import com.dormevo.scan.move.ui.translate.MoveTranslationActivity
import com.dormevo.scan.move.ui.translate.MoveTranslationDialog
import com.dormevo.scan.move.ui.translate.MoveWheelView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BaiduAip
import java.io.File

/** Recognition (J11-J14) and photo translation (J16) against the stand-in Baidu AIP and Tesseract. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoveRecognitionTest {

    @After
    fun stopApp() {
        // Restores the value that the refused-translation test sets to 0, so later tests do not
        // inherit a refused server.
        BaiduAip.expiresIn = 2592000
        stopKoin()
    }

    /** A PNG of [lines], large black on white, in the phone's gallery; returns its file. */
    private fun galleryPicture(vararg lines: String): File {
        val app = RuntimeEnvironment.getApplication()
        // Grants permissions first, because the camera and album screens need camera and storage
        // access before they show the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val row = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/")
        }
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)!!
        // Asks the resolver for the DATA column to find where the inserted row lives on disk, then
        // writes the picture bytes there.
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst(); it.getString(0) }
        // Each line gets 80 pixels of height plus a 120 pixel margin, so two lines give a 1200 by
        // 280 bitmap, with baselines at 110 and 190.
        val bitmap = Bitmap.createBitmap(1200, 120 + 80 * lines.size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 54f; color = Color.BLACK; isFakeBoldText = true }
        Canvas(bitmap).apply { drawColor(Color.WHITE); lines.forEachIndexed { i, line -> drawText(line, 60f, 110f + 80 * i, paint) } }
        return File(path).apply { parentFile!!.mkdirs(); outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Picks the gallery's one picture on the album screen that [from] opened, and hands it back. */
    private fun <T : Activity> pick(from: Activity): T {
        // The album is whatever activity [from] started last. Its first cell is the picture that
        // galleryPicture inserted.
        val album = open<Activity>(from)
        val grid = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        waitUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_choose_state).performClick()
        album.findViewById<View>(R.id.tv_next_step).performClick()
        waitUntil { album.isFinishing }
        // Delivers the album's result to [from], which then starts the next screen, opened here as
        // [T].
        returnResult(album, from)
        return open(from)
    }

    /** From the home tile [tile] through the album to the preview of [lines]. */
    private fun preview(tile: Int, vararg lines: String): MovePhotoPreviewActivity {
        galleryPicture(*lines)
        return preview(tile)
    }

    private fun preview(tile: Int): MovePhotoPreviewActivity {
        val main = startApp()
        main.findViewById<View>(tile).performClick()
        val camera = open<MoveCameraNewActivity>(main)
        camera.findViewById<View>(R.id.album_button_one).performClick()
        return pick(camera)
    }

    /**
     * Reads every saved file row and keeps only those of [type]; the tests compare counts before
     * and after a save.
     */
    private fun rows(type: Int): List<FileDaoBean> = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.filter { it.type == type }

    private fun textDialog(preview: MovePhotoPreviewActivity): View {
        preview.findViewById<View>(R.id.ly_complte).performClick()
        // Waits with the larger bound of 60 until the dialog fragment exists and has inflated its
        // view, since recognition finishes off the main thread.
        waitUntil(60) { preview.supportFragmentManager.fragments.any { it is IdentifyTextDialogMove && it.view != null } }
        return preview.supportFragmentManager.fragments.first { it is IdentifyTextDialogMove }.requireView()
    }

    @Test
    fun recognisedTextIsShownEditedCopiedSharedAndSaved() {
        val preview = preview(R.id.ll_home3, "Hello Move Scan", "Read this page")
        val dialog = textDialog(preview)
        val text = dialog.findViewById<EditText>(R.id.et_content)
        // Text recognition joins the recognised lines with no separator.
        assertEquals("Hello Move ScanRead this page", text.text.toString())
        text.setText("Hello edited page")
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = preview.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Hello edited page", clipboard.primaryClip!!.getItemAt(0).text)
        dialog.findViewById<View>(R.id.tv_share).performClick()
        // Sharing starts a chooser, and the text is in the chooser's wrapped EXTRA_INTENT, not in
        // the chooser intent itself.
        val share = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Hello edited page", share.getStringExtra(Intent.EXTRA_TEXT))
        val saved = rows(2).size
        dialog.findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { preview.isFinishing }
        assertEquals(999, shadowOf(preview).resultCode)
        // Finishing from the dialog adds exactly one row of type 2.
        assertEquals(saved + 1, rows(2).size)
    }

    @Test
    fun thePageThatCannotBeReadSaysWhyAndShowsNoText() {
        // Overwrites the PNG with plain text, so the file in the gallery cannot be decoded as an
        // image.
        galleryPicture("Hello").writeText("not a picture")
        val dialog = textDialog(preview(R.id.ll_home3))
        // The dialog still opens, but with empty content; the reason arrives as a toast.
        assertEquals("", dialog.findViewById<EditText>(R.id.et_content).text.toString())
        waitUntil { ShadowToast.getTextOfLatestToast() == "internal error" }
    }

    @Test
    fun theTextScanShortcutOpensTheCameraForText() {
        val main = startApp()
        val shortcut = main.getSystemService(ShortcutManager::class.java).dynamicShortcuts.first { it.id == "拍图识字" }
        val shortcutMain = Robolectric.buildActivity(MoveMainActivity::class.java, shortcut.intent).setup().get()
        var camera: Intent? = null
        // nextStartedActivity removes the intent it returns, so the loop keeps polling until main
        // has started something.
        waitUntil { camera = shadowOf(shortcutMain).nextStartedActivity; camera != null }
        assertEquals(MoveCameraNewActivity::class.java.name, camera!!.component!!.className)
        assertEquals(2, camera!!.getIntExtra("contentType", -1))
    }

    @Test
    fun anExamPaperIsAnalysedLineByLineAndSaved() {
        val preview = preview(R.id.ll_home7, "Question one", "Answer two")
        val dialog = textDialog(preview)
        // Exam-paper analysis ends each line with a space and a newline, unlike text recognition,
        // which joins lines with nothing.
        assertEquals("Question one \nAnswer two \n", dialog.findViewById<EditText>(R.id.et_content).text.toString())
        val saved = rows(5).size
        dialog.findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { preview.isFinishing }
        assertEquals(saved + 1, rows(5).size)
    }

    @Test
    fun withoutTheNetworkEachRecognitionStopsWaitingAndSaysWhy() {
        galleryPicture("Hello")
        for ((tile, button) in listOf(R.id.ll_home3 to R.id.ly_complte, R.id.ll_home7 to R.id.ly_complte,
                R.id.ll_home4 to R.id.tv_immediate_verification, R.id.ll_home5 to R.id.tv_immediate_verification)) {
            val preview = preview(tile)
            // Set only after the preview is open, so the album and preview load normally and only
            // the recognition request fails.
            System.setProperty("move.host", "http://127.0.0.1:1/") // nothing listens there: no network
            ShadowToast.reset()
            preview.findViewById<View>(button).performClick()
            // Both conditions must hold together: the network toast was shown and the progress
            // dialog was dismissed, not left spinning.
            waitUntil { ShadowToast.getTextOfLatestToast() == "请检查网络是否连接!" && preview.supportFragmentManager.fragments.none { it is ProgressDialogMove } }
            // peekNextStartedActivity leaves the queue intact; no screen was started, so a failure
            // never reaches a result.
            assertEquals(null, shadowOf(preview).peekNextStartedActivity())
        }
    }

    /** Taps the preview's "立即识别"/"立即核验" and follows it to the result screen. */
    private fun result(preview: MovePhotoPreviewActivity): MovePhotoResultActivity {
        preview.findViewById<View>(R.id.tv_immediate_verification).performClick()
        // Polls without consuming, so open(preview) can still take the started intent.
        waitUntil(60) { shadowOf(preview).peekNextStartedActivity() != null }
        return open(preview)
    }

    /** "保存" on the result screen: the preview saves the record of [type]. */
    private fun save(result: MovePhotoResultActivity, preview: MovePhotoPreviewActivity, type: Int) {
        val saved = rows(type).size
        result.findViewById<View>(R.id.tv_right).performClick()
        // Returning the result screen's answer makes the preview save and finish; the new row
        // appears later, hence the wait.
        returnResult(result, preview)
        assertTrue(preview.isFinishing)
        waitUntil { rows(type).size == saved + 1 }
    }

    @Test
    fun aWineLabelShowsTheWinesNameAndIsSaved() {
        val preview = preview(R.id.ll_home4, "GREAT WALL", "Dry Red Wine 2018")
        val result = result(preview)
        // Only the first recognised line becomes the wine name; the second line does not appear in
        // the result.
        assertEquals("红酒名称：GREAT WALL\n", result.findViewById<TextView>(R.id.tv_photo_result_message).text.toString())
        save(result, preview, 3)
    }

    @Test
    fun aPictureWithoutTextIdentifiesNoWine() {
        // With no lines the picture is a blank 1200 by 120 white image.
        galleryPicture()
        val preview = preview(R.id.ll_home4)
        preview.findViewById<View>(R.id.tv_immediate_verification).performClick()
        waitUntil(60) { ShadowToast.getTextOfLatestToast() == "无识别结果" }
        assertEquals(null, shadowOf(preview).peekNextStartedActivity())
    }

    @Test
    fun aBusinessLicenceShowsItsFieldsAndIsSaved() {
        val preview = preview(R.id.ll_home5, "单位名称：星光科技有限公司", "类型：有限责任公司", "法人：张明", "地址：人民路8号")
        val result = result(preview)
        // The fields come out in a different order from the one they were drawn in, and this
        // assertion fixes that order.
        assertEquals("法人：张明\n地址：人民路8号\n单位名称：星光科技有限公司\n类型：有限责任公司\n",
            result.findViewById<TextView>(R.id.tv_photo_result_message).text.toString())
        save(result, preview, 4)
    }

    /** From the home tile through the translate screen's album to the translation of [lines]. */
    private fun translation(vararg lines: String): Pair<MoveCameraTranslateActivity, MoveTranslationActivity> {
        galleryPicture(*lines)
        val main = startApp()
        main.findViewById<View>(R.id.ll_home2).performClick()
        val camera = open<MoveCameraTranslateActivity>(main)
        camera.findViewById<View>(R.id.album_button).performClick()
        return camera to pick(camera)
    }

    @Test
    fun aPhotoIsTranslatedToggledTranslatedAgainAndSaved() {
        val sent = BaiduAip.translations.size
        val (camera, translate) = translation("Good morning")
        val picture = translate.findViewById<ImageView>(R.id.iv_translation_content)
        val hint = translate.findViewById<TextView>(R.id.tv_qh)
        waitUntil(60) { hint.text == "点击图片切换原图" }
        // The first translation request records these parameters: automatic source language and
        // English as the target.
        assertEquals(mapOf("from" to "auto", "to" to "en", "v" to "3", "paste" to "1"), BaiduAip.translations[sent])
        val translated = (picture.drawable as BitmapDrawable).bitmap
        // The displayed bitmap matches a fresh decode of the file at translate.photos, pixel for
        // pixel.
        assertTrue(translated.sameAs(BitmapFactory.decodeFile(translate.photos)))
        picture.performClick()
        assertEquals("点击图片切换译图", hint.text)
        Thread.sleep(2000) // the picture takes one tap in 2 s (throttleFirst, on the real clock)
        picture.performClick()
        assertEquals("点击图片切换原图", hint.text)
        // Toggling back shows the very same bitmap object, not a fresh decode.
        assertTrue((picture.drawable as BitmapDrawable).bitmap === translated)
        // Another language: 中文, the wheel's next row after 英语.
        translate.findViewById<View>(R.id.ly_translation).performClick()
        idle()
        val languages = translate.supportFragmentManager.fragments.first { it is MoveTranslationDialog }.requireView()
        val to = languages.findViewById<MoveWheelView>(R.id.ry_to)
        // Scrolls the target wheel by a third of its height, one row here. The ACTION_UP then lets
        // the wheel settle on that row before confirming.
        to.scrollTo(0, to.height / 3)
        to.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle(1)
        languages.findViewById<View>(R.id.tv_confirm).performClick()
        // Waits for a second translation request, sent + 2 in all, and for the hint to be shown
        // again.
        waitUntil(60) { BaiduAip.translations.size == sent + 2 && hint.visibility == View.VISIBLE }
        assertEquals("zh", BaiduAip.translations[sent + 1]["to"])
        assertEquals("中文", translate.findViewById<TextView>(R.id.tv_to).text)
        val saved = rows(6).size
        translate.findViewById<View>(R.id.tv_save).performClick()
        waitUntil { translate.isFinishing }
        assertEquals(saved + 1, rows(6).size)
        returnResult(translate, camera)
        assertTrue(camera.isFinishing)
    }

    /** A gallery that answers every query with [answer]. */
    private class Gallery(val answer: () -> Cursor?) : ContentProvider() {
        override fun onCreate() = true
        /**
         * Reading answer at call time lets the test swap the cursor between the two album
         * openings.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = answer()
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun theTranslateAlbumBearsAGalleryThatAnswersNothingAndClosesWhatItReads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = startApp()
        main.findViewById<View>(R.id.ll_home2).performClick()
        val camera = open<MoveCameraTranslateActivity>(main)
        var answer: Cursor? = null // the media provider is unavailable
        // Registering under MediaStore.AUTHORITY routes the album's queries to Gallery for the
        // rest of the test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Gallery { answer })
        camera.findViewById<View>(R.id.album_button).performClick()
        // A null cursor leaves the album empty instead of crashing it.
        assertEquals(0, open<Activity>(camera).findViewById<RecyclerView>(R.id.rv_photo_album).adapter!!.itemCount)
        // A cursor with the DATA column but no rows; after the second opening it must have been
        // closed.
        val read = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).also { answer = it }
        Thread.sleep(2000) // the album button takes one tap in 2 s
        camera.findViewById<View>(R.id.album_button).performClick()
        open<Activity>(camera)
        assertTrue(read.isClosed)
    }

    @Test
    fun aTranslationTheServerRefusesSaysNothingWasTranslated() {
        // Set before the translation starts, so the server refuses it and no translation request
        // is recorded.
        BaiduAip.expiresIn = 0
        val sent = BaiduAip.translations.size
        val (_, translate) = translation("Good morning")
        waitUntil(60) { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(sent, BaiduAip.translations.size)
        // Save stays hidden, so a refused translation cannot be stored.
        assertEquals(View.GONE, translate.findViewById<View>(R.id.tv_save).visibility)
    }
}

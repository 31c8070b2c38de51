/*
 * Starts screens directly with Robolectric.buildActivity, or adds fragments to the main activity's
 * container, and checks what each one produces. Covered are format conversion, the restore tile,
 * cooling, the usage guide, the H5 page and the alternative grid. galleryPicture puts a real PNG
 * in the gallery, and conversionTo walks from the gallery list through naming and picking a format
 * to the convert tap. Both conversion tests start from it and differ only in the outcome they wait
 * for.
 */
package com.dormevo.scan.move

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.BatteryManager
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dormevo.scan.move.dao.AppDatabase
import com.dormevo.scan.move.dialog.NewVersionDialogMove
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.camera.MovePhotoAlbumActivity
import com.dormevo.scan.move.ui.cooling.MoveCoolingFragment
import com.dormevo.scan.move.ui.cooling.MovePhoneColingFinshActivity
import com.dormevo.scan.move.ui.cooling.MovePhoneCoolingActivity
import com.dormevo.scan.move.ui.home.MoveAppFragmentScan
import com.dormevo.scan.move.ui.home.MoveFormatConversionActivity
import com.dormevo.scan.move.ui.home.MovePhotoFormatListActivity
import com.dormevo.scan.move.ui.home.MoveScanSaveActivity
import com.dormevo.scan.move.ui.home.MoveTensileActivity
import com.dormevo.scan.move.ui.mine.MoveUsageDialogActivity
import com.dormevo.scan.move.ui.translate.MoveCameraTranslateActivity
import com.dormevo.scan.move.ui.web.MoveOtherH5Activity
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File
import javax.imageio.ImageIO

/** The screens that nothing in the first commit opens, started as the system would (J18, J19, J44-J47). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoveUtilityScreensTest {

    @After
    fun stopApp() = stopKoin()

    /** A picture in the phone's gallery: a MediaStore image row whose file holds a real PNG. */
    private fun galleryPicture(name: String) {
        val app = RuntimeEnvironment.getApplication()
        // Read and write storage are granted so the gallery list and album can read the picture.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val row = ContentValues()
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/")
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)!!
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        // A 120 by 80 picture of one colour.
        val picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 120, 200)) }
        File(path).apply { parentFile!!.mkdirs() }.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** From the gallery list to the conversion screen, named and given a target [format]. */
    private fun conversionTo(format: Int): MoveFormatConversionActivity {
        startApp()
        galleryPicture("receipt.png")
        val list = Robolectric.buildActivity(MovePhotoFormatListActivity::class.java).setup().get()
        idle()
        val rows = list.findViewById<RecyclerView>(R.id.rv_photo_album)
        rows.measure(0, 0)
        // The list is measured and laid out by hand at 1080 by 1920 so that position 0 has a bound
        // view holder to click.
        rows.layout(0, 0, 1080, 1920)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val conversion = open<MoveFormatConversionActivity>(list)
        conversion.findViewById<View>(R.id.ly_name).performClick()
        idle()
        // The output is named "发票"; the saved row is later found by this title.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_content).setText("发票")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        conversion.findViewById<View>(R.id.ly_format).performClick()
        // format is the radio button id for the target format, e.g. rb_bmp or rb_webp.
        ShadowDialog.getLatestDialog().findViewById<View>(format).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        conversion.findViewById<View>(R.id.tv_conversion).performClick()
        return conversion
    }

    @Test
    fun aGalleryPictureIsConvertedThroughBosAndSaved() {
        val conversion = conversionTo(R.id.rb_bmp)
        var next: Intent? = null
        // Polls until the conversion starts the save screen.
        waitUntil { next = shadowOf(conversion).nextStartedActivity; next != null }
        val save = Robolectric.buildActivity(MoveScanSaveActivity::class.java, next).setup().get()
        val converted = File(save.intent.getParcelableExtra<Photo>("photos")!!.paths!![0])
        // ImageIO reads the file's header, so the file must really be a BMP, whatever its
        // extension.
        assertEquals("bmp", ImageIO.getImageReaders(ImageIO.createImageInputStream(converted)).next().formatName.lowercase())
        save.findViewById<View>(R.id.tv_complate).performClick()
        waitUntil { save.isFinishing }
        val saved = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.single { it.title == "发票" }
        // A converted picture is stored with type 5.
        assertEquals(5, saved.type)
        // The row's images JSON names the converted file.
        assertTrue(saved.images.contains(converted.name))
    }

    @Test
    fun aFormatThatBosCannotMakeFails() {
        val conversion = conversionTo(R.id.rb_webp)
        // WebP cannot be made, so a failure toast is shown and the screen stays open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "转换失败，请重试" }
        assertFalse(conversion.isFinishing)
    }

    @Test
    fun theRestoreTileRestoresAGalleryPictureSavesItAndRenamesIt() {
        val main = startApp()
        galleryPicture("stretched.png")
        // The restore tile opens the album straight from the main screen.
        main.findViewById<View>(R.id.ll_home6).performClick()
        val album = open<MovePhotoAlbumActivity>(main)
        idle()
        album.findViewById<RecyclerView>(R.id.rv_photo_album).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.iv_choose_state).performClick()
        album.findViewById<View>(R.id.tv_next_step).performClick()
        waitUntil { album.isFinishing }
        returnResult(album, main)
        val restore = open<MoveTensileActivity>(main)
        val picked = File(restore.intent.getParcelableExtra<Photo>("photos")!!.paths!![0])
        restore.findViewById<View>(R.id.tv_right).performClick()
        // The first tap on tv_right saves; once the save is done its text becomes "重命名" (rename).
        waitUntil { restore.findViewById<TextView>(R.id.tv_right).text == "重命名" }
        // last() takes the newest row.
        val saved = runBlocking { AppDatabase.getInstance().FileDao().queryFileAll() }.last()
        val restored = File(Gson().fromJson(saved.images, Array<String>::class.java).single())
        // The restored file saved in the record has the same bytes as the picked one.
        assertTrue(restored.readBytes().contentEquals(picked.readBytes()))
        // The screen's one button now renames the saved record.
        Thread.sleep(2100)
        restore.findViewById<View>(R.id.tv_right).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_content).setText("老照片")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil { restore.findViewById<TextView>(R.id.tv_title).text == "老照片" }
        // The new title is shown on screen and stored in the saved row.
        assertEquals("老照片", runBlocking { AppDatabase.getInstance().FileDao().queryFile(saved.id) }.title)
    }

    @Test
    fun coolingUsesTheBatteryTemperatureAndRestsForHalfAnHour() {
        val main = startApp()
        val cooling = MoveCoolingFragment()
        main.supportFragmentManager.beginTransaction().add(R.id.fl_container, cooling).commitNow()
        // EXTRA_TEMPERATURE is in tenths of a degree: 425 is 42.5, shown as whole degrees, "42".
        main.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 425)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
        idle()
        assertEquals("42", cooling.requireView().findViewById<TextView>(R.id.tv_temp_one).text.toString())
        cooling.requireView().findViewById<View>(R.id.tv_to_cooling).performClick()
        val scan = open<MovePhoneCoolingActivity>(main)
        // Idles long enough for the cooling screen to finish.
        idle(17)
        assertTrue(scan.isFinishing)
        val done = open<MovePhoneColingFinshActivity>(scan)
        // The reported drop may be four or five degrees; either is accepted.
        assertTrue(done.findViewById<TextView>(R.id.tv_tem).text.toString() in listOf("成功降温4°C", "成功降温5°C"))
        // Within half an hour the placeholder animation plays, and there is nothing to optimise.
        val again = Robolectric.buildActivity(MovePhoneCoolingActivity::class.java).setup().get()
        // Waits until the Lottie animation has loaded its composition.
        waitUntil { again.findViewById<LottieAnimationView>(R.id.lav_cooling).composition != null }
        idle(3)
        assertEquals("无可优化项目，稍后再来吧～", open<MovePhoneColingFinshActivity>(again).findViewById<TextView>(R.id.tv_tem).text.toString())
    }

    @Test
    fun theUsageGuidePlaysItsAnimation() {
        val guide = Robolectric.buildActivity(MoveUsageDialogActivity::class.java).setup().get()
        // The guide's frame animation is running right after setup.
        assertTrue((guide.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)
    }

    @Test
    @Config(shadows = [DebuggingWebView::class])
    fun theH5PageLoadsItsUrlHandsPaymentLinksOnAndReturns() {
        // StandInServer.start() gives the base address that agreement/1.html is appended to.
        val url = StandInServer.start() + "agreement/1.html"
        val intent = Intent(RuntimeEnvironment.getApplication(), MoveOtherH5Activity::class.java).putExtra("url", url).putExtra("title", "活动")
        val page = Robolectric.buildActivity(MoveOtherH5Activity::class.java, intent).setup().get()
        val web = page.findViewById<WebView>(R.id.webView)
        // The page loads the URL passed in the "url" extra.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // This build is not debuggable.
        assertEquals(false, DebuggingWebView.debugging)
        val client = shadowOf(web).webViewClient
        // An ordinary page address stays in the WebView (false means not overridden).
        assertFalse(client.shouldOverrideUrlLoading(web, url))
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"))
        // The weixin pay link is handled by starting an activity with that URI as its data.
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadowOf(page).nextStartedActivity.data)
        page.goMain()
        // goMain finishes the page with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }

    @Test
    fun theAlternativeGridOffersTheNewerVersionAndOpensTheScreens() {
        val main = startApp()
        val grid = MoveAppFragmentScan()
        main.supportFragmentManager.beginTransaction().add(R.id.fl_container, grid).commitNow()
        // Attaching the grid runs the update check; the offer is dismissed to reach the tiles.
        waitUntil { ShadowDialog.getLatestDialog() is NewVersionDialogMove }
        ShadowDialog.getLatestDialog().dismiss()
        grid.requireView().findViewById<View>(R.id.ll_app_home1).performClick()
        val camera = shadowOf(main).nextStartedActivity
        assertEquals(MoveCameraNewActivity::class.java.name, camera.component!!.className)
        // The first tile opens the camera with contentType 1.
        assertEquals(1, camera.getIntExtra("contentType", -1))
        grid.requireView().findViewById<View>(R.id.ll_app_home2).performClick()
        // The second tile opens the translation camera.
        assertEquals(MoveCameraTranslateActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}

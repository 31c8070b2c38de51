/*
 * Drives the scan flow end to end under Robolectric: each test puts solid-colour PNGs in the
 * MediaStore, starts the app, and taps through the camera, album, preview and save screens. It
 * then checks the pages, database rows, new gallery entries, shared streams and PDFs that result.
 * The helpers build on one another: picture and data create and read gallery files, album and scan
 * walk a camera into its preview, and complete and save carry a result back and open the next
 * screen. Pages are compared by the hash of their bytes, so an untouched page must be
 * byte-identical to its gallery picture. setUp empties the file table so that single() queries see
 * only this test's rows.
 */
package com.dormevo.scan.move

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.dao.AppDatabase
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.dialog.ShareDialogMove
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.camera.MovePhotoAlbumActivity
import com.dormevo.scan.move.ui.camera.MovePhotoPreviewActivity
import com.dormevo.scan.move.ui.home.MovePhotoFormatListActivity
import com.dormevo.scan.move.ui.home.MoveScanComplateActivity
import com.dormevo.scan.move.ui.home.MoveScanSaveActivity
import com.dormevo.scan.move.util.MoveFileUtils
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J5-J10 and J23: scanning through the album, editing the pages, saving and exporting them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoveScanTest {
    /**
     * A getter, so each use reads the application Robolectric built for the running test instead
     * of one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also a getter, looked up afresh on each use rather than held in a field.
     */
    private val dao get() = AppDatabase.getInstance().FileDao()
    /**
     * The gallery collection, used both to insert test pictures and to list every gallery file
     * before and after an export.
     */
    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    @Before
    fun setUp() {
        // Grants these up front so the camera and album screens find the permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Deletes every row left in the file table, so later queryFileAll().single() calls see
        // only what this test saved.
        runBlocking { dao.queryFileAll().forEach { dao.deleteFile(it) } }
    }

    /**
     * Stops the Koin context that came up with the app, so the next test's startApp can start it
     * again.
     */
    @After
    fun stopApp() = stopKoin()

    /** A picture of one [color] in the phone's gallery under [folder]. */
    private fun picture(color: Int, folder: String = "DCIM/Camera/"): File {
        val values = ContentValues().apply {
            // The name carries the colour as an unsigned number, so pictures of different colours
            // get different names, e.g. Color.RED (0xFFFF0000) gives p4294901760.png.
            put(MediaStore.Images.Media.DISPLAY_NAME, "p${color.toUInt()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            // Puts the row under the given folder; j5 passes one with a dot in its name.
            put(MediaStore.Images.Media.RELATIVE_PATH, folder)
        }
        // The DATA column of the new row is the file path it stands for; single() requires exactly
        // one.
        val file = File(data(app.contentResolver.insert(images, values)!!).single())
        // The folder in that path may not exist yet, so it is made before writing.
        file.parentFile!!.mkdirs()
        // A 200 by 260 picture of one colour, saved as lossless PNG; the crop and rotation checks
        // rely on these sizes.
        file.outputStream().use { Bitmap.createBitmap(200, 260, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Returns the DATA path of every row the URI matches: one for an item URI, the whole gallery
     * for the collection URI. generateSequence stops at the first null, when the cursor runs out.
     */
    private fun data(uri: Uri) = app.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /**
     * Idles first so the list has bound its holders (an unbound position gives null here), then
     * taps the item or its child with the given id, then idles so the click's work runs.
     */
    private fun RecyclerView.tap(position: Int, child: Int? = null) {
        idle()
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (child == null) item else item.findViewById(child)).performClick()
        idle()
    }

    /** Answers the latest plain dialog: types [text] (when given) and confirms. */
    private fun confirm(text: String? = null) {
        // The dialog most recently shown by any screen; callers use this right after the tap that
        // opens it.
        val dialog = ShadowDialog.getLatestDialog()
        // tv_content is found as an EditText; text is typed only when given.
        text?.let { dialog.findViewById<EditText>(R.id.tv_content).setText(it) }
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** In the camera, picks the gallery's pictures at [picks] through its album. */
    private fun album(camera: MoveCameraNewActivity, vararg picks: Int) {
        // This button opens the album from the camera.
        tap(camera, R.id.album_button_one)
        val album = open<MovePhotoAlbumActivity>(camera)
        idle()
        // Ticks each listed position's choose box in turn, so the pictures are picked in the order
        // given.
        picks.forEach { album.findViewById<RecyclerView>(R.id.rv_photo_album).tap(it, R.id.iv_choose_state) }
        tap(album, R.id.tv_next_step)
        // The album's result is passed on only after it has finished.
        waitUntil { album.isFinishing }
        // The camera receives the picks and goes on to the preview, which scan opens next.
        returnResult(album, camera)
    }

    /** From [button] on the main screen to the preview of [pages] gallery pictures (of a [card]). */
    private fun scan(main: Activity, button: Int, pages: Int, card: Int? = null): Pair<MoveCameraNewActivity, MovePhotoPreviewActivity> {
        tap(main, button)
        val camera = open<MoveCameraNewActivity>(main)
        // For card scans a card tile is tapped first; card = 1 is the second tile, which j6 saves
        // as an ID card.
        card?.let { camera.findViewById<RecyclerView>(R.id.ry_card_type).tap(it, R.id.iv_card_bg) }
        // IntArray(pages) { it } picks the first pages pictures, e.g. pages = 3 gives positions 0,
        // 1 and 2.
        album(camera, *IntArray(pages) { it })
        return camera to open(camera)
    }

    /** Completes the preview: returns the save screen the camera goes on to. */
    private fun complete(camera: MoveCameraNewActivity, preview: MovePhotoPreviewActivity): MoveScanSaveActivity {
        // Finishing the preview hands its pages back to the camera, which then starts the save
        // screen.
        tap(preview, R.id.ly_complte)
        returnResult(preview, camera)
        return open(camera)
    }

    private fun complete(scan: Pair<MoveCameraNewActivity, MovePhotoPreviewActivity>) = complete(scan.first, scan.second)

    /**
     * The pages the save screen received in its "photos" parcel, which it stores and exports.
     */
    private fun pages(save: Activity) = save.intent.getParcelableExtra<Photo>("photos")!!.paths!!

    /** Saves on the save screen: returns the document screen it opened. */
    private fun save(save: MoveScanSaveActivity): MoveScanComplateActivity {
        // The save screen finishes and starts the document screen, so open reads the start from
        // the finished save screen.
        tap(save, R.id.tv_complate)
        waitUntil { save.isFinishing }
        return open(save)
    }

    /**
     * A row's images field holds its page paths as a JSON array of strings.
     */
    private fun images(bean: FileDaoBean) = Gson().fromJson(bean.images, Array<String>::class.java).toList()

    /** The files' contents, by digest. */
    private fun bytes(files: List<String>) = files.map { File(it).readBytes().contentHashCode() }

    /**
     * A folder's children are kept as a JSON array of FileDaoBean, in the order the tests check.
     */
    private fun children(json: String?) = Gson().fromJson(json, Array<FileDaoBean>::class.java).toList()

    /** The streams that the last chooser started from [from] hands on. */
    private fun shared(from: Activity): List<Uri> {
        // Sharing goes through a chooser; the send intent is wrapped in it under EXTRA_INTENT.
        // Each call takes the next started activity off the queue.
        val send = shadowOf(from).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // A multi-page send carries a list of streams, a single send one stream; both come back as
        // a list.
        return send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: listOf(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)
    }

    /**
     * iText's PdfReader counts the PDF's pages, and the stream is closed afterwards.
     */
    private fun pdfPages(input: java.io.InputStream) = input.use { PdfReader(it).numberOfPages }

    /** Whether two colours differ by little in each channel (pages saved as JPEG). */
    private fun near(a: Int, b: Int) = listOf(16, 8, 0).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 24 }

    /**
     * Exported PDFs land in the folder named after the app under the root path; a missing folder
     * gives null, which orEmpty turns into an empty array.
     */
    private fun pdfs() = File(MoveFileUtils.getRootPath(), app.getString(R.string.app_name)).listFiles { f -> f.name.endsWith(".pdf") }.orEmpty()

    @Test
    fun j5DocumentPagesFromTheGalleryAreSavedEachInItsOwnFile() {
        // The folder name has a dot, and the album still has to list these pictures.
        val gallery = listOf(Color.RED, Color.GREEN, Color.BLUE).map { picture(it, "DCIM/My.Photos/") }
        val main = startApp()
        // iv_three starts a scan; all three gallery pictures are picked.
        val (camera, preview) = scan(main, R.id.iv_three, 3)
        val save = complete(camera, preview)
        // Page i keeps the bytes of gallery picture i, in order.
        assertEquals(bytes(gallery.map { it.path }), bytes(pages(save)))
        // Three distinct paths: each page is kept in its own file.
        assertEquals(3, pages(save).toSet().size)

        val done = save(save)
        // The table started empty, so single() holds only if the save wrote exactly one row.
        val row = runBlocking { dao.queryFileAll() }.single()
        // The document screen is handed the new row's id under "id".
        assertEquals(row.id, done.intent.getIntExtra("id", 0))
        assertEquals(0, row.type)
        assertEquals(pages(save), images(row))
    }

    @Test
    fun j6BothSidesOfAnIdCardAreSaved() {
        val sides = listOf(Color.RED, Color.BLUE).map { picture(it) }
        val (camera, preview) = scan(startApp(), R.id.ll_home1, 2, card = 1)
        // The second image view is shown for the two sides of a card.
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.nv_img_two).visibility)
        val save = complete(camera, preview)
        save(save)
        val row = runBlocking { dao.queryFileAll() }.single()
        assertEquals(1, row.type)
        // The card type is stored as its Chinese name for an ID card.
        assertEquals("身份证", row.cardType)
        // Both sides are saved unchanged and in order: front red, back blue.
        assertEquals(bytes(sides.map { it.path }), bytes(images(row)))
    }

    @Test
    fun j7CropDeleteRetakeAndRotateChangeThePages() {
        val gallery = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW).map { picture(it) }
        val main = startApp()
        val (camera, preview) = scan(main, R.id.ll_home0, 3)
        // Crops the first (red) page and confirms the crop, then moves on to the second page.
        tap(preview, R.id.tv_corp_photo)
        tap(preview, R.id.iv_corp_complate)
        tap(preview, R.id.iv_next_photo)
        // Deletes the green page.
        tap(preview, R.id.iv_delete)
        // Retakes the page that is current after the delete; the asserts below show it ends up as
        // the yellow picture.
        tap(preview, R.id.tv_agin_shoot)
        confirm()
        val again = open<MoveCameraNewActivity>(preview)
        // Position 3 is the fourth gallery picture, the yellow one.
        album(again, 3)
        // The new camera's result goes back to the preview, which swaps the page in.
        returnResult(again, preview)
        val pages = pages(complete(camera, preview))
        assertEquals(2, pages.size)
        val cropped = BitmapFactory.decodeFile(pages[0])
        // The cropped page has fewer pixels than the original 200 × 260 = 52000.
        assertTrue(cropped.width * cropped.height < 200 * 260)
        // Its centre stays red within near's tolerance, since a lossy save changes the exact
        // values.
        assertTrue(near(Color.RED, cropped.getPixel(cropped.width / 2, cropped.height / 2)))
        // The retaken page is byte-identical to the yellow gallery file.
        assertEquals(bytes(listOf(gallery[3].path)), bytes(pages.subList(1, 2)))

        val (_, text) = scan(main, R.id.ll_home3, 1)
        // Turning left swaps the stored page's sides, so 200 by 260 becomes 260 by 200.
        tap(text, R.id.tv_to_left)
        val turned = BitmapFactory.decodeFile(text.photos!!.paths!!.single())
        assertEquals(260 to 200, turned.width to turned.height)
    }

    @Test
    fun j8AWatermarkIsDrawnOnEachPage() {
        val colors = listOf(Color.RED, Color.BLUE)
        colors.forEach { picture(it) }
        val (camera, preview) = scan(startApp(), R.id.ll_home0, 2)
        // The paths before marking, so that marked files can be told apart from the originals.
        val originals = preview.photos!!.paths!!.toList()
        tap(preview, R.id.tv_wate_matermark)
        confirm("Move Scan")
        // The mark writes new files into marketPhotos; this waits until none of them is still an
        // original path.
        waitUntil { preview.marketPhotos!!.paths!!.none { it in originals } }
        val pages = pages(complete(camera, preview))
        assertEquals(2, pages.toSet().size)
        pages.forEachIndexed { i, page ->
            val marked = BitmapFactory.decodeFile(page)
            val pixels = IntArray(marked.width * marked.height).also { marked.getPixels(it, 0, marked.width, 0, 0, marked.width, marked.height) }
            // More than half the pixels keep page i's colour, so the page was marked, not
            // replaced.
            assertTrue(pixels.count { near(colors[i], it) } > pixels.size / 2)
            // At least one pixel differs: the mark itself.
            assertTrue(pixels.any { !near(colors[i], it) })
        }
    }

    @Test
    fun aWatermarkOnAPageThatCannotBeReadStillEnds() {
        // The row still lists the file, but it now holds 130000 bytes of text that cannot be
        // decoded.
        picture(Color.RED).writeText("not a picture".repeat(10000))
        val (_, preview) = scan(startApp(), R.id.ll_home0, 1)
        tap(preview, R.id.tv_wate_matermark)
        confirm("Move Scan")
        // The test passes once no progress dialog fragment is left, although the page could not be
        // read.
        waitUntil { preview.supportFragmentManager.fragments.none { it is ProgressDialogMove } }
    }

    @Test
    fun aPickedPictureDeletedBeforeNextIsLeftOut() {
        // The red picture is kept and the blue one is deleted.
        val (kept, gone) = listOf(Color.RED, Color.BLUE).map { picture(it) }
        val main = startApp()
        tap(main, R.id.ll_home0)
        val camera = open<MoveCameraNewActivity>(main)
        tap(camera, R.id.album_button_one)
        val album = open<MovePhotoAlbumActivity>(camera)
        idle()
        listOf(0, 1).forEach { album.findViewById<RecyclerView>(R.id.rv_photo_album).tap(it, R.id.iv_choose_state) }
        // The file goes after it was picked but before Next is tapped.
        gone.delete()
        tap(album, R.id.tv_next_step)
        waitUntil { album.isFinishing }
        returnResult(album, camera)
        // Only the red picture reaches the preview.
        assertEquals(bytes(listOf(kept.path)), bytes(open<MovePhotoPreviewActivity>(camera).photos!!.paths!!))
    }

    @Test
    fun j9SavingIntoAFolderAndASubFolderKeepsWhatTheyHeld() {
        picture(Color.RED)
        // held and inner are documents; sub is a folder one level down that holds inner. The
        // creatTime values are 1, 2 and 3.
        val held = FileDaoBean().apply { title = "held"; creatTime = 1 }
        val inner = FileDaoBean().apply { title = "inner"; creatTime = 2 }
        val sub = FileDaoBean().apply { title = "sub"; isFolder = true; level = 1; creatTime = 3; fileDaoBeans = Gson().toJson(listOf(inner)) }
        // The folder is the only row in the table; insertFile returns its id as a Long.
        val folderId = runBlocking { dao.insertFile(FileDaoBean().apply { title = "folder"; isFolder = true; fileDaoBeans = Gson().toJson(listOf(held, sub)) }) }.toInt()
        val main = startApp()

        // A new sub-folder, then the document into the folder itself.
        var save = complete(scan(main, R.id.ll_home0, 1))
        // Tapping the title opens a dialog that renames the document to "receipt".
        save.findViewById<TextView>(R.id.tv_title).performClick()
        confirm("receipt")
        tap(save, R.id.tv_save_index)
        // tv_save_index opens the folder chooser, found by its fragment tag.
        val chooser = save.supportFragmentManager.findFragmentByTag("fileButtomDialog")!!.requireView()
        // Row 0 is the folder, the only top-level row, and tapping it opens that folder.
        chooser.findViewById<RecyclerView>(R.id.ry_save_index).tap(0)
        chooser.findViewById<View>(R.id.tv_new_create).performClick()
        confirm("new")
        // The new sub-folder is written into the folder's JSON, which then holds held, sub and
        // new.
        waitUntil { runBlocking { children(dao.queryFile(folderId).fileDaoBeans) }.size == 3 }
        chooser.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals("folder", save.findViewById<TextView>(R.id.tv_save_index).text)
        save(save)
        // Existing children keep their place; the new folder and then the saved document are
        // appended.
        assertEquals(listOf("held", "sub", "new", "receipt"), runBlocking { children(dao.queryFile(folderId).fileDaoBeans) }.map { it.title })

        // The next document into the sub-folder, picked twice, saved once however often complete is tapped.
        save = complete(scan(main, R.id.iv_three, 1))
        // Each round picks twice: the folder, then the first row inside it, which the label check
        // below shows is sub. The whole choice is made twice.
        repeat(2) {
            tap(save, R.id.tv_save_index)
            val chooser2 = save.supportFragmentManager.findFragmentByTag("fileButtomDialog")!!.requireView()
            chooser2.findViewById<RecyclerView>(R.id.ry_save_index).tap(0)
            chooser2.findViewById<RecyclerView>(R.id.ry_save_index).tap(0)
            chooser2.findViewById<View>(R.id.tv_save).performClick()
            idle()
        }
        assertEquals("sub", save.findViewById<TextView>(R.id.tv_save_index).text)
        val title = save.findViewById<TextView>(R.id.tv_title).text.toString()
        // Complete is tapped once here and again in save() more than two seconds later; only one
        // document may come of both taps.
        save.findViewById<View>(R.id.tv_complate).performClick()
        Thread.sleep(2100)
        save(save)
        // open in save() already took the document screen, so null means no second screen was
        // started.
        assertNull(shadowOf(save).nextStartedActivity)
        val inFolder = runBlocking { children(dao.queryFile(folderId).fileDaoBeans) }
        // The expected order after saving into sub: sub first, then new, held and receipt.
        assertEquals(listOf("sub", "new", "held", "receipt"), inFolder.map { it.title })
        // sub keeps inner and adds the document under the title the screen gave it.
        assertEquals(listOf("inner", title), children(inFolder[0].fileDaoBeans).map { it.title })
        // The documents live in the folder's JSON, not as rows, so the table still holds one row.
        assertEquals(1, runBlocking { dao.queryFileAll() }.size)
    }

    @Test
    fun j10ANewScanGoesToTheAlbumAndIsSharedWhole() {
        listOf(Color.RED, Color.BLUE).forEach { picture(it) }
        val save = complete(scan(startApp(), R.id.ll_home0, 2))
        // The gallery paths before the export; new entries are found by difference.
        val before = data(images)
        tap(save, R.id.tv_save_album)
        val added = data(images) - before.toSet()
        // The pages are exported to the gallery byte for byte and in order.
        assertEquals(bytes(pages(save)), bytes(added))

        tap(save, R.id.tv_share_photo)
        // Each shared stream, read through the content resolver, matches its page.
        assertEquals(bytes(pages(save)), shared(save).map { app.contentResolver.openInputStream(it)!!.readBytes().contentHashCode() })
        tap(save, R.id.tv_share_pdf)
        // The PDF share is one stream with one page for each of the two scan pages.
        assertEquals(2, pdfPages(app.contentResolver.openInputStream(shared(save).single())!!))
    }

    @Test
    fun j23ASavedDocumentIsRenamedAndExportedFromItsShareDialog() {
        listOf(Color.RED, Color.BLUE).forEach { picture(it) }
        val save = complete(scan(startApp(), R.id.ll_home0, 2))
        val pages = pages(save)
        val done = save(save)
        // Waits for the progress dialog fragment to go before using the share button.
        waitUntil { done.supportFragmentManager.fragments.none { it is ProgressDialogMove } }
        fun share(): View {
            tap(done, R.id.tv_share)
            // Earlier share dialogs may still be among the fragments, so the newest one is taken.
            return done.supportFragmentManager.fragments.filterIsInstance<ShareDialogMove>().last().requireView()
        }
        var dialog = share()
        dialog.findViewById<View>(R.id.tv_title).performClick()
        confirm("contract")
        waitUntil { done.findViewById<TextView>(R.id.tv_title).text == "contract" }
        // The rename shows on screen and is stored in the row.
        assertEquals("contract", runBlocking { dao.queryFileAll() }.single().title)

        val before = pdfs().toSet()
        dialog.findViewById<View>(R.id.tv_save_ben).performClick()
        idle()
        // Saving to the device writes exactly one new PDF, with two pages.
        assertEquals(2, pdfPages((pdfs().toSet() - before).single().inputStream()))

        val gallery = data(images)
        // Lets more than two seconds pass before the share button is tapped again.
        Thread.sleep(2100)
        dialog = share()
        // Chooses pictures, then saves them to the gallery.
        dialog.findViewById<View>(R.id.tv_photo).performClick()
        dialog.findViewById<View>(R.id.tv_save_album).performClick()
        idle()
        assertEquals(bytes(pages), bytes(data(images) - gallery.toSet()))

        Thread.sleep(2100)
        share().findViewById<View>(R.id.tv_more).performClick()
        idle()
        // More hands both pages on to the system chooser.
        assertEquals(2, shared(done).size)
    }

    @Test
    fun theFormatListShowsPicturesInAFolderWithADotInItsName() {
        // The folder name contains a dot.
        picture(Color.RED, "Pictures/v1.2/")
        val list = Robolectric.buildActivity(MovePhotoFormatListActivity::class.java).setup().get()
        idle()
        val rows = list.paths
        assertEquals(1, rows.size)
        // The row reports the picture's format as png.
        assertEquals("png", rows.single().format)
    }
}

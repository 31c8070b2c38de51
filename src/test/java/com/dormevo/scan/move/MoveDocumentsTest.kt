/*
 * Robolectric tests of the documents tab, its search screen and the document screen, run on a
 * library written straight into the DAO before each test. Each test drives taps, dialogs and
 * activity results, then checks both what the list shows and what is stored. Because folder
 * children live as JSON inside their parent's row, changes at levels 1 and 2 are checked by
 * decoding Folder1's row and, for level 2, Folder2 inside it. Several tests sleep just over two
 * seconds between taps on the same dialog or opener, which accept one tap per two seconds.
 */
package com.dormevo.scan.move

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.app.MoveMyApplication
import com.dormevo.scan.move.dao.AppDatabase
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.ProgressDialogMove
import com.dormevo.scan.move.dialog.ShareDialogMove
import com.dormevo.scan.move.ui.home.MoveScanComplateActivity
import com.dormevo.scan.move.ui.mine.MoveMineDocumentFragment
import com.dormevo.scan.move.ui.mine.MovePreviewPhotoActivity
import com.dormevo.scan.move.ui.mine.MoveSearchActivity
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The documents tab (J20-J30) at the top level and inside folders at levels 1 and 2. The library is
 * stored as a saved scan stores it: top-level rows, and inside a folder the children as the JSON
 * of FileDaoBean in its fileDaoBeans.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class MoveDocumentsTest {

    /**
     * A getter, so each use asks AppDatabase.getInstance() again.
     */
    private val dao get() = AppDatabase.getInstance().FileDao()
    private val gson = Gson()
    private lateinit var main: Activity
    private lateinit var tab: MoveMineDocumentFragment

    /**
     * creatTime orders rows, and images is the JSON list of page file paths, with one file written
     * per page. doc("Alpha", 0, 10, pages = 2) stores paths ending in Alpha0.png and Alpha1.png.
     */
    private fun doc(title: String, level: Int, time: Long, type: Int = 0, pages: Int = 1) = FileDaoBean().apply {
        this.title = title; this.level = level; creatTime = time; this.type = type
        images = gson.toJson(List(pages) { page("$title$it") })
    }

    /**
     * Children are stored as JSON in fileDaoBeans, not as rows of their own.
     */
    private fun folder(title: String, level: Int, time: Long, vararg children: FileDaoBean) = FileDaoBean().apply {
        this.title = title; this.level = level; creatTime = time; isFolder = true; fileDaoBeans = gson.toJson(children.toList())
    }

    /**
     * Writes a one-byte file in the app's files dir, so each page path points at a real file, and
     * returns that path.
     */
    private fun page(name: String) = File(MoveMyApplication.CONTEXT.filesDir, "$name.png").apply { writeBytes(byteArrayOf(1)) }.path

    /** Alpha, Card and Folder1 > (Beta, Folder2 > (Gamma, Zeta, Eta), Trans), then the tab, newest first. */
    @Before
    fun openTab() {
        // Every stored row is deleted first, so each test starts from the same library.
        runBlocking {
            dao.queryFileAll().forEach { dao.deleteFile(it) }
            dao.insertFile(doc("Alpha", 0, 10, pages = 2))
            dao.insertFile(doc("Card", 0, 20, type = 1))
            dao.insertFile(folder("Folder1", 0, 30, doc("Beta", 1, 31),
                folder("Folder2", 1, 32, doc("Gamma", 2, 33, pages = 2), doc("Zeta", 2, 34, type = 2), doc("Eta", 2, 35, type = 1)),
                doc("Trans", 1, 36, type = 6)))
        }
        main = startApp()
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        tab = (main as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MoveMineDocumentFragment>().single()
        // The default order is newest creation time first: Folder1 at 30, Card at 20, Alpha at 10.
        waitUntil { shown() == listOf("Folder1", "Card", "Alpha") }
    }

    @After
    fun stopApp() = stopKoin()

    /**
     * The titles in the adapter's data, in list order, whether or not their rows are laid out.
     */
    private fun shown() = tab.mAdapter.data.map { it.title }
    private fun view(id: Int) = tab.requireView().findViewById<View>(id)

    /** The row of [title] in [rv], once the screen (tall enough to hold every row) is laid out. */
    private fun row(rv: RecyclerView, title: String): View {
        // 100 ms of main-thread time let the list lay out. findViewHolderForAdapterPosition is
        // null for a row that is not laid out, which the tall screen prevents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val pos = (rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.indexOfFirst { (it as FileDaoBean).title == title }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun tap(title: String, id: Int = 0) {
        // An id of 0 taps the whole row; any other id taps that view inside it.
        val row = row(view(R.id.rv_document) as RecyclerView, title)
        (if (id == 0) row else row.findViewById(id)).performClick()
        idle()
    }

    /** The top-level row [title] as stored now. */
    private fun stored(title: String) = runBlocking { dao.queryFileAll() }.single { it.title == title }
    /**
     * Decodes a folder's fileDaoBeans JSON into its children.
     */
    private fun children(bean: FileDaoBean): List<FileDaoBean> =
        gson.fromJson(bean.fileDaoBeans, object : TypeToken<List<FileDaoBean>>() {}.type)
    private fun folder2() = children(stored("Folder1")).single { it.title == "Folder2" }
    private fun titles(bean: FileDaoBean) = children(bean).map { it.title }.toSet()

    /**
     * Fills the latest dialog's name box and confirms, and idle runs what the click posts.
     */
    private fun confirmName(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText(name)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    private fun confirmTip() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    private fun intoFolder2() { tap("Folder1"); tap("Folder2") }

    @Test
    fun j20_browsesThreeLevelsOldestFirstOnceChosenAndRefreshes() {
        // iv_sort switches to oldest first, and the choice holds inside both folder levels.
        view(R.id.iv_sort).performClick()
        assertEquals(listOf("Alpha", "Card", "Folder1"), shown())
        tap("Folder1")
        assertEquals(listOf("Beta", "Folder2", "Trans"), shown())
        tap("Folder2")
        assertEquals(listOf("Gamma", "Zeta", "Eta"), shown())
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf("Beta", "Folder2", "Trans"), shown())
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf("Alpha", "Card", "Folder1"), shown())
        // At the top level there is no level to go back to.
        assertEquals(View.GONE, view(R.id.tv_back_level).visibility)

        // A row added behind the list's back appears after a pull refresh, with the list newest
        // first.
        runBlocking { dao.insertFile(doc("Late", 0, 40)) }
        (view(R.id.sry_content) as com.scwang.smart.refresh.layout.SmartRefreshLayout).autoRefresh()
        waitUntil { shown() == listOf("Late", "Folder1", "Card", "Alpha") }
    }

    @Test
    fun j21_opensANestedDocumentAndAPhotoRecord() {
        tap("Folder1")
        tap("Beta")
        val complate = open<MoveScanComplateActivity>(main)
        // tv_add turns visible once the document has loaded, so the checks wait for it.
        waitUntil { complate.findViewById<View>(R.id.tv_add).visibility == View.VISIBLE }
        assertEquals("Beta", complate.findViewById<TextView>(R.id.tv_title).text)
        // Beta was seeded with one page.
        assertEquals(1, complate.findViewById<RecyclerView>(R.id.ry_photo).adapter!!.itemCount)
        assertFalse(complate.isFinishing)

        // Back on the tab, Trans (type 6) opens the photo preview with its Photo instead of the
        // document screen.
        tap("Trans")
        val preview = shadowOf(main).nextStartedActivity
        assertEquals(MovePreviewPhotoActivity::class.java.name, preview.component!!.className)
        assertEquals("Trans", preview.getParcelableExtra<Photo>("photos")!!.title)
    }

    @Test
    fun j21_aDocumentWithNoPagesInAFolderShowsItsOwnRowAndALongNameIsRenamed() {
        // The name is 35 characters long, and the rename dialog offers only its first 25.
        val long = "Blank" + "x".repeat(30)
        // A level-1 document with no images set, inside a new folder that is the newest row.
        runBlocking { dao.insertFile(folder("Box", 0, 40, FileDaoBean().apply { title = long; level = 1; creatTime = 41 })) }
        (view(R.id.sry_content) as SmartRefreshLayout).autoRefresh()
        waitUntil { shown().first() == "Box" }
        tap("Box")
        // The row's view held a top-level row before.
        val blank = row(view(R.id.rv_document) as RecyclerView, long)
        assertEquals(View.VISIBLE, blank.findViewById<View>(R.id.ly_file).visibility)
        assertEquals(View.GONE, blank.findViewById<View>(R.id.ly_fold).visibility)
        assertEquals(long, blank.findViewById<TextView>(R.id.tv_file_title).text)
        // A document with no pages shows a count of 0.
        assertEquals("0", blank.findViewById<TextView>(R.id.tv_image_number).text)

        tap(long, R.id.iv_file_choose)
        view(R.id.tv_rename).performClick()
        assertEquals(long.take(25), ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_content).text.toString())
        confirmName("Blank")
        // The new name is stored in Box's children JSON.
        waitUntil { children(stored("Box")).map { it.title } == listOf("Blank") }
    }

    @Test
    fun j21_aDocumentTurnedWithItsShareDialogOpenComesBackWithoutIt() {
        tap("Alpha")
        // Built by hand instead of through open, to keep the controller for recreate().
        val screen = Robolectric.buildActivity(MoveScanComplateActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        waitUntil { screen.get().findViewById<View>(R.id.tv_add).visibility == View.VISIBLE }
        screen.get().findViewById<View>(R.id.tv_share).performClick()
        idle()
        assertTrue(screen.get().supportFragmentManager.fragments.any { it is ShareDialogMove })
        // recreate rebuilds the activity as after a configuration change, and the share dialog
        // must not come back with it.
        screen.recreate()
        waitUntil { screen.get().findViewById<View>(R.id.tv_add).visibility == View.VISIBLE }
        assertEquals("Alpha", screen.get().findViewById<TextView>(R.id.tv_title).text)
        assertFalse(screen.get().supportFragmentManager.fragments.any { it is ShareDialogMove })
    }

    @Test
    fun j22_deletesAddsAndEditsThePagesOfALevel2Document() {
        intoFolder2()
        tap("Gamma")
        val complate = open<MoveScanComplateActivity>(main)
        waitUntil { complate.findViewById<View>(R.id.tv_add).visibility == View.VISIBLE }
        // Gamma's page file names as stored in Folder2 inside Folder1, seeded as Gamma0.png and
        // Gamma1.png.
        fun gamma() = gson.fromJson(children(folder2()).single { it.title == "Gamma" }.images, Array<String>::class.java).map { File(it).name }

        // tv_right starts page selection. The first page's choose state is ticked and then
        // deleted, which leaves Gamma1.png.
        complate.findViewById<View>(R.id.tv_right).performClick()
        val pages = complate.findViewById<RecyclerView>(R.id.ry_photo_choose)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_choose_state).performClick()
        complate.findViewById<View>(R.id.tv_delete).performClick()
        waitUntil { gamma() == listOf("Gamma1.png") }

        complate.findViewById<View>(R.id.tv_add).performClick()
        val camera = shadowOf(complate).nextStartedActivityForResult
        // The camera's reply is given directly: code 601 with a Photo holding New.png, which is
        // appended after Gamma1.png.
        shadowOf(complate).receiveResult(camera.intent, 601, Intent().putExtra("photos", Photo(mutableListOf(page("New")))))
        waitUntil { gamma() == listOf("Gamma1.png", "New.png") }

        complate.findViewById<View>(R.id.tv_edit).performClick()
        val edit = shadowOf(complate).nextStartedActivityForResult
        assertEquals(1008, edit.requestCode)
        // Edit is started with request code 1008. Its reply, 1009, replaces all pages with
        // Edited.png.
        shadowOf(complate).receiveResult(edit.intent, 1009, Intent().putExtra("photos", Photo(mutableListOf(page("Edited")))))
        waitUntil { gamma() == listOf("Edited.png") }
        // The level-1 document before Folder2 is untouched.
        assertEquals("", children(stored("Folder1")).single { it.title == "Beta" }.fileDaoBeans)
    }

    @Test
    fun j24_searchFindsNestedResultsToShareRenameDeleteAndOpen() {
        view(R.id.iv_search).performClick()
        val box = view(R.id.et_search_content) as EditText
        box.setText("eta")
        // The IME search action in the tab's box starts MoveSearchActivity.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = open<MoveSearchActivity>(main)
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        fun found() = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { (it as FileDaoBean).title }
        // The results come from two levels: Beta in Folder1 and Zeta in Folder2.
        waitUntil { found().toSet() == setOf("Beta", "Zeta") }

        row(list, "Zeta").findViewById<View>(R.id.iv_file_choose).performClick()
        idle(1)
        search.findViewById<View>(R.id.tv_share).performClick()
        // The share goes through a chooser whose EXTRA_INTENT carries the streams, and Zeta has
        // one page.
        val shared = shadowOf(search).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(1, shared.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        row(list, "Zeta").findViewById<View>(R.id.iv_file_choose).performClick()
        idle(1)
        search.findViewById<View>(R.id.tv_rename).performClick()
        confirmName("Zeta2")
        waitUntil { titles(folder2()) == setOf("Gamma", "Zeta2", "Eta") }

        row(list, "Beta").findViewById<View>(R.id.iv_file_choose).performClick()
        idle(1)
        search.findViewById<View>(R.id.tv_delete).performClick()
        confirmTip()
        // Deleting Beta rewrites Folder1's children.
        waitUntil { titles(stored("Folder1")) == setOf("Folder2", "Trans") }

        search.findViewById<EditText>(R.id.et_search_content).apply { setText("Zeta2") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { found() == listOf("Zeta2") }
        row(list, "Zeta2").performClick()
        val opened = shadowOf(search).peekNextStartedActivity()
        // The opened intent carries the id of the top-level row that holds the result, Folder1,
        // and not an id of Zeta2.
        assertEquals(stored("Folder1").id, opened.getIntExtra("id", 0))
        val complate = open<MoveScanComplateActivity>(search)
        idle()
        assertEquals("Zeta2", complate.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun j24_searchLoadsEachQueryOnceAndShowsProgressWhileDeletingTheLastResult() {
        view(R.id.iv_search).performClick()
        (view(R.id.et_search_content) as EditText).apply { setText("eta") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = open<MoveSearchActivity>(main)
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        fun found() = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { (it as FileDaoBean).title }
        waitUntil { found().toSet() == setOf("Beta", "Zeta") }
        search.findViewById<EditText>(R.id.et_search_content).apply { setText("Alpha") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { found() == listOf("Alpha") }

        // Counts full data-set changes from here on.
        var loads = 0
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { loads++ }
        })
        runBlocking { dao.insertFile(doc("Alpha2", 0, 50)) }
        (search.findViewById<View>(R.id.sry_content) as SmartRefreshLayout).autoRefresh()
        waitUntil { found() == listOf("Alpha", "Alpha2") }
        idle(1)
        // The refresh that added one row changed the adapter's data exactly once.
        assertEquals(1, loads)

        row(list, "Alpha2").findViewById<View>(R.id.iv_file_choose).performClick()
        idle(1)
        search.findViewById<View>(R.id.tv_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Commits the progress dialog fragment now, so it can be seen while the delete runs.
        search.supportFragmentManager.executePendingTransactions()
        assertTrue(search.supportFragmentManager.fragments.any { it is ProgressDialogMove })
        // The progress dialog goes away when the delete is done.
        waitUntil { search.supportFragmentManager.fragments.none { it is ProgressDialogMove } }
        assertFalse(runBlocking { dao.queryFileAll() }.any { it.title == "Alpha2" })
    }

    @Test
    fun j25_makesAFolderAtTheTopAndInsideAFolder() {
        view(R.id.iv_add_fold).performClick()
        confirmName("Top")
        // The new folder is shown on top and stored as a top-level folder.
        waitUntil { shown().first() == "Top" && runBlocking { dao.queryFileAll() }.any { it.title == "Top" && it.isFolder } }

        Thread.sleep(2100) // the name dialog takes one confirm per two seconds
        tap("Folder1")
        view(R.id.iv_add_fold).performClick()
        confirmName("Inner")
        // Inner is stored as a level-1 child inside Folder1's JSON.
        waitUntil { children(stored("Folder1")).any { it.title == "Inner" && it.isFolder && it.level == 1 } }
        assertTrue("Inner" in shown())
        // Alpha, Card, Folder1 and Top remain as rows; the inner folder adds no row.
        assertEquals(4, runBlocking { dao.queryFileAll() }.size)
    }

    @Test
    fun j26_renamesALevel2DocumentAndALevel1Folder() {
        intoFolder2()
        tap("Zeta", R.id.iv_file_choose)
        // Choosing a row shows the top bar of file actions.
        assertEquals(View.VISIBLE, view(R.id.ly_top_file).visibility)
        view(R.id.tv_rename).performClick()
        confirmName("Zeta2")
        waitUntil { titles(folder2()) == setOf("Gamma", "Zeta2", "Eta") }
        assertTrue("Zeta2" in shown())

        // Waits out the name dialog's two-second limit before the next rename.
        Thread.sleep(2100)
        view(R.id.tv_back_level).performClick()
        // iv_fold_more opens the tab's moreFoldDialog for that folder.
        tap("Folder2", R.id.iv_fold_more)
        tab.moreFoldDialog!!.requireView().findViewById<View>(R.id.tv_rename).performClick()
        confirmName("Box")
        waitUntil { titles(stored("Folder1")) == setOf("Beta", "Box", "Trans") }
        // The top-level titles are unchanged by a level-1 rename.
        assertEquals(setOf("Alpha", "Card", "Folder1"), runBlocking { dao.queryFileAll() }.map { it.title }.toSet())
    }

    @Test
    fun j27_batchDeletesADocumentAndAFolderInsideAFolderAndDeletesAFolderByItsMenu() {
        tap("Folder1")
        tap("Beta", R.id.iv_file_choose)
        tap("Folder2", R.id.iv_file_choose)
        assertEquals(View.VISIBLE, view(R.id.ly_top_file).visibility)
        assertEquals(View.VISIBLE, view(R.id.ly_buttom_action).visibility)
        view(R.id.tv_delete).performClick()
        confirmTip()
        // Both chosen items are gone from Folder1's children, and only Trans is left.
        waitUntil { children(stored("Folder1")).map { it.title } == listOf("Trans") }
        assertEquals(listOf("Trans"), shown())

        view(R.id.tv_back_level).performClick()
        tap("Folder1", R.id.iv_fold_more)
        tab.moreFoldDialog!!.requireView().findViewById<View>(R.id.tv_delete).performClick()
        confirmTip()
        // Deleting Folder1 through its menu removes its row and everything inside it.
        waitUntil { runBlocking { dao.queryFileAll() }.map { it.title }.sorted() == listOf("Alpha", "Card") }
        // The tab lists newest first again.
        assertEquals(listOf("Card", "Alpha"), shown())
    }

    @Test
    fun j28_sharesThePagesOfTheSelected() {
        tap("Alpha", R.id.iv_file_choose)
        tap("Card", R.id.iv_file_choose)
        view(R.id.tv_share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Alpha's two pages and Card's one make three streams.
        assertEquals(3, send.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        // After the share, the bottom action bar is hidden.
        assertEquals(View.GONE, view(R.id.ly_buttom_action).visibility)
    }

    @Test
    fun j29_pinsAndUnpinsTheSelectedDocumentInsideAFolder() {
        intoFolder2()
        // Newest first: Eta at 35, Zeta at 34, Gamma at 33.
        assertEquals(listOf("Eta", "Zeta", "Gamma"), shown())
        tap("Gamma", R.id.iv_file_choose)
        tap("Gamma", R.id.iv_fold_more)
        // The menu reads 置顶 for an item that is not pinned, and pinning moves Gamma to the top at
        // once.
        tab.moreFoldDialog!!.requireView().findViewById<TextView>(R.id.tv_top).run { assertEquals("置顶", text); performClick() }
        idle()
        assertEquals(listOf("Gamma", "Eta", "Zeta"), shown())
        // The pin is stored as topState on Gamma in Folder2's JSON.
        waitUntil { children(folder2()).single { it.title == "Gamma" }.topState }

        view(R.id.tv_back_level).performClick()
        // Reopened from storage, Gamma stays on top.
        tap("Folder2")
        assertEquals(listOf("Gamma", "Eta", "Zeta"), shown())
        tap("Gamma", R.id.iv_file_choose)
        tap("Gamma", R.id.iv_fold_more)
        tab.moreFoldDialog!!.requireView().findViewById<TextView>(R.id.tv_top).run { assertEquals("取消置顶", text); performClick() }
        idle()
        // Once unpinned, Gamma goes back to its place by creation time.
        assertEquals(listOf("Eta", "Zeta", "Gamma"), shown())
        waitUntil { !children(folder2()).single { it.title == "Gamma" }.topState }
    }

    @Test
    fun j30_eachSortChoiceOrdersTheOpenFolder() {
        intoFolder2()
        // Each choice is applied in turn to the same open folder. The creation sorts follow the
        // times Gamma 33, Zeta 34, Eta 35.
        for ((choice, order) in listOf(
            R.id.rv_sort_creat_u to listOf("Gamma", "Zeta", "Eta"),
            R.id.rv_sort_update to listOf("Zeta", "Gamma", "Eta"),
            R.id.rv_sort_update_u to listOf("Eta", "Gamma", "Zeta"),
            R.id.rb_sort_a to listOf("Gamma", "Eta", "Zeta"),
            R.id.rb_sort_z to listOf("Zeta", "Eta", "Gamma"),
            R.id.rv_sort_creat to listOf("Eta", "Zeta", "Gamma")
        )) {
            // iv_sort_type opens the tab's sortDialog.
            view(R.id.iv_sort_type).performClick()
            idle()
            tab.sortDialog!!.requireView().findViewById<View>(choice).performClick()
            idle()
            assertEquals(order, shown())
            Thread.sleep(2100) // the opener takes one tap per two seconds
        }
    }
}

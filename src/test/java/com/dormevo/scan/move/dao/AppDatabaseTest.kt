/*
 * Runs the file DAO against the app database under Robolectric. It inserts a page and then a
 * folder that holds that page as Gson JSON. It then checks reading back, lookup by card type and
 * renaming, and that deleting the page leaves only the folder.
 */
package com.dormevo.scan.move.dao

import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @After
    fun stopApp() = stopKoin()

    @Test
    fun storesFilesAndFoldersWithTheirChildren() = runBlocking {
        val dao = AppDatabase.getInstance().FileDao()
        val page = FileDaoBean().apply { title = "page"; images = Gson().toJson(listOf("/a.png")); cardType = "身份证" }
        val pageId = dao.insertFile(page).toInt()
        // The generated id goes onto the page before the page is serialised into the folder, so
        // the child JSON carries the stored id.
        page.id = pageId
        val folder = FileDaoBean().apply { title = "folder"; isFolder = true; level = 1; fileDaoBeans = Gson().toJson(listOf(page)) }
        val folderId = dao.insertFile(folder).toInt()

        val stored = dao.queryFile(folderId)
        assertTrue(stored.isFolder)
        assertEquals("page", Gson().fromJson(stored.fileDaoBeans, Array<FileDaoBean>::class.java).single().title)
        // Only the page has this card type set, so the lookup returns just its id.
        assertEquals(listOf(pageId), dao.queryFileTile("身份证").map { it.id })

        stored.title = "renamed"
        dao.updateFile(stored)
        assertEquals("renamed", dao.queryFile(folderId).title)

        dao.deleteFile(dao.queryFile(pageId))
        assertEquals(listOf(folderId), dao.queryFileAll().map { it.id })
    }
}

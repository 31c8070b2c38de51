/*
 * Repeats the local file-record operations of CameraRepositor over a lazily obtained AppDatabase
 * and adds one remote update query. Each method performs a single delegate call and returns that
 * result unchanged.
 */
package com.dormevo.scan.move.repository

import com.dormevo.scan.move.bean.MoveSupUpdateBean
import com.dormevo.scan.move.bean.MoveSupUpdateRequest
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.dao.AppDatabase
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.repository.datasource.RemoteDataSourceMove

class MainRepositoryMove(private val mainDatasource : RemoteDataSourceMove) {
    /**
     * Resolved on the first file call, so calling only getUpdate never touches the database.
     */
    private val database: AppDatabase by lazy { AppDatabase.getInstance() }
    suspend fun insertFile(bean: FileDaoBean): Long {
        return database.FileDao().insertFile(bean)
    }

    suspend fun updateFile(bean: FileDaoBean) {
        return database.FileDao().updateFile(bean)
    }

    suspend fun deleteFile(bean: FileDaoBean) {
        return database.FileDao().deleteFile(bean)
    }

    suspend fun getFileList():List<FileDaoBean> {
        return database.FileDao().queryFileAll()
    }

    suspend fun queryFile(id: Int): FileDaoBean {
        return database.FileDao().queryFile(id)
    }

    suspend fun queryFileTile(cardType:String): List<FileDaoBean> {
        return database.FileDao().queryFileTile(cardType)
    }
    /**
     * The request goes to getUpdateStatu as is; a Success and any other result are returned alike,
     * leaving the caller to branch on the type.
     */
    suspend fun getUpdate(content: MoveSupUpdateRequest): MoveResultDataSup<MoveSupUpdateBean> {
        val result: MoveResultDataSup<MoveSupUpdateBean> = mainDatasource.getUpdateStatu(content)
        if (result is MoveResultDataSup.Success) {
        }
        return result
    }

}

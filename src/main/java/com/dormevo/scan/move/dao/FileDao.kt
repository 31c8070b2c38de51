/*
 * Declares suspend Room operations on the file table. Insert returns the new row id, update and
 * delete match by primary key, and the queries select by id, all rows, or cardType.
 */
package com.dormevo.scan.move.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FileDao {
    @Insert
    suspend fun insertFile(file: FileDaoBean): Long

    @Update
    suspend fun updateFile(file: FileDaoBean)

    @Delete
    suspend fun deleteFile(file: FileDaoBean)

    @Query("select * from file where id = :id")
    suspend fun queryFile(id: Int): FileDaoBean

    @Query("select * from file")
    suspend fun queryFileAll(): List<FileDaoBean>

    @Query("select * from file where cardType = :cardtype")
    suspend fun queryFileTile(cardtype: String): List<FileDaoBean>
}

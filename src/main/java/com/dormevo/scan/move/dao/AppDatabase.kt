/*
 * Provides one lazily built Room database holding the file table and hands out its FileDao.
 * getInstance builds the database on the first call from the application context and reuses it
 * afterwards.
 */
package com.dormevo.scan.move.dao

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dormevo.scan.move.app.MoveMyApplication

@Database(
    entities = [
        (FileDaoBean::class)
    ],
    version = 1, exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun FileDao(): FileDao


    companion object {
        private var instance: AppDatabase? = null
        /**
         * Synchronized so that two threads calling at once cannot each build a separate database.
         */
        @Synchronized
        fun getInstance(): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(MoveMyApplication.CONTEXT, AppDatabase::class.java, "_APP_DATABASE")
                        .addCallback(object :Callback(){
                            // Adds nothing beyond the base behaviour when the database file is
                            // first created.
                            override fun onCreate(db: SupportSQLiteDatabase) {
                                super.onCreate(db)
                            }
                        })
                        .build()
            }
            return instance!!
        }
    }
}

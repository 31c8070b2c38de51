package com.dormevo.scan.move.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "file")
class FileDaoBean {
    companion object {
        const val TABLE_NAME = "file"
    }

    /**
     * Leave this at 0 on insert so that Room assigns the next id, which insertFile returns.
     */
    @PrimaryKey(autoGenerate = true)//自增长
    var id: Int = 0
    @ColumnInfo(name = "isChoose", defaultValue = "0")
    var isChoose: Boolean = false
    var isFolder: Boolean = false
    var level: Int = 0
    var type: Int = 0
    var title: String = ""
    var fileDaoBeans: String = ""

    @ColumnInfo(name = "creatTime", defaultValue = "0")
    var creatTime: Long? = 0L

    @ColumnInfo(name = "updateTime", defaultValue = "0")
    var updateTime: Long? = 0L
    var images: String = ""
    var cardType: String = ""
    @ColumnInfo(defaultValue = "0")
    var topState: Boolean = false
    @ColumnInfo(defaultValue = "0")
    var locationNum: Int = 0
    @ColumnInfo(defaultValue = "0")
    var fileNum: Int = 0

}

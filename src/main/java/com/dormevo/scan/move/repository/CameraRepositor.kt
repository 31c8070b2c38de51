/*
 * Gives callers one suspend entry point for two kinds of work: saved file records read and written
 * through the FileDao of AppDatabase, and remote requests forwarded to RemoteDataSourceMove. Every
 * method makes exactly one delegate call and returns its result without checks or mapping. The
 * only state is the lazily created database handle, so no call order is required.
 */
package com.dormevo.scan.move.repository

import com.dormevo.scan.move.bean.BusinessLicenseResponse
import com.dormevo.scan.move.bean.MoveStretchRestoreResponse
import com.dormevo.scan.move.bean.RedWineResponse
import com.dormevo.scan.move.bean.TranslationResponse
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.dao.AppDatabase
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.repository.datasource.RemoteDataSourceMove

import okhttp3.MultipartBody
import okhttp3.RequestBody

class CameraRepositor(val remoteDataSource: RemoteDataSourceMove){
    /**
     * Created on first use by a file method, so building the repository and calling only remote
     * methods never calls AppDatabase.getInstance().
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

    /**
     * The cardType string is handed to the DAO unchanged.
     */
    suspend fun queryFileTile(cardType:String): List<FileDaoBean> {
        return database.FileDao().queryFileTile(cardType)
    }

    /**
     * Passes the token and the parameter map through unchanged and returns the remote
     * result as is.
     */
    suspend fun stretchRestore(token:String,fileParam:HashMap<String,String>):MoveResultDataSup<MoveStretchRestoreResponse> {
        return remoteDataSource.stretchRestore(token,fileParam)
    }

    /**
     * Unlike the other remote calls, form fields travel as RequestBody values alongside a separate
     * multipart image part.
     */
    suspend fun getTranslation(token:String,fileParam:HashMap<String,RequestBody>, image: MultipartBody.Part):MoveResultDataSup<TranslationResponse> {
        return remoteDataSource.getTranslation(token,fileParam,image)
    }

    suspend fun businessLicense(token:String,fileParam:HashMap<String,String>):MoveResultDataSup<BusinessLicenseResponse> {
        return remoteDataSource.businessLicense(token,fileParam)
    }

    suspend fun redWine(token:String, fileParam:HashMap<String,String>): MoveResultDataSup<RedWineResponse> {
        return remoteDataSource.redWine(token,fileParam)
    }
}

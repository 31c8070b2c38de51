/*
 * Turns calls on the MoveSupRetrofitClient service, built on NEW_URL, into MoveSupResultDataSup
 * results for callers. Each request builds a new client, and the class holds no fields, so no
 * state is shared between calls. The feedback and getUpdateStatu entry points run requestFeedback
 * and updateStatu through safeApiCall, and those two treat code 200 as success. getTranslation
 * treats code 0 as success instead. The stretch, license and wine calls wrap the raw response as
 * Success without checking any code.
 */
package com.dormevo.scan.move.repository.datasource

import com.dormevo.scan.move.bean.BusinessLicenseResponse
import com.dormevo.scan.move.bean.MoveStretchRestoreResponse
import com.dormevo.scan.move.bean.MoveSupFeedbackBean
import com.dormevo.scan.move.bean.MoveSupUpdateBean
import com.dormevo.scan.move.bean.MoveSupUpdateRequest
import com.dormevo.scan.move.bean.RedWineResponse
import com.dormevo.scan.move.bean.TranslationResponse
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.util.MoveObjectUtils
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.api.NEW_URL
import com.dormevo.scan.move.util.safeApiCall
import okhttp3.RequestBody
import okhttp3.MultipartBody
import java.io.IOException
import java.util.HashMap

class RemoteDataSourceMove {

    suspend fun feedback(bean: MoveSupFeedbackBean): MoveResultDataSup<String> {
        return safeApiCall {
            requestFeedback(bean)
        }
    }

    /**
     * 获取翻译结果
     *
     * @param bean 请求参数实体类
     * @return 返回响应体
     */
    suspend fun getTranslation(token: String,requestParams: HashMap<String, RequestBody>,image: MultipartBody.Part): MoveResultDataSup<TranslationResponse> {
        val response = MoveSupRetrofitClient(NEW_URL).service.getTranslation(token,requestParams,image)
        // A code of 0 counts as success here, and any other code returns the server's message as
        // an ErrorMessage.
        return if (response.code == 0) {
            // Even with code 0, data that MoveObjectUtils.isEmpty judges empty gives an
            // ErrorMessage, so the non-null assertion below runs only after that check passes.
            if (!MoveObjectUtils.isEmpty(response.data)) {
                MoveResultDataSup.Success(response.data!!)
            } else {
                MoveResultDataSup.ErrorMessage("failed to translation")
            }
        } else {
            MoveResultDataSup.ErrorMessage(response.message)
        }
    }

    suspend fun stretchRestore(token: String, requestParams: HashMap<String, String>): MoveResultDataSup<MoveStretchRestoreResponse> {
        val response = MoveSupRetrofitClient(NEW_URL).service.stretchRestore(token,requestParams)
        // There is no code or data check here: the whole response object is returned as Success,
        // and businessLicense and redWine below do the same.
        return MoveResultDataSup.Success(response)
    }

    suspend fun businessLicense(token: String, requestParams: HashMap<String, String>): MoveResultDataSup<BusinessLicenseResponse> {
        val response = MoveSupRetrofitClient(NEW_URL).service.businessLicense(token,requestParams)
        return MoveResultDataSup.Success(response)
    }

    suspend fun redWine(token: String, requestParams: HashMap<String, String>): MoveResultDataSup<RedWineResponse> {
        val response = MoveSupRetrofitClient(NEW_URL).service.redWine(token,requestParams)
        return MoveResultDataSup.Success(response)
    }
    suspend fun getUpdateStatu(bean: MoveSupUpdateRequest):MoveResultDataSup<MoveSupUpdateBean>{
        // Runs updateStatu through safeApiCall, in the same way that feedback wraps
        // requestFeedback.
        return safeApiCall {
            updateStatu(bean)
        }
    }

    suspend fun requestFeedback(bean: MoveSupFeedbackBean):MoveResultDataSup<String>{
        val response = MoveSupRetrofitClient(NEW_URL).service.getFeedResult(bean)
        // Success here means code 200, and missing data falls back to the message text as the
        // String result.
        return if (response.code == 200){
            MoveResultDataSup.Success(response.data ?: response.message)
        }else{
            // The server message follows the fixed text directly, with no separator in between.
            MoveResultDataSup.Error(IOException("Failed to get feedback${response.message}"))
        }
    }

    suspend fun updateStatu(bean: MoveSupUpdateRequest):MoveResultDataSup<MoveSupUpdateBean>{
        val response = MoveSupRetrofitClient(NEW_URL).service.getUpdate(bean)
        return if (response.code == 200){
            // Null data becomes a default MoveSupUpdateBean, so a success result always carries a
            // bean object.
            MoveResultDataSup.Success(response.data ?: MoveSupUpdateBean())
        }else{
            MoveResultDataSup.Error(IOException("Failed to ${response.message}"))
        }
    }





}

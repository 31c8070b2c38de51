/*
 * Retrofit declaration of every remote call the app makes, each a suspend function run through a
 * service built by MoveBaseRetrofitClient.getService. Relative paths resolve against the base URL
 * that getService picks from the host type, so a method only works on a service built with the
 * matching type; methods with a full URL ignore that base. Calls typed MoveApiResult come back in
 * the app server's envelope and are unwrapped by apiData, while the other calls return their bean
 * as parsed by Gson, with no status check here.
 */
package com.dormevo.scan.move.api

import com.dormevo.scan.move.bean.AstroFortuneBean
import com.dormevo.scan.move.bean.BusinessLicenseResponse
import com.dormevo.scan.move.bean.MoveStretchRestoreResponse
import com.dormevo.scan.move.bean.MoveSupAgreementConfig
import com.dormevo.scan.move.bean.MoveSupFeedbackBean
import com.dormevo.scan.move.bean.MoveSupUpdateBean
import com.dormevo.scan.move.bean.MoveSupUpdateRequest
import com.dormevo.scan.move.bean.RedWineResponse
import com.dormevo.scan.move.bean.TodayHistoryBean
import com.dormevo.scan.move.bean.TranslationResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Multipart
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Kotlin would otherwise emit wildcard generics for the Map and HashMap parameters, and Retrofit
 * rejects parameter types containing wildcards when it builds the method.
 */
@JvmSuppressWildcards
interface MoveApiService {
    /**
     * 反馈建议
     *
     * @param body 建议
     * @return 状态信息
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(
        @Body body: MoveSupFeedbackBean
    ): MoveApiResult<String?>

    /**
     * 检查更新
     *
     * @param body 上报参数
     * @return 状态信息
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(
        @Body body: MoveSupUpdateRequest
    ): MoveApiResult<MoveSupUpdateBean?>


    /**
     * 获取协议配置列表
     *
     * @return 列表信息
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): MoveApiResult<MutableList<MoveSupAgreementConfig?>?>


    /**
     * 获取百度token
     */
    @POST("oauth/2.0/token")
    suspend fun getAcessToken(
        @QueryMap map: Map<String, Any>
    ): Any

    /**
     * 营业执照
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(
        @Query("access_token") token: String?,
        @FieldMap map: HashMap<String, String>?
    ): BusinessLicenseResponse

    /**
     * 红酒
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(
        @Query("access_token") token: String?,
        @FieldMap map: HashMap<String, String>?
    ): RedWineResponse

    /**
     * 拉伸图像恢复
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(
        @Query("access_token") token: String?,
        @FieldMap map: HashMap<String, String>?
    ): MoveStretchRestoreResponse

    /**
     * 今天历史
     */
    @GET("todayhistory/query")
    suspend fun getTodayHistoryList(
        @QueryMap map: Map<String?, Any?>
    ): TodayHistoryBean


    /**
     * The relative path needs a service built for the ASTRO_FORTUNE_URL host type; Retrofit's
     * FieldMap throws if the map holds a null key or a null value, despite the nullable types.
     */
    @FormUrlEncoded
    @POST("astro/fortune")
    suspend fun getAstroFortune(@FieldMap request: Map<String?, Any?>): AstroFortuneBean


    /**
     * The full URL bypasses the base URL, with the token sent as a query parameter; each PartMap
     * entry becomes a part named by its key, sent alongside the file part.
     */
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String?,
        @PartMap params: HashMap<String, RequestBody>,
        @Part data: MultipartBody.Part
    ): MoveApiResult<TranslationResponse?>

}

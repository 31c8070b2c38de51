/*
 * Holds the camera screen's state as LiveData fields that the UI observes. Recognition requests
 * for translation, stretch restore, red wine and business license run the repository call on the
 * IO dispatcher inside launchUI. Each one publishes only a Success payload. File storage calls run
 * inside viewModelScope and report back through fileBean, status, id or fileList. The card type
 * and function guide lists are built in memory. queryFile, deleteFile, updateFile and insertFile
 * first point their result field at a new LiveData, so observers must attach to that field after
 * the call.
 */
package com.dormevo.scan.move.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dormevo.scan.move.bean.BusinessLicenseResponse
import com.dormevo.scan.move.bean.MoveCardTypeBean
import com.dormevo.scan.move.bean.MoveStretchRestoreResponse
import com.dormevo.scan.move.bean.RedWineResponse
import com.dormevo.scan.move.bean.TranslationResponse
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.repository.CameraRepositor
import com.dormevo.scan.move.vm.base.DDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MoveCameraViewModel(private val cameraRepository: CameraRepositor) : DDBaseViewModel() {

    /**
     * Filled only by getFuncationData with the names of the recognition modes to show.
     */
    var functions = MutableLiveData<List<String>>()

    var fileList = MutableLiveData<List<FileDaoBean>>()
    var cardTypes = MutableLiveData<List<MoveCardTypeBean>>()
    /**
     * Receives the caller's keyEvent once a delete, update or non-id insert has finished.
     */
    var status = MutableLiveData<String>()
    /**
     * Receives the new row id from insertFile for the three key events that need it.
     */
    var id = MutableLiveData<Long>()
    var fileBean = MutableLiveData<FileDaoBean>()

    /**
     * 拉伸复原数据
         */
    val stretchRestoreData = MutableLiveData<MoveStretchRestoreResponse>()

    /**
     * 红酒数据
     */
    val redWineData = MutableLiveData<RedWineResponse>()

    /**
     * 营业执照数据
     */
    val businessLicenseData = MutableLiveData<BusinessLicenseResponse>()

    /**
     * 图片翻译
     */
    val translation = MutableLiveData<TranslationResponse>()

    /**
     * 图片翻译请求错误
     */
    var tanslationsError= MutableLiveData<Boolean>()

    /**
     * 图片翻译
     */
    fun getTranslation(access_token: String, mRequstBody: HashMap<String, RequestBody>, request_img_part: MultipartBody.Part) = launchUI {
        val res =
            withContext(Dispatchers.IO) { cameraRepository.getTranslation(access_token, mRequstBody, request_img_part) }
        // Success publishes the translation and ErrorMessage sets the error flag. Any other result
        // publishes nothing, so observers of both fields see no change.
        when (res) {
            is MoveResultDataSup.Success -> translation.value = res.data
            is MoveResultDataSup.ErrorMessage ->  tanslationsError.value=true
            else -> {}
        }
    }

    /**
     * 拉伸复原
     */
    fun stretchRestore(access_token: String, body: HashMap<String, String>) = launchUI {
        val res =
            withContext(Dispatchers.IO) { cameraRepository.stretchRestore(access_token, body) }
        // Only Success is published, so a failed request leaves stretchRestoreData at its previous
        // value.
        when (res) {
            is MoveResultDataSup.Success -> stretchRestoreData.value = res.data
            else -> {}
        }
    }

    /**
     * 红酒
     */
    fun redWine(access_token: String, body: HashMap<String, String>) = launchUI {
        val res =
            withContext(Dispatchers.IO) { cameraRepository.redWine(access_token, body) }
        when (res) {
            is MoveResultDataSup.Success -> redWineData.value = res.data
            else -> {}
        }
    }

    /**
     * 营业执照
     */
    fun businessLicense(access_token: String, body: HashMap<String, String>) = launchUI {
        val res =
            withContext(Dispatchers.IO) { cameraRepository.businessLicense(access_token, body) }
        when (res) {
            is MoveResultDataSup.Success -> businessLicenseData.value = res.data
            else -> {}
        }
    }

    /**
     * 查询文件
     */
    fun queryFile(id: Int) = launchUI {
        // A new LiveData per call means observers attached before the call still hold the old
        // object and never receive this result.
        fileBean = MutableLiveData()
        viewModelScope.launch {
            fileBean.value = cameraRepository.queryFile(id)
        }
    }

    /**
     * 删除文件，完成后通过status回传事件
     */
    fun deleteFile(photoDaoBean: FileDaoBean,keyEvent: String) = launchUI {
        status = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.deleteFile(photoDaoBean)
            status.value = keyEvent
        }
    }

    /**
     * 更新文件
     */
    fun updateFile(photoDaoBean: FileDaoBean,keyEvent: String)=launchUI {
        status = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.updateFile(photoDaoBean)
            status.value = keyEvent
        }
    }


    /**
     * 插入文件，特定事件需要返回id
     */
    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        status = MutableLiveData()
        id = MutableLiveData()
        viewModelScope.launch {
            // The three key events listed here get the inserted id back instead of a status event.
            // For example, "save_id_insert" sets id, while any other key such as "x" inserts the
            // file and then sets status to "x".
            if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod"|| keyEvent == "save_tensile_insert") {
                id.value = cameraRepository.insertFile(photoDaoBean)
            } else {
                cameraRepository.insertFile(photoDaoBean)
                status.value = keyEvent
            }
        }
    }

    /**
     * 查询所有文件
     */
    fun queryFileList(keyEvent: String? = null) = launchUI {
        viewModelScope.launch {
            // fileList is never replaced, unlike status or id, so existing observers receive every
            // refreshed list.
            fileList.value = cameraRepository.getFileList()
        }
    }

    /**
     * 获取卡片类型数据
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        val tempDatas = ArrayList<MoveCardTypeBean>()
        // Only the first entry, the bank card, starts selected; every other entry is passed false.
        tempDatas.add(MoveCardTypeBean("银行卡", true))
        tempDatas.add(MoveCardTypeBean("身份证", false))
        tempDatas.add(MoveCardTypeBean("户口本", false))
        tempDatas.add(MoveCardTypeBean("户口本(双拼)", false))
        tempDatas.add(MoveCardTypeBean("护照", false))
        tempDatas.add(MoveCardTypeBean("驾驶证", false))
        tempDatas.add(MoveCardTypeBean("行驶证", false))
        tempDatas.add(MoveCardTypeBean("卡证", false))
        tempDatas.add(MoveCardTypeBean("卡证(双拼)", false))
        cardTypes.value = tempDatas
    }

    /**
     * 根据不同的进入类型获取对应的识别类型引导
     */
    fun getFuncationData(isagin: Int, contentType: Int) = launchUI {
        val list = ArrayList<String>()
        // An isagin of 0 lists all three modes. Any other value lists just the mode for
        // contentType, so contentType 1 gives ["证件扫描"]. A contentType outside 0 to 2 gives an
        // empty list.
        when (isagin) {
            0 -> {
                list.add("文档扫描")
                list.add("证件扫描")
                list.add("拍图识字")
            }
            else -> {
                when (contentType) {
                    0 -> list.add("文档扫描")
                    1 -> list.add("证件扫描")
                    2 -> list.add("拍图识字")
                }
            }
        }
        this@MoveCameraViewModel.functions.value = list
    }

}

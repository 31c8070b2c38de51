/*
 * ViewModel that runs version-config requests and file-record database operations through
 * MainRepositoryMove and publishes the results in LiveData fields. Each method starts in launchUI
 * and then launches again in viewModelScope, so the work finishes after the method returns.
 * Delete, insert and update report completion by writing the caller's keyEvent into status.
 * deleteFile, insertFile, updateFile and queryFile swap in fresh status, id or fileBean objects,
 * so observers attached before the call keep the old object and never see the new value.
 */
package com.dormevo.scan.move.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dormevo.scan.move.bean.MoveSupUpdateBean
import com.dormevo.scan.move.bean.MoveSupUpdateRequest
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.dao.FileDaoBean
import com.dormevo.scan.move.repository.MainRepositoryMove
import com.dormevo.scan.move.vm.base.DDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoveMainViewModelSup(private val mainRepository: MainRepositoryMove) :
    DDBaseViewModel() {


    val data = MutableLiveData<MoveSupUpdateBean>()
    val updateSign = MutableLiveData<Boolean>()
    var fileList: MutableLiveData<List<FileDaoBean>> = MutableLiveData()
    var fileBean: MutableLiveData<FileDaoBean> = MutableLiveData()
    var id: MutableLiveData<Long> = MutableLiveData()
    var status: MutableLiveData<String> = MutableLiveData()


    /** Asks the server for the version config; a successful answer goes to data. */
    fun getUpdate(request: MoveSupUpdateRequest) = launchUI {
        // The repository call runs on the IO dispatcher; any result other than Success is dropped
        // and data keeps its previous value.
        val res = withContext(Dispatchers.IO) { mainRepository.getUpdate(request) }
        if (res is MoveResultDataSup.Success) data.value = res.data
    }

    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) =
        launchUI {
            status = MutableLiveData()
            viewModelScope.launch {
                mainRepository.deleteFile(photoDaoBean)
                status.value = keyEvent
            }

        }


    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) =
        launchUI {
            status = MutableLiveData()
            id = MutableLiveData()
            viewModelScope.launch {
                // Only these three keys put the inserted row's id into id, and they leave status
                // untouched; every other key writes keyEvent to status instead.
                if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert") {
                    id.value = mainRepository.insertFile(photoDaoBean)
                } else {
                    mainRepository.insertFile(photoDaoBean)
                    status.value = keyEvent

                }
            }
        }


    fun queryFile(id: Int) =
        launchUI {
            fileBean = MutableLiveData()
            viewModelScope.launch {
                fileBean.value = mainRepository.queryFile(id)
            }
        }


    fun queryFileList(keyEvent: String? = null) =
        launchUI {
            viewModelScope.launch {
                // fileList is never replaced, so observers attached earlier receive each newly
                // loaded list.
                fileList.value = mainRepository.getFileList()

            }

        }


    fun updateFile(photoDaoBean: FileDaoBean, keyEvent: String) =
        launchUI {
            status = MutableLiveData()
            viewModelScope.launch {
                mainRepository.updateFile(photoDaoBean)
                status.value = keyEvent
            }

        }


}

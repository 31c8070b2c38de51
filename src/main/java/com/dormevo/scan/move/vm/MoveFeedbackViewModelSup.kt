/*
 * Sends a feedback bean through the repository off the main thread and publishes one text for the
 * outcome on a LiveData.
 */
package com.dormevo.scan.move.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dormevo.scan.move.bean.MoveSupFeedbackBean
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.repository.FeedbackRepositoryMove
import com.dormevo.scan.move.vm.base.DDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveFeedbackViewModelSup(private val repository: FeedbackRepositoryMove) : DDBaseViewModel() {

    private val feedback = MutableLiveData<String>()

    /** The server's answer to the feedback, or why it failed. */
    fun getFeedback(): LiveData<String> = feedback

    fun getFeedback(bean: MoveSupFeedbackBean) = launchUI {
        val res = withContext(Dispatchers.IO) { repository.feedback(bean) }
        // Success, failure and server message all land in the same String LiveData, so observers
        // cannot tell them apart. A failure with no message shows its toString.
        feedback.value = when (res) {
            is MoveResultDataSup.Success -> res.data
            is MoveResultDataSup.Error -> res.exception.message ?: res.exception.toString()
            is MoveResultDataSup.ErrorMessage -> res.message
        }
    }
}

/*
 * Forwards a feedback bean to the remote data source and returns its MoveResultDataSup<String> as
 * received, Success or not.
 */
package com.dormevo.scan.move.repository

import com.dormevo.scan.move.bean.MoveSupFeedbackBean
import com.dormevo.scan.move.bean.base.MoveResultDataSup
import com.dormevo.scan.move.repository.datasource.RemoteDataSourceMove

class FeedbackRepositoryMove(private val feedbackRemoteDataSource: RemoteDataSourceMove) {
    suspend fun feedback(bean: MoveSupFeedbackBean): MoveResultDataSup<String>{
        // Failures reach the caller exactly as the data source reports them.
        val result: MoveResultDataSup<String> = feedbackRemoteDataSource.feedback(bean)
        if (result is MoveResultDataSup.Success) {
        }
        return result
    }
}

package com.dormevo.scan.move.bean

/**
 * The business-licence recognition answer: one WordsResponse for each field of the licence.
 */
data class BusinessLicenseResponse(
    var log_id: Long = 0,
    var words_result_num: Int = 0,
    var direction: Int = 0,
    var words_result: ResultsResponse? = null
)

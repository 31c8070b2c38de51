/*
 * Response envelope whose apiData returns data only for code 200, otherwise throws
 * MoveApiException.
 */
package com.dormevo.scan.move.api

data class MoveApiResult<T>(val code: Int, val message: String, var data: T?) {

    fun apiData(): T? {
        if (code != 200)
            throw MoveApiException(code, message)
        return data
    }
}

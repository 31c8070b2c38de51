/*
 * Wraps an outcome as Success with data, Error with an exception, or ErrorMessage with plain text,
 * so callers can branch with when.
 */
package com.dormevo.scan.move.bean.base

/**
 * 将成功/失败用类型进行区分
 */
sealed class MoveResultDataSup<out T : Any> {
    data class Success<out T : Any>(val data: T) : MoveResultDataSup<T>()
    data class Error(val exception: Exception) : MoveResultDataSup<Nothing>()
    data class ErrorMessage(val message: String) : MoveResultDataSup<Nothing>()
    /**
     * ErrorMessage prints only its text, without the bracketed form the other two cases use.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> this.message
        }
    }
}

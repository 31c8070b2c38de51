/*
 * Runtime exception holding the non-200 code and message that MoveApiResult.apiData rejects.
 */
package com.dormevo.scan.move.api

class MoveApiException(var code: Int, override var message: String) : RuntimeException()

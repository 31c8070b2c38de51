/*
 * Wraps one time string, copied into a mutable property when the object is built.
 */
package com.dormevo.scan.move.bean.account

class MoveClockBean(time: String) {
    var time: String = ""

    init {
        this.time = time
    }
}

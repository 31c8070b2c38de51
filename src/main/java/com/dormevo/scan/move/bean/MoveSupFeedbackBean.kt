/*
 * Mutable feedback form: the text fields default to empty strings and feedbackType to 0.
 */
package com.dormevo.scan.move.bean

class MoveSupFeedbackBean {
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    var feedbackType: Int = 0
}

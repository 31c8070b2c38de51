package com.dormevo.scan.move.bean

/**
 * One legal document: protocolType 1 privacy policy, 2 user agreement, 7 SDK list, 8 personal-data list.
 */
data class MoveSupAgreementConfig(var protocolType: Int? = null, var protocolUrl: String? = null)

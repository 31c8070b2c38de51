/*
 * Gathers string constants shared across the app: a token key, four agreement identifiers, a
 * shortcut-created flag key, an origin key and short source tags.
 */
package com.dormevo.scan.move.ext

/**
 * Constants
 */
object ConstansMove {
    const val TOKEN = "token"

    const val AGREEMENT_USER = "user_agreement"
    const val AGREEMENT_DETAILED_LIST = "detailed_list_agreement"
    const val AGREEMENT_SDK_LIST = "sdk_list_agreement"
    const val AGREEMENT_PRIVACY = "privacy_agreement"

    const val IS_SHOW = "isShortcutCreated" // 是否已创建快捷方式

    const val FROM_STATU = "from_statu"
    const val APP_SOURCE = "ydsm" // 应用来源标志
    const val appNotifa: String="zy"
    const val USER_RING: String = "https://iring.diyring.cc/friend/YOUR_APP_ID?wno="
}

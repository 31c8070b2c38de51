/*
 * Keeps app-wide flags in the preferences store named by CONFIG_NAME through MoveSPUtils. Each
 * setter writes one key, and the matching getter reads it back with a fallback for a key never
 * written. The fallback decides first-run behaviour, so changing a default changes what a fresh
 * install sees. The one exception is gotTOKEN, which lives only in memory.
 */
package com.dormevo.scan.move.config

import com.dormevo.scan.move.util.MoveSPUtils

object MoveAppConfig {
    private const val CONFIG_NAME = "app_config"
    private const val IS_FIRST_APP = "is_first_app"
    private const val AGREEMENT_STATUS = "agreement_status"
    private const val NOTICE_STYLE = "notice_style"
    private const val NOTICE_SHOW = "notice_show"

    private const val FIRST_TOUTIAO_TIME = "first_toutiao_time"
    private const val IS_TOUTIAO_FIRST = "is_toutiao_first"
    private const val IS_TOUTIAO_SCOEND = "is_toutiao_scoend"

    fun saveAgreement(isAgreement: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(AGREEMENT_STATUS, isAgreement)
    }

    fun saveFirstApp(isFirstApp: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(IS_FIRST_APP, isFirstApp)
    }

    fun saveNotice(isWhite: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(NOTICE_STYLE, isWhite)
    }

    fun saveNoticeShow(isShow: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(NOTICE_SHOW, isShow)
    }


    fun setToutiaoFirstTime(firstTime: Int) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(FIRST_TOUTIAO_TIME, firstTime)
    }

    /**
     * No default is passed here, so the value for a never-written key comes from
     * MoveSPUtils.getInt.
     */
    fun getToutiaoFirstTime():Int{
        return MoveSPUtils.getInstance(CONFIG_NAME).getInt(FIRST_TOUTIAO_TIME)
    }

    fun setToutiaoFirst(isFirst: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(IS_TOUTIAO_FIRST, isFirst)
    }

    /**
     * Defaults to true, so it reads as first until setToutiaoFirst(false) is saved.
     */
    fun isToutiaoFirst() = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(IS_TOUTIAO_FIRST, true)

    fun setToutiaoScoend(isFirst: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(IS_TOUTIAO_SCOEND, isFirst)
    }

    /**
     * Defaults to true, like isToutiaoFirst, until an explicit false is stored.
     */
    fun isToutiaoScoend() = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(IS_TOUTIAO_SCOEND, true)



    /** 是否首次进入应用 */
    fun isFirstApp() = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(IS_FIRST_APP, true)

    /** 是否同意协议 */
    fun isAgree() = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(AGREEMENT_STATUS, false)

    /**
     * Defaults to false, so the notice stays hidden until saveNoticeShow(true) runs.
     */
    fun isShowNotice() = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(NOTICE_SHOW, false)

    /**
     * Defaults to true, so a user who never chose a notice style gets the white style.
     */
    fun isWhite() = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(NOTICE_STYLE, true)


    /**
     * Not written to preferences, so it is false again each time the process starts.
     */
    var gotTOKEN = false

    fun setGotToken(gotTOKEN: Boolean) {
        this.gotTOKEN = gotTOKEN
    }

    fun hasGotToken()=gotTOKEN
}

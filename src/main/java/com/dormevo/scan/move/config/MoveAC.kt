package com.dormevo.scan.move.config

import com.dormevo.scan.move.util.MoveSPUtils

/**
 * 推送开关（存在 app_config 里）和最近一次读到的电池温度。
 */
class MoveAC private constructor() {

    /**
     * Battery temperature in °C, set from the battery broadcast; 0 until one arrives.
     */
    var tem: Double = 0.0

    /**
     * On until the user turns it off.
     */
    fun getPush(): Boolean = MoveSPUtils.getInstance(CONFIG_NAME).getBoolean(PUSH, true)

    /**
     * The value survives restarts, because getPush reads the same key in app_config.
     */
    fun setPush(push: Boolean) {
        MoveSPUtils.getInstance(CONFIG_NAME).put(PUSH, push)
    }

    companion object {
        private const val CONFIG_NAME = "app_config"
        private const val PUSH = "push"
        /**
         * Created on first use. lazy is synchronized by default, so all threads share one
         * instance.
         */
        private val sInstance by lazy { MoveAC() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}

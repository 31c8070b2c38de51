/*
 * Wraps private-mode SharedPreferences for booleans and ints, with reads that fall back to fixed
 * defaults.
 */
package com.dormevo.scan.move.util

import android.content.Context
import android.content.SharedPreferences
import com.dormevo.scan.move.app.MoveMyApplication

/**
 * SharedPreferences of one name; getInstance() without a name uses the file "spUtils".
 */
class MoveSPUtils private constructor(spName: String) {
    private val sp: SharedPreferences = MoveMyApplication.CONTEXT.getSharedPreferences(spName, Context.MODE_PRIVATE)

    /**
     * apply() updates memory at once and writes to disk in the background.
     */
    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    /**
     * -1 marks a missing key, so a stored -1 reads the same as no value.
     */
    fun getInt(key: String): Int = sp.getInt(key, -1)

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    companion object {
        fun getInstance(): MoveSPUtils = getInstance("spUtils")

        fun getInstance(spName: String): MoveSPUtils = MoveSPUtils(spName)
    }
}

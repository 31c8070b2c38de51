/*
 * Singleton over the bill_info preferences file. getDataList parses the JSON stored under a key
 * into a list of MoveLocalBillInfo with Gson. setDataList serialises a list and writes it back
 * with apply, which writes to disk in the background.
 */
package com.dormevo.scan.move.ui.account

import android.content.Context
import com.dormevo.scan.move.app.MoveMyApplication
import com.dormevo.scan.move.bean.account.MoveLocalBillInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 账单的本地存储：每个月的账单列表以 Gson 转成 JSON 存在 SharedPreferences 里。
 */
class MoveSharedPreUtils private constructor() {

    private val sp = MoveMyApplication.CONTEXT.getSharedPreferences("bill_info", Context.MODE_PRIVATE)

    /**
     * Null until a list has been saved under the key.
     */
    fun getDataList(key: String): MutableList<MoveLocalBillInfo>? {
        val json = sp.getString(key, null) ?: return null
        return Gson().fromJson(json, object : TypeToken<MutableList<MoveLocalBillInfo>>() {}.type)
    }

    fun setDataList(key: String, list: MutableList<MoveLocalBillInfo>?) {
        // A null list is stored as the text null, which Gson parses back to null on the next read.
        sp.edit().putString(key, Gson().toJson(list)).apply()
    }

    companion object {
        private val sInstance by lazy { MoveSharedPreUtils() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}

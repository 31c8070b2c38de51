/*
 * Keeps scan history as a single JSON array string in MoveMmkvUtil under the key
 * "history_manager", with an empty string meaning no history. Every method loads the whole list,
 * changes it in memory and writes the whole list back, so each change is a read-modify-write of
 * the full array. setHistoryList will not write an empty list. Because of that, the methods that
 * must leave nothing behind write an empty string directly.
 */
package com.dormevo.scan.move.util

import android.text.TextUtils
import com.dormevo.scan.move.bean.MoveSupHistoryBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object MoveScanResultUtils {

    /**
     * 查询缓存
     */
    fun getHistoryList(): MutableList<MoveSupHistoryBean> {
        val jsonString = MoveMmkvUtil.getString("history_manager")
        return if (TextUtils.isEmpty(jsonString)) {
            ArrayList()
        } else {
            // The TypeToken keeps the element type at runtime. Without it, Gson would build maps
            // instead of MoveSupHistoryBean objects because of generic erasure.
            val listType = object : TypeToken<List<MoveSupHistoryBean>>() {}.type
            Gson().fromJson<MutableList<MoveSupHistoryBean>>(jsonString, listType)
        }
    }

    /**
     * 一次性插入历史原数据
     */
    fun setHistoryList(list: List<MoveSupHistoryBean>) {
        // An empty list returns without writing, so the previous JSON stays stored. This is why
        // deleteHistory and clearHistory write "" to empty the store.
        if (list.isEmpty()) return
        MoveMmkvUtil.set("history_manager",Gson().toJson(list))
    }

    /**
     * 插入缓存
     */
    fun insertHistory(supHistoryEntity: MoveSupHistoryBean) {
        val list = getHistoryList()
        // The new entry goes at the end with no id check, so two entries can share an id.
        list.add(supHistoryEntity)
        setHistoryList(list)
    }

    /**
     * 删除单个历史
     */
    fun deleteHistory(beanSup: MoveSupHistoryBean): Boolean {
        try {
            val list = getHistoryList()
            var queryBean: MoveSupHistoryBean? = null
            // The loop does not stop at the first match, so the last entry with a matching id is
            // the one removed. Any other entries with that id stay.
            for (historyBean in list) {
                if (historyBean.id == beanSup.id) {
                    queryBean = historyBean
                }
            }
            if (queryBean != null) {
                list.remove(queryBean)
            }
            // The list is empty when the only entry is removed. setHistoryList would skip that
            // write, so "" is stored instead.
            if (list.size > 0) {
                setHistoryList(list)
            }else{
                MoveMmkvUtil.set("history_manager","")
            }
            return true
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * 清除全部历史
     */
    fun clearHistory(){
        MoveMmkvUtil.set("history_manager","")
    }

    /**
     * 查询单个历史
     */
    fun findHistoryById(id: String): MoveSupHistoryBean? {
        val list = getHistoryList()
        var queryBean: MoveSupHistoryBean? = null
        if (list.size > 0) {
            for (historyBean in list) {
                // Ids are compared as strings, and the last match wins, as in deleteHistory.
                if (TextUtils.equals(id, historyBean.id.toString())) {
                    queryBean = historyBean
                }
            }
        }
        return queryBean
    }

    /**
     * 更新单个历史
     */
    fun updateHistory(supHistoryEntity: MoveSupHistoryBean): Boolean {
        try {
            val list = getHistoryList()
            // Only result is copied onto each entry with the same id. The list is written back
            // even when no id matched, and that rewrite leaves the stored data unchanged.
            for (historyBean in list) {
                if (historyBean.id == supHistoryEntity.id) {
                    historyBean.result = supHistoryEntity.result
                }
            }
            setHistoryList(list)
            return true
        } catch (e: Exception) {
            return false
        }
    }
}

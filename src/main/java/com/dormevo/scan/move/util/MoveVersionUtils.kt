/*
 * Decides whether a newer dotted version string calls for an update.
 */
package com.dormevo.scan.move.util

class MoveVersionUtils {
    companion object {

        /**
         * 比较版本号，true为需要更新，false为不需要更新
         */
        fun isUpdata(oldVersion: String?, newVersion: String?): Boolean {
            //版本号进行比较
            if (oldVersion != null && newVersion != null) {
                val oldS = oldVersion.split("\\.".toRegex()).toTypedArray() //用.进行切割
                val newS = newVersion.split("\\.".toRegex()).toTypedArray() //用.进行切割
                val minLength = minOf(oldS.size, newS.size)
                // Only the shared leading segments are compared. For example, "1.2.3" against
                // "1.3.0" returns true at the second segment because 3 > 2, while "1.2" against
                // "1.2.1" returns false.
                for (i in 0 until minLength) { //循环遍历比较每段字符串对应数字
                    val oi = oldS[i].toInt() //如果存在字母，则数字类型的字符串会有问题
                    val ni = newS[i].toInt()
                    if (ni > oi) {
                        return true
                    } else if (ni < oi) {
                        return false
                    }
                }
            }
            // Null input and equal compared segments both fall through to false.
            return false
        }
    }
}

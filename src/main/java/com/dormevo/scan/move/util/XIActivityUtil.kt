/*
 * Keeps one shared stack of the activities passed to addActivity, with the newest on top, and
 * finishes them singly, by class, or all at once. The single instance is created lazily under
 * synchronization. Only activities still on the stack are finished, and each is removed before
 * finish is called, so a repeated request does nothing.
 */
package com.dormevo.scan.move.util

import android.app.Activity
import android.util.Log
import java.util.Stack
import kotlin.LazyThreadSafetyMode

class XIActivityUtil private constructor() {
    var mActivityStack: Stack<Activity>? = Stack()

    companion object {
        @JvmStatic
        val INSTANCE: XIActivityUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            XIActivityUtil()
        }
    }

    fun addActivity(activity: Activity) {
        mActivityStack!!.add(activity)
    }

    /**
     * Returns the most recently added activity that is still listed.
     */
    fun currentActivity(): Activity? {
        if (null == mActivityStack || mActivityStack!!.empty()) {
            return null
        } else {
            return mActivityStack!!.lastElement()
        }
    }

    fun destoryActivity(activity: Activity?) {
        if (null == activity) {
            return
        }
        // An activity that was never added or was already removed is left running.
        if (mActivityStack!!.contains(activity)) {
            mActivityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finishActivity(activity: Activity?) {
        if (null != activity && mActivityStack!!.contains(activity)) {
            mActivityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * Class match is exact, so subclasses do not match; iteration runs from the bottom, so the
     * oldest match is returned.
     */
    fun getActivity(cls: Class<*>): Activity? {
        mActivityStack?.let {
            it.forEach {
                if (it.javaClass == cls) {
                    return it
                }
            }
        }
        return null
    }

    fun popAllActivity() {
        popAllActivityExceptOne(null)
    }

    fun popAllActivityExceptOne(c: Class<*>?) {
        while (true) {
            // Each pass removes the top activity, so the loop ends once the stack is empty, or
            // at an activity of class c, which stays open and listed with those beneath it.
            val act = currentActivity() ?: break
            if (act.javaClass == c) return
            Log.i("FloatWindownService", act.localClassName)
            destoryActivity(act)
        }
        mActivityStack!!.clear()
    }

    /**
     * Finishes only the oldest activity of that class; any newer ones stay.
     */
    fun finishActivity(clazz: Class<*>) {
        for (act in mActivityStack!!) {
            if (act.javaClass == clazz) {
                finishActivity(act)
                break
            }
        }
    }
}

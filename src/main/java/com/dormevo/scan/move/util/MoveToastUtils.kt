/*
 * Shows short or long toasts through the application context, so callers need no activity.
 */
package com.dormevo.scan.move.util

import android.widget.Toast
import com.dormevo.scan.move.app.MoveMyApplication

object MoveToastUtils {

    fun showShort(msg: CharSequence?) = Toast.makeText(MoveMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()

    fun showLong(msg: CharSequence?) = Toast.makeText(MoveMyApplication.CONTEXT, msg, Toast.LENGTH_LONG).show()
}

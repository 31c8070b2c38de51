/*
 * Dialog-style activity pinned to the bottom of the screen. It plays the frame animation held by
 * its layout's image view while open and stops it when destroyed.
 */
package com.dormevo.scan.move.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dormevo.scan.move.R

class MoveUsageDialogActivity : AppCompatActivity() {
    private var drawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dd__activity_usage_dialog_sup)
        // Bottom gravity, full width and content height make the window sit along the bottom edge.
        // The attributes are assigned back so that the changes apply.
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        // 获取 AnimationDrawable
        val imageView = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast needs iv_usage_anim's drawable to be an AnimationDrawable. Any other drawable,
        // or none, throws here.
        drawable = imageView.drawable as AnimationDrawable

        // 播放动画
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the animation only if it is still running. drawable stays null if onCreate failed
        // before the cast.
        if (drawable != null) {
            if (drawable!!.isRunning) drawable?.stop()
        }
    }
}

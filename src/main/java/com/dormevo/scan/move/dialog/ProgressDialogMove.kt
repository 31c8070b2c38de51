/*
 * Shows a progress dialog fragment, built on CommonDialogMove, that takes 0.8 of the screen width.
 * The type given at construction picks which views stay visible once viewCreated runs. Callers
 * then push counts through updateProgress, which writes them to the bar and to a "progress/max"
 * label. Type 0, or any value other than 1 to 3, keeps the layout as inflated, and tcontext is
 * used only to look up the transparent colour.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication

class ProgressDialogMove(
	var tcontext: Context = MoveMyApplication.CONTEXT, var type: Int = 0) : CommonDialogMove() {
	override fun getLayoutId(): Int {
		return R.layout.dd_dialog_progress
	}

	override fun setWidthScale(): Float {
		return 0.8f
	}

	/**
	 * For progress 3 and max 10, the bar is set to 3 of 10 and the label reads 3/10. The label is
	 * written even when the type has hidden it.
	 */
	fun updateProgress(progress: Int, max: Int) {
		// Only updates once the dialog has its view (show() commits later) and the layout has the bar.
		if (view?.findViewById<View?>(R.id.scan_progressbar) != null) {
			requireView().findViewById<ProgressBar>(R.id.scan_progressbar).progress = progress
			requireView().findViewById<ProgressBar>(R.id.scan_progressbar).max = max
			requireView().findViewById<TextView>(R.id.tv_current_progress).text =
				"${progress}/${max}"
		}

	}

	public override fun viewCreated(view: View, savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The close icon dismisses the dialog, but types 1 to 3 hide it, so in those modes only
		// code can close the dialog.
		requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
			public override fun onClick(v: View) {
				this@ProgressDialogMove.dismiss()
			}
		})

		// Type 1 shows only the circular spinner. Types 2 and 3 show the spinner, the bar and the
		// tip but hide the title and the count label.
		if (type == 1) {
			requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).setVisibility(View.VISIBLE)
			requireView().findViewById<ProgressBar>(R.id.scan_progressbar).setVisibility(View.GONE)
			requireView().findViewById<TextView>(R.id.tv_current_progress).setVisibility(View.GONE)
			requireView().findViewById<ImageView>(R.id.iv_close).setVisibility(View.GONE)
		} else if (type == 2 || type == 3) {
			requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).setVisibility(View.VISIBLE)
			requireView().findViewById<ProgressBar>(R.id.scan_progressbar).setVisibility(View.VISIBLE)
			requireView().findViewById<TextView>(R.id.tv_current_progress).setVisibility(View.GONE)
			requireView().findViewById<ImageView>(R.id.iv_close).setVisibility(View.GONE)
			requireView().findViewById<TextView>(R.id.tv_title).setVisibility(View.GONE)
			requireView().findViewById<TextView>(R.id.tv_tip).setVisibility(View.VISIBLE)
			// Only type 3 replaces the layout's tip text with its own fixed string.
			if (type == 3) {
				requireView().findViewById<TextView>(R.id.tv_tip).setText("图片格式转化中..")
			}
			// Clearing the content background lets whatever lies behind ly_content show through
			// around the spinner and bar.
			requireView().findViewById<LinearLayout>(R.id.ly_content)
				.setBackgroundColor(tcontext.getResources().getColor(R.color.transparent))
		}
	}
}

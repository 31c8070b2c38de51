/*
 * Shows a dialog, built on MoveBaseDialog with no enter or exit animation, that asks the user for
 * a target image format and hands the chosen label to a listener on confirm. The radio button for
 * the current format given at construction is hidden, so that format can't be picked as the
 * target. Seven radio buttons are split across two RadioGroups, and each click clears the other
 * group so that only one choice appears checked across both. The field action holds the text of
 * the last button clicked, and confirm passes it on and closes the dialog.
 */
package com.dormevo.scan.move.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.util.MoveToastUtils

/**
 * Only the exact lowercase values heic, gif, jpg, png, bmp or webp hide a button. Null, "JPG" or
 * any other value hides nothing.
 */
class SelectionFormatDialogMove(context: Context, var format: String?) : MoveBaseDialog(context) {
	var onClickListen: OnClickListen? = null

	interface OnClickListen {
		fun onClickConfrim(content: String)
	}

	/**
	 * Holds the trimmed label of the clicked button, not a fixed code, so the value sent on
	 * confirm follows the button text in the layout. It stays empty until a button is clicked.
	 */
	var action: String = ""

	override fun getContentViewId(): Int {
		return R.layout.dialog_selection_format
	}

	override fun init() {
		findViewById<TextView>(R.id.tv_title).setText("目标格式")
		findViewById<TextView>(R.id.tv_cancle).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				dismiss()
			}
		})
		if (format != null) {
			if (format.equals("heic")) {
				findViewById<RadioButton>(R.id.rb_heic).setVisibility(View.GONE)
			}
			if (format.equals("gif")) {
				findViewById<RadioButton>(R.id.rb_gif).setVisibility(View.GONE)
			}
			if (format.equals("jpg")) {
				findViewById<RadioButton>(R.id.rb_jpg).setVisibility(View.GONE)
			}
			if (format.equals("png")) {
				findViewById<RadioButton>(R.id.rb_png).setVisibility(View.GONE)
			}
			if (format.equals("bmp")) {
				findViewById<RadioButton>(R.id.rb_bmp).setVisibility(View.GONE)
			}
			if (format.equals("webp")) {
				findViewById<RadioButton>(R.id.rb_webp).setVisibility(View.GONE)
			}
		}

		// The jpg, png, bmp and webp buttons clear rg_format_two, and the heic, gif and auto
		// buttons clear rg_format_one. The tapped button's own group keeps its check while the
		// other group drops any earlier one.
		findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_jpg).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
			}
		})
		findViewById<RadioButton>(R.id.rb_png).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_png).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
			}
		})
		findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_bmp).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
			}
		})
		findViewById<RadioButton>(R.id.rb_webp).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_webp).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
			}
		})

		findViewById<RadioButton>(R.id.rb_heic).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_heic).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
			}
		})
		findViewById<RadioButton>(R.id.rb_gif).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_gif).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
			}
		})
		findViewById<RadioButton>(R.id.rb_auto).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				action = findViewById<RadioButton>(R.id.rb_auto).getText().toString().trim()
				findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
			}
		})


		// Without a listener the confirm button does nothing and the dialog stays open. With a
		// listener but no selection, a toast is shown and the dialog also stays open.
		findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (onClickListen != null) {
					if (action.isEmpty()) {
						MoveToastUtils.showShort("请选择转换格式")
					} else {
						onClickListen!!.onClickConfrim(action)
						dismiss()
					}
				}
			}
		})
	}

	/**
	 * The listener has to be set before confirm is pressed, or the press is ignored.
	 */
	fun setConfirmListen(onClickListen: OnClickListen) {
		this.onClickListen = onClickListen
	}


	override fun setWidthScale(): Float {
		return 0.8f
	}


	override fun setEnterAnim(): AnimatorSet? {
		return null
	}

	override fun setExitAnim(): AnimatorSet? {
		return null
	}
}

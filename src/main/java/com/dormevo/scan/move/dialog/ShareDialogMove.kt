/*
 * Shows a dialog fragment in the popwindowDialog style that offers to save or share an item and
 * reports each choice to an OnSelectSaveListener as a type code plus text. Tapping tv_pdf or
 * tv_photo switches which save button is shown and which tab is highlighted, so only one save
 * target is offered at a time. Each save or "more" action calls the listener and then dismisses
 * the dialog. Tapping the title opens EditContentDialogMove for a rename, and the new name goes to
 * the listener with code 3 while this dialog stays open.
 */
package com.dormevo.scan.move.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.app.MoveMyApplication

class ShareDialogMove(val mContext: Context = MoveMyApplication.CONTEXT, var title: String = "") : CommonDialogMove() {
	var listener: OnSelectSaveListener? = null
	fun setOnSelectSaveListener(listener: OnSelectSaveListener?) {
		this.listener = listener
	}

	/**
	 * The type codes are 0 from tv_save_ben, 1 from tv_save_album and 2 from tv_more, each sent
	 * with empty text. Code 3 comes from a rename and carries the new name as text.
	 */
	interface OnSelectSaveListener {
		fun save(type: Int, text: String)
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The style is set in onCreate, before the dialog window is built, so that it takes
		// effect.
		setStyle(STYLE_NO_TITLE, R.style.popwindowDialog)
	}

	public override fun viewCreated(view: View, savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		initView()
	}

	override fun getLayoutId(): Int {
		return R.layout.dd_dialog_share
	}

	private fun initView() {
		requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				this@ShareDialogMove.dismiss()
			}
		})
		requireView().findViewById<TextView>(R.id.tv_title).setText(title)
		// The two tab handlers mirror each other. The tapped tab gets the shape_fff_8 background
		// and shows its save button, while the other tab turns transparent and its button is
		// hidden.
		requireView().findViewById<TextView>(R.id.tv_pdf).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				requireView().findViewById<TextView>(R.id.tv_save_ben).setVisibility(View.VISIBLE)
				requireView().findViewById<TextView>(R.id.tv_save_album).setVisibility(View.GONE)
				requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundResource(R.drawable.shape_fff_8)
				requireView().findViewById<TextView>(R.id.tv_photo)
					.setBackgroundColor(getResources().getColor(R.color.transparent))
			}
		})
		requireView().findViewById<TextView>(R.id.tv_photo).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				requireView().findViewById<TextView>(R.id.tv_save_album).setVisibility(View.VISIBLE)
				requireView().findViewById<TextView>(R.id.tv_save_ben).setVisibility(View.GONE)
				requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundResource(R.drawable.shape_fff_8)
				requireView().findViewById<TextView>(R.id.tv_pdf)
					.setBackgroundColor(getResources().getColor(R.color.transparent))
			}
		})
		// The listener is optional, and the dialog dismisses even when no listener is set.
		requireView().findViewById<TextView>(R.id.tv_save_ben).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (listener != null) {
					listener!!.save(0, "")
				}
				this@ShareDialogMove.dismiss()
			}
		})
		requireView().findViewById<TextView>(R.id.tv_save_album).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (listener != null) {
					listener!!.save(1, "")
				}
				this@ShareDialogMove.dismiss()
			}
		})
		requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				if (listener != null) {
					listener!!.save(2, "")
				}
				this@ShareDialogMove.dismiss()
			}
		})
		requireView().findViewById<TextView>(R.id.tv_title).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View) {
				val editContentDialogMove: EditContentDialogMove =
					EditContentDialogMove(requireActivity(), "重命名", "重命名", title)
				editContentDialogMove.setConfirmListen(object : EditContentDialogMove.OnClickListen {
					override fun onClickConfrim(content: String) {
						// Without a listener the rename is discarded and neither the shown title
						// nor the field changes. With a listener, title is updated as well, so a
						// later rename starts from the new name.
						if (listener != null) {
							requireView().findViewById<TextView>(R.id.tv_title).setText(content)
							title = content
							listener!!.save(3, content)
						}
					}
				})
				editContentDialogMove.show()
			}
		})
	}
}

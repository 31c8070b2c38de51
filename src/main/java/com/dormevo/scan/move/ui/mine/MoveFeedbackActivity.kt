/*
 * Collects user feedback and submits it through the view model. The commit button's click handler
 * runs the checks first: the typed phone number must be 11 characters long and pass isMobileNO,
 * and the trimmed content and phone must not be empty. It then fills a MoveSupFeedbackBean with
 * app and device data, the text fields and the feedbackType chosen in the radio group, and hands
 * it to getFeedback. Any String that the observed LiveData emits is shown as a toast and closes
 * the screen. A separate dialog is created lazily and reused, and it offers a fixed contact string
 * to copy.
 */
package com.dormevo.scan.move.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MoveSupFeedbackBean
import com.dormevo.scan.move.ext.isMobileNO
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.util.MoveAppUtils
import com.dormevo.scan.move.util.MoveDeviceUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveStringUtils
import com.dormevo.scan.move.util.MoveToastUtils
import com.dormevo.scan.move.vm.MoveFeedbackViewModelSup
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 *     desc  : 意见反馈页面
 */
class MoveFeedbackActivity : MoveBaseVMActivity<MoveFeedbackViewModelSup>() {
    /**
     * Created on the first showContact call and kept for later calls, so repeated taps on the
     * contact link reuse one dialog instead of creating new ones.
     */
    private var mDialog:Dialog? = null
    /**
     * Numeric type code sent with the feedback. The radio listener sets it to 1, 2, 3 or 99, and
     * it stays 1 until the selection changes.
     */
    var feedbackType: Int = 1

    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this@MoveFeedbackActivity, findViewById(R.id.rl_top))
        MoveStatusBarUtil.darkMode(this@MoveFeedbackActivity, false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "意见反馈"
        val etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Checks the raw, untrimmed length, so the toast appears on every change while the
                // field holds 200 or more characters.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    MoveToastUtils.showShort("已达到最大输入限制")
                }
                // The counter counts trimmed text, so typing "  hi  " shows 2/200.
                if (findViewById<EditText>(R.id.et_idea).text.toString().trim()
                        .isNotEmpty()
                ) {
                    val number = findViewById<TextView>(R.id.tv_number)
                    number.text = "${
                        findViewById<EditText>(R.id.et_idea).text
                            .toString().trim().length
                    }/200"
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        val rgBackSelect = findViewById<RadioGroup>(R.id.rg_feedback)
        // Each branch sets feedbackType, colours the checked button with color_383838 and colours
        // the other three with color_888888, so one label stands out after any change.
        rgBackSelect.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Codes by button: rb_jy is 1, rb_ts is 2, rb_gz is 3 and rb_qt is 99. The
                // branches are not listed in code order.
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.color_383838)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.color_383838)
                    )
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.color_383838)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(
                        resources.getColor(R.color.color_383838)
                    )
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(
                        resources.getColor(R.color.color_888888)
                    )
                }
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The length test uses the untrimmed text, so a padded entry such as " 13800000000"
            // (12 characters) is rejected here before any trimming happens.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !findViewById<EditText>(R.id.et_phone).text.toString().isMobileNO()
            ) {
                MoveToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // trim { it <= ' ' } strips leading and trailing spaces and control characters, so
            // content made only of spaces or newlines counts as empty.
            if (MoveStringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
                || MoveStringUtils.isEmpty(
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                )
            ) {
                MoveToastUtils.showShort("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
                MoveToastUtils.showShort("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // The bean is built only after every check above passes. appSource is a fixed tag,
            // while appVersion and deviceId come from the utility classes.
            val moveSupFeedbackBean = MoveSupFeedbackBean()
            moveSupFeedbackBean.appSource = "ydsm"
            moveSupFeedbackBean.appVersion = MoveAppUtils.getAppVersionName()
            moveSupFeedbackBean.deviceId = MoveDeviceUtils.getUniqueDeviceId()
            // The stored values are the trimmed texts, the same ones the empty checks looked at.
            moveSupFeedbackBean.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            moveSupFeedbackBean.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            moveSupFeedbackBean.feedbackType =feedbackType
            // No return value is used here. The screen reacts only when the LiveData observed in
            // startObserve emits.
            mViewModel.getFeedback(moveSupFeedbackBean)
        }
        val tvKf = findViewById<TextView>(R.id.tv_lxkf)
        tvKf.setOnClickListener {
            showContact()

        }
    }

    override fun initData() {

    }

    /**
     * setContentView runs on every call, so the layout is set again and the close and copy
     * listeners are bound to the new views each time the dialog opens.
     */
    private fun showContact() {
        if (mDialog == null) {
            mDialog = Dialog(this, R.style.DialogTheme2)
        }
        mDialog?.setContentView(R.layout.ps_dialog_kf_sup)
        mDialog?.findViewById<View>(R.id.iv_fock)?.setOnClickListener {
            mDialog!!.dismiss()
        }
        // Puts a fixed plain-text string labelled "Label" on the system clipboard and confirms
        // with a short toast that uses the application context.
        mDialog?.findViewById<View>(R.id.tv_copy)?.setOnClickListener {
            val cm: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
            Toast.makeText(this@MoveFeedbackActivity.application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // Tapping outside the dialog dismisses it, as does tapping the close icon.
        mDialog?.setCanceledOnTouchOutside(true)
        mDialog?.show()
    }

    /**
     * 初始化ViewModel
     */
    override fun initVM(): MoveFeedbackViewModelSup = getViewModel()

    /**
     * 开始观察数据
     */
    override fun startObserve() {
        // The observer is tied to this activity's lifecycle. Every emitted String is toasted and
        // then closes the activity, so any emission ends this screen.
        mViewModel.getFeedback().observe(this, Observer<String> {
            MoveToastUtils.showShort(it)
            finish()
        })
    }

    override fun setLayoutId(): Int {
        return R.layout.dd__activity_feedback_sup
    }
}

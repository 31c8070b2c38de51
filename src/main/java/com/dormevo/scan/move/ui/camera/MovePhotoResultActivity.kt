/*
 * Shows the outcome of a recognition request passed in through the launching intent: either a wine
 * result or a business-licence check result, chosen by the integer extra "typeResult". initView
 * reads the extras, sets the title, wires the back and save buttons, then flattens the non-empty
 * fields of the chosen result into one multi-line string shown in a single TextView. The two
 * buttons only set distinct result codes and finish, so the caller reads those codes to tell them
 * apart.
 */
package com.dormevo.scan.move.ui.camera

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.ResultResponse
import com.dormevo.scan.move.bean.ResultsResponse
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.util.MoveToastUtils

class MovePhotoResultActivity: MoveBaseActivity() {

    /**
     * Selects the branch: 0 reads redWineResult, 1 reads businessLicenseResult; stays 0 when the
     * extra is absent.
     */
    var type = 0
    var redWineResult: ResultResponse? = null
    var businessLicenseResult: ResultsResponse? = null

    override fun setLayoutId(): Int {
        return R.layout.dd_activity_photo_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top title bar by the status bar height before the title text is set.
        MoveStatusBarUtil.setPaddingSmart(this, findViewById(R.id.ll_result_top_title))
        MoveStatusBarUtil.darkMode(this, false)

        if (intent != null) {
            type = intent.getIntExtra("typeResult", 0)
            if (type == 0) {
                // The caller must put a non-null serializable extra under this key, because the
                // cast is to a non-null type.
                redWineResult = intent.getSerializableExtra("redWineResult") as ResultResponse
                findViewById<TextView>(R.id.tv_title).text = "红酒识别"
            } else if (type == 1) {
                // Same rule for type 1: the extra under this key must be present and a
                // ResultsResponse.
                businessLicenseResult = intent.getSerializableExtra("businessLicenseResult") as ResultsResponse
                findViewById<TextView>(R.id.tv_title).text = "营业执照核验结果"
            }
        }

        findViewById<TextView>(R.id.tv_right).text = "保存"

        // Back returns result code 779, while save returns 778.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            setResult(779)
            finish()
        }

        // Shows a short toast, then finishes with 778; nothing else happens here.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            MoveToastUtils.showShort("保存成功")
            setResult(778)
            finish()
        }

        // Each non-empty field adds one "label：value\n" line in a fixed order. TextUtils.isEmpty
        // treats null and "" alike, so a null result or null field simply adds nothing. Example:
        // with only wineNameCn and countryCn set, tips holds two lines plus a trailing newline.
        var tips = ""
        if (type == 0) {
            if (!TextUtils.isEmpty(redWineResult?.wineNameCn)) {
                tips += "红酒名称：" + redWineResult?.wineNameCn + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.countryCn)) {
                tips += "国家：" + redWineResult?.countryCn + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.regionCn)) {
                tips += "产地：" + redWineResult?.regionCn + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.subRegionCn)) {
                tips += "子产地：" + redWineResult?.subRegionCn + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.wineryCn)) {
                tips += "酒庄名：" + redWineResult?.wineryCn + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.classifyByColor)) {
                tips += "酒类型：" + redWineResult?.classifyByColor + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.classifyBySugar)) {
                tips += "糖分类型：" + redWineResult?.classifyBySugar + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.color)) {
                tips += "色泽：" + redWineResult?.color + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.grapeCn)) {
                tips += "葡萄品种：" + redWineResult?.grapeCn + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.tasteTemperature)) {
                tips += "品尝温度：" + redWineResult?.tasteTemperature + "\n"
            }
            if (!TextUtils.isEmpty(redWineResult?.description)) {
                tips += "酒品描述：" + redWineResult?.description + "\n"
            }
        } else if (type == 1) {
            // Holds the licence type value only when it is non-empty; otherwise it stays null.
            var category: String? = null
            // Each backtick-quoted name is a property of ResultsResponse holding an object whose
            // words string is the text shown.
            if (!TextUtils.isEmpty(businessLicenseResult?.`社会信用代码`?.words)) {
                tips += "社会信用代码：" + businessLicenseResult?.`社会信用代码`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`组成形式`?.words)) {
                tips += "组成形式：" + businessLicenseResult?.`组成形式`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`经营范围`?.words)) {
                tips += "经营范围：" + businessLicenseResult?.`经营范围`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`成立日期`?.words)) {
                tips += "成立日期：" + businessLicenseResult?.`成立日期`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`法人`?.words)) {
                tips += "法人：" + businessLicenseResult?.`法人`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`注册资本`?.words)) {
                tips += "注册资本：" + businessLicenseResult?.`注册资本`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`证件编号`?.words)) {
                tips += "证件编号：" + businessLicenseResult?.`证件编号`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`地址`?.words)) {
                tips += "地址：" + businessLicenseResult?.`地址`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`单位名称`?.words)) {
                tips += "单位名称：" + businessLicenseResult?.`单位名称`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`有效期`?.words)) {
                tips += "有效期：" + businessLicenseResult?.`有效期`?.words + "\n"
            }
            if (!TextUtils.isEmpty(businessLicenseResult?.`核准日期`?.words)) {
                tips += "核准日期：" + businessLicenseResult?.`核准日期`?.words + "\n"
            }
            // The type line is always appended last, after the other licence fields.
            if (!TextUtils.isEmpty(businessLicenseResult?.`类型`?.words)) {
                category = businessLicenseResult?.`类型`?.words
                tips += "类型：" + category + "\n"
            }
        }

        // For any type other than 0 or 1, tips stays empty, so the message view is cleared and the
        // layout's default title is kept.
        findViewById<TextView>(R.id.tv_photo_result_message).text = tips
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {
    }
}

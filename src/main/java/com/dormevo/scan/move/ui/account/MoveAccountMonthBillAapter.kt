/*
 * Binds a sectioned list of bills, where header rows show a date, a week label and that group's
 * income and expense totals, and detail rows show one bill's name, optional remark, signed amount
 * and category icon. The base adapter picks the header or the details layout for each
 * MoveHomeSection and calls convertHeader or convert to match. Header rows read
 * dailyBillDetailMove and detail rows read userAccountBook. The bill type string "支出" decides the
 * amount's sign and, for two categories, which icon is used.
 */
package com.dormevo.scan.move.ui.account

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.account.MoveHomeBillBean
import com.dormevo.scan.move.bean.account.MoveHomeSection
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.math.BigDecimal

/**
 * The first layout passed to the base adapter is used for section headers and the second for
 * detail rows; data is the list the adapter renders.
 */
class MoveAccountMonthBillAapter(data: MutableList<MoveHomeSection>) :
    BaseSectionQuickAdapter<MoveHomeSection, BaseViewHolder>(
        R.layout.item_rv_home_bill_hea,
        R.layout.item_rv_home_bill_details,
        data
    ) {

    /**
     * Binds one detail row from item.userAccountBook; the row views are recycled, so every view
     * touched here is reset on each bind.
     */
    override fun convert(holder: BaseViewHolder, item: MoveHomeSection) {

        val data = item.userAccountBook

        holder.getView<TextView>(R.id.tv_name).text = data?.billName
        val tvRemars = holder.getView<TextView>(R.id.tv_remark)
        // Null and empty remarks are treated alike, and GONE removes the remark line from the
        // layout; both branches set visibility so a recycled row never keeps the previous bill's
        // state.
        if (data?.remarks != null && data.remarks != "") {
            tvRemars.visibility = View.VISIBLE
            tvRemars.text = data.remarks
        } else tvRemars.visibility = View.GONE

        val tvAmount = holder.getView<TextView>(R.id.tv_amount)
        // Asserts that a detail section carries a bill, throwing NullPointerException otherwise,
        // and smart-casts data to non-null for the rest of the method.
        data!!
        // Amounts go through BigDecimal of their string form, so that string must parse as a
        // decimal number; for example, an expense of 12.5 shows as "-12.5" and an income of 3000
        // shows as "3000".
        if (data.billTypeName == "支出") {
            tvAmount.text = "-" + BigDecimal(data.billAmount.toString())
        } else {
            // Any type other than "支出" is shown unsigned.
            tvAmount.text = BigDecimal(data.billAmount.toString()).toString()
        }

        val imageView = holder.getView<ImageView>(R.id.iv_icon)
        // Chooses the icon by exact match on billName, and Glide loads the mipmap into the
        // recycled ImageView, replacing its old image; a name matching no case falls back to the
        // income "其他" icon.
        when (data.billName) {
            "餐饮" -> {
                Glide.with(context).load(R.mipmap.icon_cy_selected).into(imageView)
            }
            "零食" -> {
                Glide.with(context).load(R.mipmap.icon_ls_selected).into(imageView)
            }
            "日用" -> {
                Glide.with(context).load(R.mipmap.icon_ry_selected).into(imageView)
            }
            "交通" -> {
                Glide.with(context).load(R.mipmap.icon_jt_selected).into(imageView)
            }
            "通讯" -> {
                Glide.with(context).load(R.mipmap.icon_tx_selected).into(imageView)
            }
            "住房" -> {
                Glide.with(context).load(R.mipmap.icon_zf_selected).into(imageView)
            }
            "理财" -> {
                Glide.with(context).load(R.mipmap.icon_lc_selected).into(imageView)
            }
            "书籍" -> {
                Glide.with(context).load(R.mipmap.icon_shuj_selected).into(imageView)
            }
            "社交" -> {
                Glide.with(context).load(R.mipmap.icon_sj_selected).into(imageView)
            }
            "办公" -> {
                Glide.with(context).load(R.mipmap.icon_bg_selected).into(imageView)
            }
            "孩子" -> {
                Glide.with(context).load(R.mipmap.icon_hz_selected).into(imageView)
            }
            "工资" -> {
                Glide.with(context).load(R.mipmap.icon_gz_selected).into(imageView)
            }
            "亲友" -> {
                Glide.with(context).load(R.mipmap.icon_qy_selected).into(imageView)
            }
            "兼职" -> {
                Glide.with(context).load(R.mipmap.icon_jianz_selected).into(imageView)
            }
            "宠物" -> {
                Glide.with(context).load(R.mipmap.icon_cw_selected).into(imageView)
            }
            "旅行" -> {
                Glide.with(context).load(R.mipmap.icon_lx_selected).into(imageView)
            }
            "礼物" -> {
                Glide.with(context).load(R.mipmap.icon_lw_selected).into(imageView)
            }
            "运动" -> {
                Glide.with(context).load(R.mipmap.icon_yd_selected).into(imageView)
            }
            "美容" -> {
                Glide.with(context).load(R.mipmap.icon_mr_selected).into(imageView)
            }
            "医疗" -> {
                Glide.with(context).load(R.mipmap.icon_yil_selected).into(imageView)
            }
            "娱乐" -> {
                Glide.with(context).load(R.mipmap.icon_yl_selected).into(imageView)
            }
            "数码" -> {
                Glide.with(context).load(R.mipmap.icon_sm_selected).into(imageView)
            }
            "彩票" -> {
                Glide.with(context).load(R.mipmap.icon_cp_selected).into(imageView)
            }
            "烟酒" -> {
                Glide.with(context).load(R.mipmap.icon_yj_selected).into(imageView)
            }
            "购物" -> {
                Glide.with(context).load(R.mipmap.icon_gw_selected).into(imageView)
            }
            "服饰" -> {
                Glide.with(context).load(R.mipmap.icon_fs_selected).into(imageView)
            }
            "长辈" -> {
                Glide.with(context).load(R.mipmap.icon_zb_selected).into(imageView)
            }
            "学习" -> {
                Glide.with(context).load(R.mipmap.icon_xx_selected).into(imageView)
            }
            "居家" -> {
                Glide.with(context).load(R.mipmap.icon_jj_selected).into(imageView)
            }
            "汽车" -> {
                Glide.with(context).load(R.mipmap.icon_qc_selected).into(imageView)
            }
            "水果" -> {
                Glide.with(context).load(R.mipmap.icon_sg_selected).into(imageView)
            }
            "蔬菜" -> {
                Glide.with(context).load(R.mipmap.icon_sc_selected).into(imageView)
            }
            "快递" -> {
                Glide.with(context).load(R.mipmap.icon_kd_selected).into(imageView)
            }
            "维修" -> {
                Glide.with(context).load(R.mipmap.icon_wx_selected).into(imageView)
            }
            "礼金" -> {
                // This category has separate expense and income icons, picked by billTypeName as
                // with the amount sign.
                if (data.billTypeName == "支出") Glide.with(context)
                    .load(R.mipmap.icon_expend_ljselected).into(imageView)
                else Glide.with(context).load(R.mipmap.icon_income_lj_selected).into(imageView)
            }
            "捐赠" -> {
                Glide.with(context).load(R.mipmap.icon_jz_selected).into(imageView)
            }
            "其他" -> {
                // Same split as above: an expense bill gets the expense variant, and any other
                // type gets the income variant.
                if (data.billTypeName == "支出") Glide.with(context)
                    .load(R.mipmap.icon_expend_qt_selected).into(imageView)
                else Glide.with(context).load(R.mipmap.icon_income_qt_selected).into(imageView)
            }
            else -> { Glide.with(context).load(R.mipmap.icon_income_qt_selected).into(imageView) }
        }
        // Registers ll_bill_details with the adapter so taps on it are reported through the
        // adapter's child click listener.
        addChildClickViewIds(R.id.ll_bill_details)
    }

    /**
     * Binds a section header row from item.dailyBillDetailMove; a null billDate or weekFlag sets
     * null text on the view.
     */
    override fun convertHeader(helper: BaseViewHolder, item: MoveHomeSection) {

        val data = item.dailyBillDetailMove

        helper.getView<TextView>(R.id.tv_time).text = data?.billDate
        helper.getView<TextView>(R.id.tv_week).text = data?.weekFlag

        val incomeAmount = helper.getView<TextView>(R.id.tv_month_income)
        // Zero is detected by comparing text, so only "0", "0.0" and "0.00" hide the label; for
        // example, 1200.5 shows as "收入：1200.5", while a value printing as "0.000" would still be
        // shown.
        val incomeText = data?.incomeAmount.toString()
        if (incomeText == "0.00" || incomeText == "0" || incomeText == "0.0") {
            incomeAmount.visibility = View.GONE
        } else {
            incomeAmount.visibility = View.VISIBLE
            incomeAmount.text = "收入：${incomeText}"
        }

        val expenditureAmount = helper.getView<TextView>(R.id.tv_month_expend)
        val expenditureText = data?.expenditureAmount.toString()
        // Same text-based zero check as for income, applied to the expense total; a total of 45.8
        // shows as "支出：45.8".
        if (expenditureText == "0.00" || expenditureText == "0" || expenditureText == "0.0") {
            expenditureAmount.visibility = View.GONE
        } else {
            expenditureAmount.visibility = View.VISIBLE
            // Prints the raw value, which gives the same text as expenditureText.
            expenditureAmount.text = "支出：${data?.expenditureAmount}"
        }
    }
}

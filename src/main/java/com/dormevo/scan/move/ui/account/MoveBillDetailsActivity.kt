/*
 * Shows one bill's details, taken from the launching Intent, and lets the user edit or delete it.
 * initView reads the extras into the mutable fields, then refreshData writes them to the views,
 * and setColor picks the header color and icon from the bill name. Editing sends those same fields
 * to MoveAppendBillActivity with request code 100. onActivityResult copies the returned bill back
 * into the fields and redraws. Deleting searches the list stored under "billInfoList" by
 * chooseMonth, dailyBillId and billId, subtracts the amount from the day and month totals, saves
 * the list and closes the page.
 */
package com.dormevo.scan.move.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.account.MoveSingleBillBean
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveToastUtils
import com.bumptech.glide.Glide
import com.umeng.analytics.MobclickAgent

import org.jetbrains.anko.backgroundColorResource

import java.math.BigDecimal

/**
 * Describe: 账单详情
 */
class MoveBillDetailsActivity: MoveBaseActivity() {

    /**
     * Each view is looked up on first access and then cached by the lazy delegate.
     */
    private val iv_back by lazy { findViewById<View>(R.id.iv_back) }
    private val tv_editor by lazy { findViewById<View>(R.id.tv_editor) }
    private val tv_delete by lazy { findViewById<View>(R.id.tv_delete) }
    private val tv_type_name by lazy { findViewById<TextView>(R.id.tv_type_name) }
    private val tv_bill_name by lazy { findViewById<TextView>(R.id.tv_bill_name) }
    private val tv_amount by lazy { findViewById<TextView>(R.id.tv_amount) }
    private val tv_time by lazy { findViewById<TextView>(R.id.tv_time) }
    private val tv_remarks by lazy { findViewById<TextView>(R.id.tv_remarks) }
    private val iv_type by lazy { findViewById<ImageView>(R.id.iv_type) }
    private val rl_title by lazy { findViewById<View>(R.id.rl_title) }

    /**
     * Bill fields are filled from the Intent in initView and replaced after an edit, and they feed
     * both the views and the extras sent to the editor. billAmount must parse as a BigDecimal, or
     * a delete throws when it subtracts the amount.
     */
    var billTypeName: String = ""
    var billName: String? = null
    var billAmount: String = ""
    var billDate: String? = null
    var remarks: String? = null


    /**
     * These ids find the bill and its day entry in the stored list. They default to 0 when the
     * Intent lacks them.
     */
    var billId: Long = 0L
    var dailyBillId: Long = 0L


    /**
     * This month key is compared with each stored entry's date during a delete. It stays empty
     * when the Intent has no chooseMonth, and then no stored month can match.
     */
    var chooseMonth: String = ""

    override fun setLayoutId(): Int {
        return R.layout.ac_bill_details
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        //编辑账单
        MoveRxUtils.doubleClick(tv_editor, object : MoveRxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@MoveBillDetailsActivity, "editBill")
                // The current field values and both ids go to the editor. Its result returns to
                // onActivityResult under request code 100.
                var intent = Intent(this@MoveBillDetailsActivity, MoveAppendBillActivity::class.java)
                intent.putExtra("isAppend", 2)
                intent.putExtra("billId", billId)
                intent.putExtra("dailyBillId", dailyBillId)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billName", billName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("billDate", billDate)
                intent.putExtra("remarks", remarks)
                intent.putExtra("chooseMonth", chooseMonth)
                startActivityForResult(intent,100)
            }
        })
        //删除账单
        MoveRxUtils.doubleClick(tv_delete, object : MoveRxUtils.OnEvent{
            override fun onEventClick() {
                // Nothing is removed until the dialog's delete button calls back into delete().
                var deleteDialog = MoveDeleteBillMRDialog(this@MoveBillDetailsActivity)
                deleteDialog.setOnDeleteClickListence(object :MoveDeleteBillMRDialog.OnDeleteClickListence{
                    override fun delete() {
                        MobclickAgent.onEvent(this@MoveBillDetailsActivity, "deleteBill")
                        // Loads the whole stored list. When it is null, nothing is saved, no toast
                        // shows and the page stays open.
                        var jzydBillInfoList = MoveSharedPreUtils.getInstance().getDataList("billInfoList")
                        if (jzydBillInfoList != null) {
                            // isDelete stops every loop from matching again once one bill is
                            // removed, so at most one record is deleted per confirmation.
                            var isDelete = false
                            for (jzydBillInfo in jzydBillInfoList) {
                                if (chooseMonth.equals(jzydBillInfo.date) && !isDelete) {
                                    val jzydHomeBillBean = jzydBillInfo.jzydHomeBillBean!!
                                    val dailyBillDetailList = jzydHomeBillBean.dailyBillDetailList!!
                                    for (dailyBillDetail in dailyBillDetailList) {
                                        // Stored ids are converted to Long before comparing them
                                        // with the Long ids read from the Intent.
                                        if ((dailyBillDetail.id.toLong()).equals(dailyBillId) && !isDelete) {
                                            var userAccountBooks = dailyBillDetail.userAccountBooks!!
                                            for (userAccountBook in userAccountBooks) {
                                                if ((userAccountBook.id.toLong()).equals(billId) && !isDelete) {
                                                    // The amount is subtracted from both the day's and
                                                    // the month's total, income when billTypeName is
                                                    // exactly 收入 and expense otherwise. Example: a day
                                                    // expense of "50.00" minus billAmount "12.5" leaves
                                                    // "37.50".
                                                    if (billTypeName.equals("收入")) {
                                                        dailyBillDetail.incomeAmount = (BigDecimal(dailyBillDetail.incomeAmount).subtract(BigDecimal(billAmount))).toString()
                                                        jzydHomeBillBean.totalIncomeAmount = (BigDecimal(jzydHomeBillBean.totalIncomeAmount).subtract(BigDecimal(billAmount))).toString()
                                                    } else {
                                                        dailyBillDetail.expenditureAmount = (BigDecimal(dailyBillDetail.expenditureAmount).subtract(BigDecimal(billAmount))).toString()
                                                        jzydHomeBillBean.totalExpenditureAmount = (BigDecimal(jzydHomeBillBean.totalExpenditureAmount).subtract(BigDecimal(billAmount))).toString()
                                                    }
                                                    // The break right after this removal ends the loop,
                                                    // so the iterator is not advanced over the changed
                                                    // list.
                                                    userAccountBooks.remove(userAccountBook)
                                                    isDelete = true
                                                    break
                                                }
                                            }
                                            // A day left with no bills is dropped from the month.
                                            // The break also ends the day loop right after
                                            // removing from the list it iterates.
                                            if (userAccountBooks.size == 0) {
                                                dailyBillDetailList.remove(dailyBillDetail)
                                                break //删除当天数据后,退出循环
                                            }
                                        }
                                    }
                                }
                            }

                            // The list is written back even when no bill matched, and the toast
                            // and finish still run in that case.
                            MoveSharedPreUtils.getInstance().setDataList("billInfoList", jzydBillInfoList)

                            MoveToastUtils.showLong("删除成功")
                            finish() //删除账单后关闭页面
                        }
                    }

                })
                deleteDialog.show()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "billDetails")
        // A missing billId or dailyBillId defaults to 0.
        billId = intent.getLongExtra("billId", 0)
        // billTypeName and billAmount are required extras, and the !! throws if the launcher left
        // either out.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0)

        // chooseMonth keeps its empty default when the extra is missing.
        var month = intent.getStringExtra("chooseMonth")
        if (month != null) {
            chooseMonth = month
        }

        refreshData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result carrying data under request code 100 is applied, whatever resultCode is. The
        // cast throws if the editor put no MoveSingleBillBean under "singleBillBean".
        if (requestCode == 100 && data != null){
            var jzydAddBillBean = data.getSerializableExtra("singleBillBean") as MoveSingleBillBean
            // billType 1 becomes 收入, while null or any other value becomes 支出. This label later
            // drives both the delete totals and the icon choice in setColor.
            billTypeName = if (jzydAddBillBean.billType != null && jzydAddBillBean.billType == 1){"收入"} else {"支出"}
            // An edit that moved the bill to another day or month gives it new ids there, so a
            // later delete searches under the new values.
            billId = jzydAddBillBean.id
            // When the editor sends no dailyBillId or chooseMonth, the current values are kept.
            dailyBillId = data.getLongExtra("dailyBillId", dailyBillId)
            chooseMonth = data.getStringExtra("chooseMonth") ?: chooseMonth
            billName = jzydAddBillBean.billName
            // The amount is kept as text so a later delete can parse it back into a BigDecimal.
            billAmount = jzydAddBillBean.billAmount.toString()
            billDate = jzydAddBillBean.billDate
            remarks = jzydAddBillBean.remarks

            refreshData()
        }
    }


    /**
     * Writes the current fields to the views, then recolors the header. billName must be non-null
     * here, or the !! before setColor throws.
     */
    fun refreshData(){
        tv_type_name.setText(billTypeName)
        tv_bill_name.setText(billName)
        tv_amount.setText(billAmount)
        tv_time.setText(billDate)
        tv_remarks.setText(remarks)

        setColor(billName!!, billTypeName)
    }


    /**
     * Maps a category name to a header background color and an icon. Names not listed fall back to
     * color_2DBBE4 with the expense 其他 icon. For 礼金 and 其他, only the exact billTypeName 支出 picks
     * the expense variant, and any other value picks the income one.
     */
    fun setColor(billName: String, billTypeName: String){
        var layoutColor: Int = 0
        var imgId: Int = 0
        when(billName){
            "餐饮"->{
                layoutColor = R.color.color_FFA81E
                imgId = R.mipmap.icon_cy_selected
            }
            "烟酒"->{
                layoutColor = R.color.color_FFA81E
                imgId = R.mipmap.icon_yj_selected
            }
            "通讯"->{
                layoutColor = R.color.color_F75C90
                imgId = R.mipmap.icon_tx_selected
            }
            "美容"->{
                layoutColor = R.color.color_FFA81E
                imgId = R.mipmap.icon_mr_selected
            }
            "旅行"->{
                layoutColor = R.color.color_00D2D8
                imgId = R.mipmap.icon_lx_selected
            }
            "交通"->{
                layoutColor = R.color.color_00D2D8
                imgId = R.mipmap.icon_jt_selected
            }
            "蔬菜"->{
                layoutColor = R.color.color_F85D53
                imgId = R.mipmap.icon_sc_selected
            }
            "水果"->{
                layoutColor = R.color.color_FD9036
                imgId = R.mipmap.icon_sg_selected
            }
            "宠物"->{
                layoutColor = R.color.color_00D2D8
                imgId = R.mipmap.icon_cw_selected
            }
            "兼职"->{
                layoutColor = R.color.color_5A89E9
                imgId = R.mipmap.icon_jianz_selected
            }
            "住房"->{
                layoutColor = R.color.color_FD9036
                imgId = R.mipmap.icon_zf_selected
            }
            "长辈"->{
                layoutColor = R.color.color_F85D53
                imgId = R.mipmap.icon_zb_selected
            }
            "捐赠"->{
                layoutColor = R.color.color_F85D53
                imgId = R.mipmap.icon_jz_selected
            }
            "彩票"->{
                layoutColor = R.color.color_FD9036
                imgId = R.mipmap.icon_cp_selected
            }
            "学习"->{
                layoutColor = R.color.color_FD9036
                imgId = R.mipmap.icon_xx_selected
            }
            "居家"->{
                layoutColor = R.color.color_BD69DC
                imgId = R.mipmap.icon_jj_selected
            }
            "日用"->{
                layoutColor = R.color.color_5A89E9
                imgId = R.mipmap.icon_ry_selected
            }
            "娱乐"->{
                layoutColor = R.color.color_5A89E9
                imgId = R.mipmap.icon_yl_selected
            }
            "零食"->{
                layoutColor = R.color.color_BD69DC
                imgId = R.mipmap.icon_ls_selected
            }

            "社交"->{
                layoutColor = R.color.color_F75C90
                imgId = R.mipmap.icon_sj_selected
            }
            "维修"->{
                layoutColor = R.color.color_2DBBE4
                imgId = R.mipmap.icon_wx_selected
            }
            "孩子"->{
                layoutColor = R.color.color_2DBBE4
                imgId = R.mipmap.icon_hz_selected
            }
            "数码"->{
                layoutColor = R.color.color_5A89E9
                imgId = R.mipmap.icon_sm_selected
            }
            "服饰"->{
                layoutColor = R.color.color_00D2D8
                imgId = R.mipmap.icon_fs_selected
            }
            "理财"->{
                layoutColor = R.color.color_F75C90
                imgId = R.mipmap.icon_lc_selected
            }
            "办公"->{
                layoutColor = R.color.color_F75C90
                imgId = R.mipmap.icon_bg_selected
            }
            "快递"->{
                layoutColor = R.color.color_FFA81E
                imgId = R.mipmap.icon_kd_selected
            }
            "运动"->{
                layoutColor = R.color.color_2DBBE4
                imgId = R.mipmap.icon_yd_selected
            }
            "汽车"->{
                layoutColor = R.color.color_BD69DC
                imgId = R.mipmap.icon_qc_selected
            }
            "礼物"->{
                layoutColor = R.color.color_5A89E9
                imgId = R.mipmap.icon_lw_selected
            }

            "购物"->{
                layoutColor = R.color.color_F75C90
                imgId = R.mipmap.icon_gw_selected
            }
            "医疗"->{
                layoutColor = R.color.color_2DBBE4
                imgId = R.mipmap.icon_yil_selected
            }
            "亲友"->{
                layoutColor = R.color.color_BD69DC
                imgId = R.mipmap.icon_qy_selected
            }
            "书籍"->{
                layoutColor = R.color.color_F85D53
                imgId = R.mipmap.icon_shuj_selected
            }
            "工资"->{
                layoutColor = R.color.color_FFA81E
                imgId = R.mipmap.icon_gz_selected
            }

            "礼金"->{
                // Example: an expense 礼金 bill gets color_FFA81E and icon_expend_ljselected, while
                // an income one gets color_00D2D8 and icon_income_lj_selected.
                if (billTypeName == "支出"){
                    imgId = R.mipmap.icon_expend_ljselected
                    layoutColor = R.color.color_FFA81E
                }else{
                    imgId = R.mipmap.icon_income_lj_selected
                    layoutColor = R.color.color_00D2D8
                }
            }
            "其他"->{
                if (billTypeName == "支出"){
                    layoutColor = R.color.color_5A89E9
                    imgId = R.mipmap.icon_expend_qt_selected
                }else{
                    layoutColor = R.color.color_F85D53
                    imgId = R.mipmap.icon_income_qt_selected
                }
            }
            else->{
                layoutColor = R.color.color_2DBBE4
                imgId = R.mipmap.icon_expend_qt_selected
            }

        }
        // Glide loads the chosen drawable resource into iv_type, and the Anko extension sets the
        // header background from a color resource id.
        Glide.with(this).load(imgId).into(iv_type)
        rl_title.backgroundColorResource = layoutColor
    }

}

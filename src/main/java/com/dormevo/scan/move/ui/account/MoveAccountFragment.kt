/*
 * Shows one month of locally stored bills. refreshData finds the saved entry whose date equals
 * chooseMonth in the billInfoList list, writes its totals into the header and flattens its days
 * into section rows for the adapter. chooseMonth starts at the current month and moves one month
 * per arrow tap. onResume calls refreshData, so the list is rebuilt on every return to the
 * fragment.
 */
package com.dormevo.scan.move.ui.account

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.account.MoveHomeSection
import com.dormevo.scan.move.ui.base.MoveBaseFragment
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 记账：所选月份的账单按天分组，可切换上月、下月，可记一笔，点开一笔看详情。
 */
class MoveAccountFragment : MoveBaseFragment() {

    // 当前显示的月份，与 MoveLocalBillInfo.date 同为 "yyyy-MM"
    var chooseMonth: String = SimpleDateFormat("yyyy-MM").format(Date())

    /**
     * Starts empty; refreshData replaces its rows each time.
     */
    private val mAdapter by lazy { MoveAccountMonthBillAapter(mutableListOf()) }

    override fun setLayoutResId(): Int = R.layout.fragment_account

    override fun initView() {
        MoveStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_title))
        //上月、下月
        requireView().findViewById<TextView>(R.id.tv_last_month).setOnClickListener { changeMonth(-1) }
        requireView().findViewById<TextView>(R.id.tv_next_month).setOnClickListener { changeMonth(1) }
        val rvBill = requireView().findViewById<RecyclerView>(R.id.rv_bill)
        rvBill.layoutManager = LinearLayoutManager(requireContext())
        rvBill.adapter = mAdapter
        //账单详情
        // Registered before any row is created; the adapter's own registration in convert only
        // reaches rows created after the first bind.
        mAdapter.addChildClickViewIds(R.id.ll_bill_details)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val book = mAdapter.data[position].userAccountBook ?: return@setOnItemChildClickListener
            val intent = Intent(requireContext(), MoveBillDetailsActivity::class.java)
            intent.putExtra("billId", book.id)
            intent.putExtra("dailyBillId", book.dailyBillId)
            intent.putExtra("billTypeName", book.billTypeName)
            intent.putExtra("billName", book.billName)
            intent.putExtra("billAmount", book.billAmount)
            intent.putExtra("billDate", book.billDate)
            intent.putExtra("remarks", book.remarks)
            // chooseMonth goes along with the bill's fields, naming the stored month entry the
            // bill was read from.
            intent.putExtra("chooseMonth", chooseMonth)
            startActivity(intent)
        }
        //记一笔
        MoveRxUtils.doubleClick(requireView().findViewById(R.id.tv_append_bill), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // A bill added there appears here through onResume when this screen returns.
                startActivity(Intent(requireContext(), MoveAppendBillActivity::class.java).putExtra("isAppend", 1))
            }
        })
    }

    /**
     * Nothing to load here; the first read happens in onResume, which follows view creation.
     */
    override fun initData() {}

    /**
     * Bills are added, edited and deleted in other screens, so the month is read again on return.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    private fun changeMonth(step: Int) {
        val calendar = Calendar.getInstance()
        // Going through Calendar lets the year roll over, e.g. December with step 1 gives January
        // of the next year, and January with step -1 gives December of the year before.
        calendar.time = SimpleDateFormat("yyyy-MM").parse(chooseMonth)!!
        calendar.add(Calendar.MONTH, step)
        chooseMonth = SimpleDateFormat("yyyy-MM").format(calendar.time)
        refreshData()
    }

    private fun refreshData() {
        requireView().findViewById<TextView>(R.id.tv_month).text =
            SimpleDateFormat("yyyy年MM月").format(SimpleDateFormat("yyyy-MM").parse(chooseMonth)!!)
        // No saved list, or no entry for the month, leaves monthBill null: both totals show 0 and
        // the list is cleared.
        val monthBill = MoveSharedPreUtils.getInstance().getDataList("billInfoList")
            ?.firstOrNull { it.date == chooseMonth }?.jzydHomeBillBean
        requireView().findViewById<TextView>(R.id.tv_total_income).text = "收入 ${monthBill?.totalIncomeAmount ?: "0"}"
        requireView().findViewById<TextView>(R.id.tv_total_expend).text = "支出 ${monthBill?.totalExpenditureAmount ?: "0"}"
        // Each day is a header row followed by its bills.
        val sections = mutableListOf<MoveHomeSection>()
        // Days keep their stored order, and each day's bills follow its header row.
        monthBill?.dailyBillDetailList?.forEach { day ->
            sections.add(MoveHomeSection(true, day))
            day.userAccountBooks?.forEach { sections.add(MoveHomeSection(it)) }
        }
        mAdapter.setList(sections)
    }
}

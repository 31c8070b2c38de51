/*
 * Shows the phone temperature kept in MoveAC as a number, a circular progress and a tip line, and
 * opens the cooling activity from a button guarded against double clicks. Battery broadcasts from
 * a fragment-scoped MoveBatteryViewModel overwrite MoveAC's temperature and redraw the view, so
 * initView must run after the view exists. The screen is redrawn again when the cooling activity
 * returns result 301, and whenever the fragment is shown after being hidden.
 */
package com.dormevo.scan.move.ui.cooling

import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dormevo.scan.move.R
import com.dormevo.scan.move.config.MoveAC
import com.dormevo.scan.move.ui.base.MoveBaseFragment
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.view.MoveCircleProgressView
import java.util.Date

class MoveCoolingFragment : MoveBaseFragment() {
    private fun refreshUi() {
        showData()
        // Compares the milliseconds elapsed since the stored start_cooling_time with 30 minutes
        // (30 × 60 × 1000 = 1,800,000 ms) to choose a styling branch.
        if (Date().time - MoveMmkvUtil.getLong("start_cooling_time") < 30 * 60 * 1000) {
            requireView().findViewById<ConstraintLayout>(R.id.ctl_content).setBackgroundResource(R.color.color_ffffff)
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setTextColor(resources.getColor(R.color.color_ffffff))
        } else {
            requireView().findViewById<TextView>(R.id.tv_to_cooling).setTextColor(resources.getColor(R.color.color_ffffff))
            requireView().findViewById<ConstraintLayout>(R.id.ctl_content).setBackgroundResource(R.color.color_ffffff)
        }

    }

    private fun showData() {
        requireView().findViewById<TextView>(R.id.tv_temp_one).text = MoveAC.getInstance().tem.toInt().toString()
        // The progress is twice the temperature, so 32.5° gives 65.
        requireView().findViewById<MoveCircleProgressView>(R.id.circle_progress).setProgress(MoveAC.getInstance().tem.toFloat() * 2, true)
        requireView().findViewById<TextView>(R.id.tv_tem_tip).text = "当前手机温度" + MoveAC.getInstance().tem.toInt() + "°，降温可缓解手机发热"

    }

    override fun setLayoutResId(): Int {
        return R.layout.fragment_phone_cooling
    }

    override fun initView() {
        showData()

        MoveRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_to_cooling), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(Intent(requireActivity(), MovePhoneCoolingActivity::class.java),300)
            }
        })


        // Scoped to this fragment, so the battery receiver stays registered until the fragment's
        // ViewModel store is cleared.
        val batteryViewModel: MoveBatteryViewModel = ViewModelProviders.of(this).get(MoveBatteryViewModel::class.java)
        batteryViewModel.batteryChangeEventMutableLiveData.observe(this, Observer {
            // batteryTem is a whole-degree string such as "32", so the stored temperature loses
            // its tenths. The !! depends on the battery-change branch always setting batteryTem
            // before it posts the event.
            MoveAC.getInstance().tem = it.batteryTem!!.toDouble()
            showData()
        })
        refreshUi()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==300 && resultCode==301){
            refreshUi()
        }
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            showData()
        }
    }

    override fun initData() {
    }
}

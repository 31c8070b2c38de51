/*
 * Home screen fragment that shows scan entry rows and a horizontally paged list of history entries
 * for today's month and day. initView sets the header date from cDate, wires the entry rows to the
 * camera, translate camera, album picker and MoveProtectActivity, and sets up the paging
 * RecyclerView with previous and next arrows. initData starts a coroutine that requests the
 * history entries and fills the adapter when the reply's msg is ok. lastPosition is the page index
 * shared by the page-change listener and both arrow handlers. An album result with codes 700 and
 * 701 forwards the chosen Photo to MoveTensileActivity.
 */
package com.dormevo.scan.move.ui.home

import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dormevo.scan.move.R
import com.dormevo.scan.move.adapter.MoveTodayHistoryAdapter
import com.dormevo.scan.move.api.MoveSupRetrofitClient
import com.dormevo.scan.move.bean.TodayHistoryBean
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.ui.base.MoveBaseVMFragment
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.camera.MovePhotoAlbumActivity
import com.dormevo.scan.move.ui.mine.MoveProtectActivity
import com.dormevo.scan.move.ui.translate.MoveCameraTranslateActivity
import com.dormevo.scan.move.util.MoveCalendarUtil
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.view.horizontal.MoveHorizontalMovePageLayoutManager
import com.dormevo.scan.move.view.horizontal.MovePagingScrollHelper
import com.dormevo.scan.move.vm.MoveMainViewModelSup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MoveHomeFragmentScan : MoveBaseVMFragment<MoveMainViewModelSup>() {
    /**
     * Assigned in initView. The fetch updates it through a safe call, so a reply that arrives
     * while this is null changes nothing.
     */
    private var todayHistoryAdapter: MoveTodayHistoryAdapter?=null
    private var scrollHelper: MovePagingScrollHelper = MovePagingScrollHelper()
    /**
     * Read once when the fragment is created. Index 1 is used as the month and index 2 as the day,
     * both in the header text and in the history request.
     */
    private var cDate: IntArray = MoveCalendarUtil.getCurrentDate()
    /**
     * Current page of the history list. Swipes overwrite it through the page-change listener, and
     * the arrow handlers keep it between 0 and getPageCount()-1.
     */
    private var lastPosition: Int = 0
    var handler = Handler()
    var run: Runnable?=null
    override fun setLayoutResId(): Int {
        return R.layout.ps_fragment_home_sup
    }

    override fun initData() {
        getTodayHistoryList()
    }

    override fun initView() {
        MoveStatusBarUtil.setMargin(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ll_home_top))
        // Produces text such as 3月14日 from cDate, with month and day not zero-padded.
        requireView().findViewById<TextView>(R.id.tv_today_history_date).text = cDate[1].toString()+"月"+cDate[2].toString()+"日"


        MoveRxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_home_app_name), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().startActivity<MoveProtectActivity>()
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home0), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
              toCamera(0)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home1), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(1)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home2), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), MoveCameraTranslateActivity::class.java))
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home3), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(2)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home4), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(3)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home5), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(4)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home6), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Opens the album picker for a result under request code 700, the code that
                // onActivityResult matches. The extras isagin and isSelectorqNumber are both set
                // to 1.
                startActivityForResult(Intent(requireContext(), MovePhotoAlbumActivity::class.java).putExtra("isagin", 1).putExtra("isSelectorqNumber", 1), 700)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_home7), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(5)
            }

        })

        // The manager is built with 20 and 1. The helper is bound to the list first, then the
        // manager is assigned. updateLayoutManger is called only after that assignment, and page 0
        // is selected last.
        var manager = MoveHorizontalMovePageLayoutManager(20, 1)
        scrollHelper.setUpRecycleView(requireView().findViewById<RecyclerView>(R.id.tv_today_history_recycler))
        requireView().findViewById<RecyclerView>(R.id.tv_today_history_recycler).layoutManager = manager
        scrollHelper.updateLayoutManger()
        scrollHelper.scrollToPosition(0)
        requireView().findViewById<RecyclerView>(R.id.tv_today_history_recycler).isHorizontalScrollBarEnabled = false
        todayHistoryAdapter = MoveTodayHistoryAdapter()
        requireView().findViewById<RecyclerView>(R.id.tv_today_history_recycler).adapter = todayHistoryAdapter

        // Keeps lastPosition in step with swipes, so the arrows step from the page currently shown
        // rather than from the last arrow press.
        scrollHelper.setOnPageChangeListener(object : MovePagingScrollHelper.onPageChangeListener {
            override fun onPageChange(index: Int) {
               lastPosition=index
                Log.e("setOnPageChangeListener",index.toString())
            }

        })

        requireView().findViewById<ImageView>(R.id.tv_today_history_date_before).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // Clamps at the first page. At 0 the arrow just re-scrolls to page 0; otherwise it
                // moves back one page, for example from 3 to 2.
                if (lastPosition<=0){
                    lastPosition=0
                }else{
                    lastPosition--
                }
                scrollHelper.scrollToPosition(lastPosition)
                Log.e("getPositionAndOffset1",lastPosition.toString())
            }

        })

        requireView().findViewById<ImageView>(R.id.tv_today_history_date_after).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Clamps at the last page, getPageCount()-1. With 5 pages, lastPosition 4 stays at
                // 4, while 2 moves to 3.
                if (lastPosition>=scrollHelper.getPageCount()-1){
                    lastPosition=scrollHelper.getPageCount()-1
                }else{
                    lastPosition++
                }
                scrollHelper.scrollToPosition(lastPosition)
                Log.e("getPositionAndOffset2",lastPosition.toString())
            }

        })
    }

    /**
     * 获取当日历史
     */
    private var todayHistoryJob: Job? = null
    /**
     * Sends appkey plus the month and day from cDate through MoveSupRetrofitClient(2). If the
     * request throws, the coroutine returns early and the list keeps its current contents.
     */
    private fun getTodayHistoryList() {
        // This scope is not tied to the fragment lifecycle; todayHistoryJob is cancelled when the
        // view is destroyed. The job runs on Main, so the adapter can be updated directly from it.
        todayHistoryJob =CoroutineScope(Dispatchers.Main).launch {

            var todayHistory: TodayHistoryBean
            try {
                var params: MutableMap<String?, Any?> = HashMap()
                params["appkey"] = "YOUR_APP_KEY"
                params["month"] = cDate[1]
                params["day"] = cDate[2]
                todayHistory = MoveSupRetrofitClient(2).service.getTodayHistoryList(params)
            } catch (e: Exception) {
                return@launch
            }
            // The list is replaced only when msg equals ok. Any exception from reading the reply
            // or setting the list is caught here and does not leave the coroutine.
            try {
                if (todayHistory.msg == "ok") {
                    todayHistoryAdapter?.setList(todayHistory.result)
                }
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Matches the album request started from row home6. Only the 700/701 pair is acted on: isFirst
     * is set to false and the Photo under photos is passed to MoveTensileActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 700 && resultCode == 701 -> {
                MoveMmkvUtil.set("isFirst", false)
                data?.let {
                    val photos = it.getParcelableExtra<Parcelable>("photos") as Photo
                    startActivity(Intent(requireActivity(), MoveTensileActivity::class.java).putExtra("photos", photos))
                }
            }
        }
    }
    /**
     * Sets isFirst to true before opening the camera with the given contentType extra. The album
     * path in onActivityResult sets the same flag to false.
     */
    private fun toCamera(contentType:Int) {
        MoveMmkvUtil.set("isFirst", true)
        var intent = Intent(requireContext(), MoveCameraNewActivity::class.java)
        intent.putExtra("contentType",contentType)
        startActivity(intent)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the job here keeps a late reply from reaching todayHistoryAdapter after this
        // view has been torn down.
        todayHistoryJob?.cancel()
    }
    override fun initVM(): MoveMainViewModelSup =getViewModel()
    /**
     * Nothing is observed here. The history list is filled directly by the coroutine in
     * getTodayHistoryList, not through the view model.
     */
    override fun startObserve() {

    }
}

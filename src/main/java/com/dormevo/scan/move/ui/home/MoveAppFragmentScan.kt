/*
 * Home-tab fragment that offers scan entry rows and checks for an app update when it loads.
 * initData sends an update request through the view model. The observer set in startObserve parses
 * the reply and may show a NewVersionDialogMove. Each entry row opens the camera screen with a
 * contentType extra, or opens the translate camera. A result with request code 700 and result code
 * 701 passes the returned Photo on to MoveTensileActivity.
 */
package com.dormevo.scan.move.ui.home

import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.dormevo.scan.move.R
import com.dormevo.scan.move.bean.MoveSupUpdateBean
import com.dormevo.scan.move.bean.MoveSupUpdateInfoBean
import com.dormevo.scan.move.bean.MoveSupUpdateRequest
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.dialog.NewVersionDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseVMFragment
import com.dormevo.scan.move.ui.camera.MoveCameraNewActivity
import com.dormevo.scan.move.ui.translate.MoveCameraTranslateActivity
import com.dormevo.scan.move.util.MoveVersionUtils
import com.dormevo.scan.move.util.MoveAppUtils
import com.dormevo.scan.move.util.MoveChannelUtilSup
import com.dormevo.scan.move.util.MoveMmkvUtil
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.vm.MoveMainViewModelSup
import com.google.gson.Gson
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MoveAppFragmentScan:MoveBaseVMFragment<MoveMainViewModelSup>() {
    /**
     * Holds the most recently shown update dialog. It is replaced each time the observer finds a
     * newer versionId.
     */
    private var mVersionDialog: NewVersionDialogMove? = null
    var handler = Handler()
    var run: Runnable?=null
    override fun setLayoutResId(): Int {
        return R.layout.ps_fragment_app_sup
    }

    /**
     * Only sends the update query. The reply arrives through mViewModel.data and is handled by the
     * observer registered in startObserve, not here.
     */
    override fun initData() {
        val request = MoveSupUpdateRequest()
        request.setAppSource("ydsm")
        request.setChannelName(MoveChannelUtilSup.getChannel(requireContext()))
        request.setConfigKey("version_message_info")
        mViewModel.getUpdate(request)
    }

    /**
     * Stores isFirst as true in MMKV before launching the camera screen, and passes contentType as
     * an extra under the same name.
     */
    private fun toCamera(contentType:Int) {
        MoveMmkvUtil.set("isFirst", true)
        var intent = Intent(requireContext(), MoveCameraNewActivity::class.java)
        intent.putExtra("contentType",contentType)
        startActivity(intent)
    }

    /**
     * Every row is wired through MoveRxUtils.doubleClick with an OnEvent callback. Rows home0,
     * home1, home3, home4, home5 and home7 map to content types 0, 1, 2, 3, 4 and 5. Row home2
     * opens the translate camera instead, so row number and content type differ from home3 on.
     */
    override fun initView() {
        MoveStatusBarUtil.setMargin(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ll_app_top))


        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home0), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
              toCamera(0)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home1), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(1)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home2), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), MoveCameraTranslateActivity::class.java))
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home3), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(2)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home4), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(3)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home5), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(4)
            }

        })
        MoveRxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.ll_app_home7), object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                toCamera(5)
            }

        })
    }

    override fun initVM(): MoveMainViewModelSup =getViewModel()

    override fun startObserve() {
        // configValue is parsed as JSON before status is checked. The dialog appears only when
        // status is 1, parsing yields a bean, versionId is non-null and MoveVersionUtils.isUpdata
        // returns true for the installed version name and that versionId. For example, a reply
        // with status 0 ends here without a dialog.
        mViewModel.data.observe(this, Observer<MoveSupUpdateBean> {
            var data= Gson().fromJson(it.configValue, MoveSupUpdateInfoBean::class.java)

            if (it.status==1){
                if (data!=null){
                    if (data.versionId!=null){
                        if (MoveVersionUtils.isUpdata(MoveAppUtils.getAppVersionName(),data.versionId!!)){
                            mVersionDialog = NewVersionDialogMove(requireActivity(), data.versionId, data.versionBody, data.downloadUrl, data.mustUpdate)
                            mVersionDialog!!.show()
                        }
                    }

                }
            }

        })
    }
    /**
     * Acts only on requestCode 700 with resultCode 701. In that case it sets isFirst to false and
     * forwards the Photo extra named photos to MoveTensileActivity. Any other pair is ignored.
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
     * Passing null to removeCallbacksAndMessages clears every pending callback and message posted
     * to this handler once the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        handler.removeCallbacks(run)
        handler.removeCallbacksAndMessages(null)

    }
}

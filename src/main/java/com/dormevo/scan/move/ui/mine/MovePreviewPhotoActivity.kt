/*
 * Shows one photo full screen. It reads a Photo parcelable from the launching intent's "photos"
 * extra, loads its first path into an image view with Glide, and closes on the back button.
 */
package com.dormevo.scan.move.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dormevo.scan.move.R
import com.dormevo.scan.move.dao.Photo
import com.dormevo.scan.move.ui.base.MoveBaseVMActivity
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.dormevo.scan.move.vm.MoveCameraViewModel
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MovePreviewPhotoActivity : MoveBaseVMActivity<MoveCameraViewModel>() {
    /**
     * Stays null when the intent carries no "photos" extra, in which case no image is loaded.
     */
    var photos: Photo? = null
    override fun initVM(): MoveCameraViewModel {
        return getViewModel()
    }

    override fun initView(savedInstanceState: Bundle?) {
        MoveStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        val intent = intent
        if (intent != null) {
            photos = intent.getParcelableExtra("photos")
        }
        if (photos != null) {
            // Needs paths to be non-null and non-empty, since both !! and get(0) throw otherwise;
            // later paths are not shown.
            Glide.with(this)
                .load(photos!!.paths!!.get(0))
                .into(findViewById<ImageView>(R.id.iv_translation_content))
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun startObserve() {
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int {
       return R.layout.activity_preview_photo

    }
}

/*
 * Previews the back camera and turns either a captured photo or an album pick into a file path,
 * which it hands to a translation screen with the chosen language pair. initView calls initCameta,
 * which creates the executor and binds the camera, then wires the buttons. The capture button
 * saves a file on that executor and then, on the UI thread, calls toPreview. The album button goes
 * through a storage permission and comes back via onActivityResult to the same toPreview. onPause
 * unbinds the camera and onResume binds it again, and onDestroy shuts down the executor.
 */
package com.dormevo.scan.move.ui.translate

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.dormevo.scan.move.R
import com.dormevo.scan.move.dialog.PermissionsTipDialogMove
import com.dormevo.scan.move.ui.base.MoveBaseActivity
import com.dormevo.scan.move.util.MoveFileUtilSup
import com.dormevo.scan.move.util.MoveRxUtils
import com.dormevo.scan.move.util.MoveStatusBarUtil
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

class MoveCameraTranslateActivity: MoveBaseActivity() {
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Single-thread executor that runs both the frame analyzer and the capture callbacks. It is
     * created in initCameta, so anything using it, such as takePicture, must run after initView.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set only when onPause actually unbinds a camera, so onResume rebinds only a camera that had
     * really been bound.
     */
    private var isPauese=false
    private var isResume=false

    override fun setLayoutId() = R.layout.activity_camera_translate

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val ly_translation_title = this.findViewById<View>(R.id.ly_translation_title)
        MoveStatusBarUtil.setPaddingSmart(this, ly_translation_title)
        // Assigning flashMode here runs its observer, which calls findViewById, so this relies on
        // the layout already being inflated.
        initCameta()
        val iv_cameta_gril = this.findViewById<ImageView>(R.id.iv_cameta_gril)
        iv_cameta_gril.isSelected = false
        this.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // isSelected records whether the grid is showing. It starts false, so the first tap shows
        // the grid with the grid icon, and the next tap hides it. The flag is flipped only after
        // the branch has read it.
        this.findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            if (this.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
                this.findViewById<ImageView>(R.id.iv_cameta_gril)
                    .setImageResource(R.mipmap.ic_camera_gril_close)
                this.findViewById<MoveGridView>(R.id.gridview).visibility = View.GONE
            } else {
                this.findViewById<ImageView>(R.id.iv_cameta_gril)
                    .setImageResource(R.mipmap.ic_camera_grid)
                this.findViewById<MoveGridView>(R.id.gridview).visibility = View.VISIBLE
            }
            this.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
                !this.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
        }
        // Switches between OFF and ON only; any mode other than OFF becomes OFF. The assignment
        // updates the icon through the observer. If the camera is not bound yet, imageCapture is
        // null and the mode is applied later by the builder in startCamera.
        this.findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            if (flashMode != ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_OFF
            } else {
                flashMode = ImageCapture.FLASH_MODE_ON
            }
          
            imageCapture?.setFlashMode(flashMode)
        }

        val album_button = this.findViewById<TextView>(R.id.album_button)
        MoveRxUtils.doubleClick(album_button, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                checkAndRequestStoragePermission()
            }

        })

        val take_photo_button = this.findViewById<ImageView>(R.id.take_photo_button)
        MoveRxUtils.doubleClick(take_photo_button, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // Checked on each tap. Without the permission, the tap only requests it and starts
                // the camera once granted, so the user must tap again to capture.
                if (ContextCompat.checkSelfPermission(
                        this@MoveCameraTranslateActivity, "android.permission.CAMERA"
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    checkAndRequestPermission()
                }
            }
        })

        val ly_translation = this.findViewById<RelativeLayout>(R.id.ly_translation)
        MoveRxUtils.doubleClick(ly_translation, object : MoveRxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog is built once and reused, and its listener is set again on every
                // show.
                if (translationDialog == null) {
                    translationDialog = MoveTranslationDialog(this@MoveCameraTranslateActivity)
                }
                translationDialog?.showDialog(this@MoveCameraTranslateActivity.supportFragmentManager)
                translationDialog?.setOnSelectButtonListener(object :
                    MoveTranslationDialog.OnSelectContentListener {
                    // Stores the codes and labels that toPreview forwards as extras and shows the
                    // labels in the two header views.
                    override fun sure(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String) {
                        from = mfrom
                        to = mto
                        fromTxt = mfromTxt
                        toTxt = mtoTxt
                        this@MoveCameraTranslateActivity.findViewById<TextView>(R.id.tv_form).text =
                            fromTxt
                        this@MoveCameraTranslateActivity.findViewById<TextView>(R.id.tv_to).text =
                            toTxt
                    }
                })
            }
        })

    }

    /**
     * Defaults used when no language is picked: source code "auto", target "en", plus their
     * matching display labels.
     */
    var from = "auto"
    var to = "en"
    var fromTxt = "自动检测"
    var toTxt = "英语"


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The album screen, started with request code 700, returns result 701 with the chosen path
        // in the "photos" extra. Null data is ignored.
        if (requestCode == 700 && resultCode == 701) {
            if(data!=null) {
                toPreview(data.getStringExtra("photos"))
            }
        }
        // When the translation screen (request code 998) finishes with result 996, this screen
        // closes as well.
        if (requestCode == 998 && resultCode == 996) {
            finish()
        }
    }

    private var permissionDialog: PermissionsTipDialogMove? = null
    val cameraPermissions = arrayOf(
        "android.permission.CAMERA"
    )

    val storagePermissions = arrayOf(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE"
    )

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // Each emitted permission result either starts the camera or shows the tip dialog that
        // leads to app settings.
        RxPermissions(this)
            .requestEach(*cameraPermissions)
            .subscribe {
                if (it.granted) {
                    // Permission granted
                    startCamera()
                } else if (it.shouldShowRequestPermissionRationale) {
                    // Permission denied
                    showWaringDialog()
                } else {
                    // Permission denied
                    showWaringDialog()
                }
            }
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        RxPermissions(this)
            .requestEach(*storagePermissions)
            .subscribe {
                // Only a granted result opens the album; any denial shows the same settings tip
                // dialog.
                if (it.granted) {
                    // Permission granted

                    val intent = Intent(this, MovePhotoAlbumActivity::class.java)
                    startActivityForResult(intent, 700)

                } else if (it.shouldShowRequestPermissionRationale) {
                    // Permission denied
                    showWaringDialog()
                } else {
                    // Permission denied
                    showWaringDialog()
                }
            }
    }

    private fun initCameta() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        flashMode = ImageCapture.FLASH_MODE_OFF
        startCamera()
    }

    /**
     * The dialog is created once; its confirm action dismisses it and opens this app's system
     * details page so permissions can be granted by hand.
     */
    private fun showWaringDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionsTipDialogMove(this)
        }
        permissionDialog!!.setOnSelectButtonListener(object :
            PermissionsTipDialogMove.OnSelectQuitListener {
            override fun sure() {
                permissionDialog!!.dismiss()
                val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this@MoveCameraTranslateActivity.packageName, null)
                intent.data = uri
                startActivityForResult(intent, 799)
            }
        })
        permissionDialog!!.show()
    }

    private fun takePhoto() {
        takePicture()
    }

    /**
     * Throws if the camera listener in startCamera has not yet built imageCapture. The file is
     * named from the current millisecond count plus ".png", so each capture gets a new name.
     */
    private fun takePicture() {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")
        val metadata = ImageCapture.Metadata()
        metadata.isReversedHorizontal = false
        val saveFile: File = MoveFileUtilSup.getSaveFile(
            this,
            System.currentTimeMillis().toString() + ".png"
        )
        val outputFileOptionsBuilder = ImageCapture.OutputFileOptions.Builder(saveFile)
        outputFileOptionsBuilder.setMetadata(metadata)
        val outputFileOptions = outputFileOptionsBuilder.build()
        imageCapture.takePicture(
            outputFileOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // The callback arrives on cameraExecutor, so it moves to the UI thread before
                    // starting another activity.
                    this@MoveCameraTranslateActivity.runOnUiThread(Runnable {
                        if (saveFile.absolutePath.isNotEmpty()) {
                            toPreview(saveFile.absolutePath)
                        }
                    })
                }

                // Failures are only logged; the user gets no message and stays on the camera
                // screen.
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }
            })
    }

    /**
     * A null or empty path returns without navigating. Otherwise the path, both language codes and
     * both labels go to the translation screen under request code 998.
     */
    fun toPreview(url: String? = null) {
        isResume=false
        if (url == null || url.isEmpty()) {
            return
        }
        val intent = Intent(
            this@MoveCameraTranslateActivity, MoveTranslationActivity::class.java
        ).putExtra("photos", url).putExtra("from", from).putExtra("to", to)
            .putExtra("fromTxt", fromTxt).putExtra("toTxt", toTxt)
        startActivityForResult(intent, 998)
    }

    // Updates the flash icon whenever the mode changes
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        val iv = this.findViewById<ImageView>(R.id.iv_cameta_light)
        // Only FLASH_MODE_ON shows the lit icon; every other value shows the closed one.
        iv.setImageResource(if (new == ImageCapture.FLASH_MODE_ON)  R.mipmap.ic_camera_light else  R.mipmap.ic_camera_light_close)
    }

    private var translationDialog: MoveTranslationDialog? = null
    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor, so it can
        // touch views and show toasts.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            cameraProvider = try {
                cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // The view's display is null until it is attached to a window, so the rotation falls
            // back to ROTATION_0.
            val rotation = if (findViewById<PreviewView>(R.id.camera_view).display != null) {
                findViewById<PreviewView>(R.id.camera_view).display.rotation
            } else {
                Surface.ROTATION_0
            }
            val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            // All three use cases ask for 1080x1920, and CameraX picks the nearest size the device
            // supports. Preview and imageCapture are replaced on every call.
            preview = Preview.Builder().setTargetRotation(rotation).setTargetResolution(Size(1080,1920)).build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080,1920))
                .setTargetRotation(rotation)
                .build()
            // The analyzer does no work with the frame; it exists only to be bound alongside
            // preview and capture.
            imageAnalyzer.setAnalyzer(cameraExecutor,
                ImageAnalysis.Analyzer {
                    it.imageInfo.rotationDegrees
                    // Closing the frame lets the analysis deliver the next one.
                    it.close()
                })
            // Unbinding first lets this run again from onResume or after a permission grant
            // without binding the use cases twice.
            provider.unbindAll()
            try {
                // Use cases are tied to this activity's lifecycle on the back camera. If binding
                // throws, it is only logged and the preview stays blank.
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture, imageAnalyzer)
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).surfaceProvider)

            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null

    override fun onStop() {
        super.onStop()
        isResume = false
    }

    override fun onResume() {
        super.onResume()
        isResume = true

        if ( isPauese)
        {
            // Rebinding builds new preview and capture instances, and the current flashMode
            // carries over through the builder.
            startCamera()
            isPauese=false
        }
    }

    override fun onPause() {
        super.onPause()
        // If the provider future has not completed yet, there is nothing to unbind and onResume
        // will not restart the camera.
        if(cameraProvider != null)
        {
            isPauese=true
            cameraProvider?.unbindAll()
        }
    }
 
    override fun onDestroy() {
        super.onDestroy()
        // shutdown stops new tasks from being accepted.
        cameraExecutor.shutdown()
    }
}

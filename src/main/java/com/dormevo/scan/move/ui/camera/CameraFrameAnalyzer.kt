package com.dormevo.scan.move.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

object CameraFrameAnalyzer  : ImageAnalysis.Analyzer {
    /**
     * Only reads frame info; the image proxy is never closed here.
     */
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees

    }
}

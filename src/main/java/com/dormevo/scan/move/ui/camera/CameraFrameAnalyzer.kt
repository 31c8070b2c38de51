package com.dormevo.scan.move.ui.camera

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

object CameraFrameAnalyzer  : ImageAnalysis.Analyzer {
    /**
     * Only reads frame info, then closes the frame so the camera can deliver the next one.
     */
    override fun analyze(image: ImageProxy) {
        image.imageInfo.rotationDegrees
        image.close()
    }
}

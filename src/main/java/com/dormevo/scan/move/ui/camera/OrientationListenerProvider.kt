/*
 * Builds an orientation listener for the camera activity that turns device tilt in degrees into a
 * Surface rotation and hands it to the activity's image capture use case when one is set.
 */
package com.dormevo.scan.move.ui.camera

import android.view.OrientationEventListener
import android.view.Surface

class OrientationListenerProvider(var activity: MoveCameraNewActivity) : () -> OrientationEventListener{


    override fun invoke(): OrientationEventListener {

        return object : OrientationEventListener(activity) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    // acceleration is below a threshold
                    return
                }
                // Each quarter turn is centred on 90, 180 or 270 degrees, so 100 gives
                // ROTATION_270, 200 gives ROTATION_180, 300 gives ROTATION_90, and 0–44 or 315–359
                // give ROTATION_0.
                val rotation =
                    if (orientation >= 45 && orientation < 135) Surface.ROTATION_270 else if (orientation >= 135 && orientation < 225) Surface.ROTATION_180 else if (orientation >= 225 && orientation < 315) Surface.ROTATION_90 else Surface.ROTATION_0
                if (null !== activity.imageCapture) {
                    activity.imageCapture?.setTargetRotation(rotation)
                }
            }
        }
    }
}

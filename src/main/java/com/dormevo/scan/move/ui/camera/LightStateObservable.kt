/*
 * Property delegate that, after each assignment, updates the camera light icon: a value whose
 * integer form is 1 shows the on icon, and any other number shows the off icon.
 */
package com.dormevo.scan.move.ui.camera

import android.widget.ImageView
import com.dormevo.scan.move.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LightStateObservable(value: Any?, private var activity: MoveCameraNewActivity) :
    ObservableProperty<Any?>(value) {

    override fun afterChange(property: KProperty<*>, oldValue: Any?, newValue: Any?) {
        val new = (newValue as Number).toInt()
        activity.findViewById<ImageView>(R.id.iv_cameta_light)
            .setImageResource(if (new == 1) R.mipmap.ic_camera_light else R.mipmap.ic_camera_light_close)
    }

}

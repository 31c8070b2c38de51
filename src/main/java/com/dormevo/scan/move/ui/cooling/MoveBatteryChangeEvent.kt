package com.dormevo.scan.move.ui.cooling

/**
 * Battery state read from one ACTION_BATTERY_CHANGED intent; batteryTem is whole degrees as text.
 */
class MoveBatteryChangeEvent {
    var batteryVoltage: String? = null
    var technology: String? = null
    var batteryTem: String? = null
    /**
     * status, percent and batteryHealth stay 0 until they are set.
     */
    var status = 0
    var percent = 0
    var batteryPercent: String? = null
    var batteryHealth = 0
}

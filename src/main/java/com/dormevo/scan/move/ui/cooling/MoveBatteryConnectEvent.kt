/*
 * Mutable holder for charger state. The secondary constructors fill only isConnected and,
 * optionally, conncectType, so percent, batteryHealth and batteryTem stay at 0 or null until they
 * are set directly.
 */
package com.dormevo.scan.move.ui.cooling

class MoveBatteryConnectEvent constructor() {
    var isConnected = false
    var percent = 0
    var batteryHealth = 0
    var batteryTem: String? = null
    var conncectType = 0


    constructor(isConnected: Boolean) : this() {
        this.isConnected = isConnected

    }

    constructor(isConnected: Boolean, conncectType: Int) : this() {
        this.isConnected = isConnected
        this.conncectType = conncectType
    }

}

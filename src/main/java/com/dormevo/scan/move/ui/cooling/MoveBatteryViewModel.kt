/*
 * Listens to system battery and charger broadcasts for as long as the ViewModel lives, and turns
 * them into LiveData events. The receiver is registered from init and unregistered in onCleared.
 * In between, each ACTION_BATTERY_CHANGED builds a MoveBatteryChangeEvent with voltage,
 * technology, temperature, status, percent and health, while charger connect and disconnect
 * broadcasts post MoveBatteryConnectEvent values. The percent field is the one state shared across
 * broadcasts: battery changes write it and a charger connection reads it. Low, okay and
 * usage-summary broadcasts are only logged.
 */
package com.dormevo.scan.move.ui.cooling

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.text.DecimalFormat

class MoveBatteryViewModel(private val mApp: Application) : AndroidViewModel(mApp) {

    /**
     * An inner class instance, so onReceive can write this ViewModel's LiveData fields and percent
     * directly.
     */
    private val batteryBrodcastReceiver = BatteryBrodcastReceiver()

    /**
     * Gets one event per ACTION_BATTERY_CHANGED broadcast, and its batteryTem is always a
     * whole-degree string.
     */
    val batteryChangeEventMutableLiveData: MutableLiveData<MoveBatteryChangeEvent> = MutableLiveData()
    /**
     * Gets a filled event when a charger connects, and a bare isConnected=false event on
     * disconnect whose other fields keep their defaults.
     */
    val batteryConnectEventMutableLiveData: MutableLiveData<MoveBatteryConnectEvent> = MutableLiveData()
    /**
     * Only ever set, and only to true, when a charger connects.
     */
    val chargeEventLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Registering here ties the receiver's lifetime to the ViewModel. ACTION_BATTERY_CHANGED is a
     * sticky broadcast, so the current battery state arrives right after registration and
     * observers get data without waiting for a change.
     */
    init {
        registerReceiver(mApp)
    }

    private fun registerReceiver(application: Application) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED) //电池电量、
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW) //电池低电量
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY) //电池电量恢复至充足
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED) //充电器连接、
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED) //充电器断开、
        intentFilter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY) //电池使用情况概要
        // Registered without a Handler, so onReceive runs on the main thread, which the LiveData
        // value setter used below requires.
        application.registerReceiver(batteryBrodcastReceiver, intentFilter)
    }

    /**
     * Holds the last computed level percentage and is 0 until the first ACTION_BATTERY_CHANGED
     * arrives. The charger-connected branch reuses it because that branch does not read the level
     * from its own intent.
     */
    private var percent = 0
    public override fun onCleared() {
        super.onCleared()
        // Any exception from unregistering, for example when the receiver is no longer registered,
        // is discarded so clearing the ViewModel cannot crash.
        try {
            mApp.unregisterReceiver(batteryBrodcastReceiver)
        } catch (e: Exception) {

        }
    }

    inner class BatteryBrodcastReceiver() : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    val batteryChangeEvent = MoveBatteryChangeEvent()

                    //当前电源电压
                    val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
                    // EXTRA_VOLTAGE is in millivolts. Dividing by 1000 and formatting with one
                    // decimal turns 4123 into "4.1V".
                    val mFormat = DecimalFormat("#0.0")
                    val voltageStr: String = mFormat.format(voltage.toDouble() / 1000)
                    val batteryVoltage = "${voltageStr}V"
                    batteryChangeEvent.batteryVoltage = batteryVoltage
                    //电池类型
                    val technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                    Log.d("BatteryState", "technology=${technology}")
                    batteryChangeEvent.technology = technology
                    //此处获取的是充电电池的温度，因为采集的是整型类型，所以，这里的温度在获取时，需要除10
                    val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                    Log.d("BatteryState", "temperature=${temperature}")
                    // Integer division drops the tenths, so 325 becomes "32". A missing extra
                    // defaults to 0 and gives "0".
                    val temperatureStr: String = "" + (temperature / 10).toString()
                    batteryChangeEvent.batteryTem = temperatureStr

                    //当前电池充电的状态
                    var status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)

                    batteryChangeEvent.status = status
                    Log.d("BatteryState", "status=${status}")
                    //电池电量
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    Log.d("BatteryState", "level=${level}")
                    //电池总电量
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
                    Log.d("BatteryState", "scale=${scale}")
                    //此处获取的当前电池的电量
                    val levelPercent: Int = ((level.toFloat() / scale) * 100f).toInt()
                    percent = levelPercent

                    Log.d("BatteryState", "levelPercent=${levelPercent}%")
                    batteryChangeEvent.percent = levelPercent
                    batteryChangeEvent.batteryPercent = "${levelPercent.toString()}%"
                    //当前电池健康状态
                    var batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    batteryChangeEvent.batteryHealth = batteryHealth
                    // The health value only selects a log line here, because the raw value is
                    // already stored on the event.
                    when (batteryHealth) {
                        BatteryManager.BATTERY_HEALTH_COLD -> {
                            //电池温度低
                            Log.d("BatteryState", "BATTERY_HEALTH_COLD")

                        }
                        BatteryManager.BATTERY_HEALTH_DEAD -> {
                            //电池身亡
                            Log.d("BatteryState", "BATTERY_HEALTH_DEAD")

                        }
                        BatteryManager.BATTERY_HEALTH_GOOD -> {
                            //电池状态很好
                            Log.d("BatteryState", "BATTERY_HEALTH_GOOD")

                        }
                        BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                            //电池过热
                            Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")

                        }
                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                            //电池电压过高
                            Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")

                        }
                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")

                        }
                    }

                    // Setting the value replaces the previous one, so an observer that subscribes
                    // later still receives this latest event.
                    batteryChangeEventMutableLiveData.value = batteryChangeEvent

                    var batteryConnectEvent = MoveBatteryConnectEvent();
                    batteryConnectEvent.isConnected = status == BatteryManager.BATTERY_STATUS_CHARGING
                    batteryConnectEvent.conncectType = 1
                    batteryConnectEvent.percent = percent
                    batteryConnectEvent.batteryHealth = batteryHealth
                    batteryConnectEvent.batteryTem = temperatureStr

                }

                Intent.ACTION_BATTERY_LOW -> {
                    //电池电量低
                    Log.d("BatteryState", "ACTION_BATTERY_LOW")

                }
                Intent.ACTION_BATTERY_OKAY -> {
                    //电池电量恢复至充足
                    Log.d("BatteryState", "ACTION_BATTERY_OKAY")

                }
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    //网络状态改变
                    Log.d("ConnectivityManager", "receiver")
                }
                Intent.ACTION_POWER_CONNECTED -> {
                    //充电器连接、
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // If the extra is missing, the plug type defaults to BATTERY_PLUGGED_AC.
                    val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                    when (plugged) {
                        BatteryManager.BATTERY_PLUGGED_AC -> {
                            //充电器当前的充电方式为交流供电
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_AC")

                        }
                        BatteryManager.BATTERY_PLUGGED_USB -> {
                            //充电器当前的充电方式为USB供电
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_USB")

                        }
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                            //充电器当前的充电方式为无线充电
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_WIRELESS")

                        }
                    }
                    // Health and temperature are read again from this intent instead of being
                    // taken from the last battery-change event. The temperature goes through the
                    // same tenth-of-a-degree truncation.
                    val health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)

                    val tem = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                    val temperatureStr: String = "" + (tem / 10).toString()

                    var batteryConnectEvent = MoveBatteryConnectEvent();
                    batteryConnectEvent.isConnected = true
                    // Carries the raw EXTRA_PLUGGED value, so it can be compared against the
                    // BatteryManager plug constants.
                    batteryConnectEvent.conncectType = plugged
                    batteryConnectEvent.percent = percent
                    batteryConnectEvent.batteryHealth = health
                    batteryConnectEvent.batteryTem = temperatureStr

                    batteryConnectEventMutableLiveData.value = batteryConnectEvent


                    chargeEventLiveData.value = true

                }
                Intent.ACTION_POWER_DISCONNECTED -> {
                    //充电器断开、
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                    var batteryConnectEvent = MoveBatteryConnectEvent()
                    batteryConnectEvent.isConnected = false

                    batteryConnectEventMutableLiveData.value = batteryConnectEvent
                }
                Intent.ACTION_POWER_USAGE_SUMMARY -> {
                    //电池使用情况概要
                    Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
                }
            }

        }
    }
}

/*
 * Registers one listener on the step counter sensor. Each reading is written to preferences, and
 * the first reading on a new date resets the base. currentSteps reads both stored values back, and
 * a single observer gets the fresh count after every reading. initialize must run before any
 * reading arrives.
 */
package com.zm.sport_zy.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import com.mediamain.android.sn.g
import com.zm.common.Kue
import configs.getSp

/**
 * Counts today's steps from the phone's step counter: its latest value less the first value it
 * gave on today's date. Both are kept in the preferences, so a restart the same day keeps the count.
 */
class StepManager private constructor() : SensorEventListener {
    companion object {
        val instance by lazy { StepManager() }
        private const val STEP_DATE = "step_date"
        private const val STEP_BASE = "step_base"
        private const val STEP_LAST = "step_last"
    }

    private var observer: ((Int) -> Unit)? = null

    fun initialize(activity: Activity) {
        // On Android 10 and up the sensor needs ACTIVITY_RECOGNITION; the request is asynchronous,
        // so registration below goes ahead without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            activity.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            activity.requestPermissions(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), 1)
        }
        val manager =
            activity.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A phone with no step counter gets no listener, so no readings are ever stored.
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return
        manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun currentSteps(): Int {
        val sp = getSp(Kue.kue)
        // A stored date that is not today's, including none at all, means no reading yet today, so
        // the count is 0.
        if (sp.getString(STEP_DATE, "") != g.d()) return 0
        // For example, base 1000 and last 1250 give 250.
        return (sp.getFloat(STEP_LAST, 0f) - sp.getFloat(STEP_BASE, 0f)).toInt()
    }

    fun observeSteps(observer: (Int) -> Unit) {
        // Only one observer is kept; a later call replaces the earlier one.
        this.observer = observer
    }

    override fun onSensorChanged(event: SensorEvent) {
        val sp = getSp(Kue.kue)
        val value = event.values[0]
        val edit = sp.edit().putFloat(STEP_LAST, value)
        // On the first reading of a new date this value becomes the base, so the day starts at 0.
        if (sp.getString(STEP_DATE, "") != g.d()) {
            edit.putString(STEP_DATE, g.d()).putFloat(STEP_BASE, value)
        }
        // apply updates the in-memory copy at once, so the currentSteps call below already sees
        // these values.
        edit.apply()
        observer?.invoke(currentSteps())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}

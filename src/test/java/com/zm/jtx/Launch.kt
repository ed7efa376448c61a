package com.zm.jtx

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import configs.getSp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host: starts MainActivity on a phone with a step counter, then plays -Dtaps, e.g.
 * `mvn -q test -Dtest=Launch -Dtaps=rl_two,tv_jump,tv_start_sport,3`. A token is the id name of a
 * view to tap (in the dialog that shows, if one does; an id not in it taps outside it), a number of
 * seconds to let pass, or steps=N for a step counter reading of N. Tests drive it the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    val app = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(SensorManager::class.java)
    private val stepCounter = SensorBuilder.newBuilder().setType(Sensor.TYPE_STEP_COUNTER).build()
    lateinit var activity: MainActivity

    fun start(): Launch {
        shadowOf(sensors).addSensor(stepCounter)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return this
    }

    /** Stores a preference before start(), as an earlier day would have left it. */
    fun stored(key: String, value: String) = apply { getSp(app).edit().putString(key, value).commit() }

    fun play(taps: String): Launch {
        taps.split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { token ->
            when {
                token.startsWith("steps=") -> shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(stepCounter, floatArrayOf(token.substring(6).toFloat())).build()
                )
                token.all { it.isDigit() } ->
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(token.toLong()))
                else -> {
                    val dialog = dialog()
                    val target = dialog?.findViewById<View>(id(token))
                    if (dialog != null && target == null) {
                        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
                    } else {
                        (target ?: activity.findViewById(id(token))).performClick()
                    }
                }
            }
            idle()
        }
        return this
    }

    fun id(name: String) = app.resources.getIdentifier(name, "id", app.packageName)

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Each shown text view, id name to text, from the activity and then the dialog that shows. */
    fun texts(): Map<String, String> {
        val found = LinkedHashMap<String, String>()
        fun walk(view: View) {
            if (view is TextView && view.isShown && view.id != View.NO_ID) {
                found[app.resources.getResourceEntryName(view.id)] = view.text.toString()
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        dialog()?.window?.decorView?.let { walk(it) }
        return found
    }

    fun text(name: String) = texts()[name]

    /** The one fragment that shows. */
    fun page() = activity.supportFragmentManager.fragments.single { it.isVisible }.javaClass

    fun shown(name: String) = (dialog()?.findViewById(id(name)) ?: activity.findViewById<View>(id(name))).isShown

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        start().play(System.getProperty("taps", ""))
        texts().forEach { (name, text) -> println("$name $text") }
        println("toast " + (ShadowToast.getTextOfLatestToast() ?: ""))
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog()?.window?.decorView?.let {
            canvas.translate(0f, (screen.height - it.height).toFloat())
            it.draw(canvas)
        }
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

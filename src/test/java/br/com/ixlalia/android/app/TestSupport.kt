package br.com.ixlalia.android.app

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** What the engine stand-in printed, kept line by line (it prints through System.out). */
object EngineLog {
    private val buffer = ByteArrayOutputStream()

    init {
        val out = System.out
        System.setOut(PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) {
                synchronized(buffer) { buffer.write(b) }
                out.write(b)
            }
        }, true))
    }

    fun lines(): List<String> = synchronized(buffer) { buffer.toString() }.lines()
        .filter { it.startsWith("[archi-lib] ") }.map { it.removePrefix("[archi-lib] ") }

    fun clear() = synchronized(buffer) { buffer.reset() }
}

/** Runs the main looper's due work and lets animations and delays of `millis` pass. */
fun idle(millis: Long = 0) {
    if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    else shadowOf(Looper.getMainLooper()).idle()
}

/** Idles the main looper until [condition] holds, while background threads (GL, loaders) work. */
fun waitUntil(what: String, seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(10)
        idle(50)
    }
}

/** A device with OpenGL ES 3, as the 3D views require. */
fun deviceWithGles3() {
    val am = RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
}

fun startMain(): MainActivity {
    EngineLog.clear()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Every view under [root] (itself included) that is a TextView showing [text]. */
fun View.withText(text: String): List<TextView> {
    val found = mutableListOf<TextView>()
    fun walk(v: View) {
        if (v is TextView && v.text.toString() == text) found.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return found
}

/** Sends one touch event with a finger at each point, as the screen would. */
fun View.touch(action: Int, vararg points: Pair<Float, Float>, down: Long) {
    val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
    val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
    dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    idle(20)
}

/** A finger down and up at (x, y). */
fun View.tap(x: Float, y: Float) {
    val down = SystemClock.uptimeMillis()
    touch(MotionEvent.ACTION_DOWN, x to y, down = down)
    touch(MotionEvent.ACTION_UP, x to y, down = down)
}

/** One finger dragged from (20, 100) to (140, 100), past the touch slop. */
fun View.pan() {
    val down = SystemClock.uptimeMillis()
    touch(MotionEvent.ACTION_DOWN, 20f to 100f, down = down)
    touch(MotionEvent.ACTION_MOVE, 80f to 100f, down = down)
    touch(MotionEvent.ACTION_MOVE, 140f to 100f, down = down)
    touch(MotionEvent.ACTION_UP, 140f to 100f, down = down)
}

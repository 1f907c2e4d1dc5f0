/*
 * Plays the whole tutorial journey in one test. It records the loading labels and engine calls
 * while the first bundled model loads, then accepts the welcome prompt. After that, it advances
 * each tutorial step only with the gesture that step asks for. doubleTap and pinch synthesize
 * touches on the GL surface, and step idles and reads the tutorial text after each action. A
 * gesture a step does not ask for leaves its text unchanged, which is checked before the right one
 * is given.
 */
package br.com.ixlalia.android.app.ui.simulation.env

import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.catalog.store.CatalogStore
import app.ui.choosemodel.ChooseModelState
import br.com.ixlalia.android.app.EngineLog
import br.com.ixlalia.android.app.deviceWithGles3
import br.com.ixlalia.android.app.idle
import br.com.ixlalia.android.app.pan
import br.com.ixlalia.android.app.startMain
import br.com.ixlalia.android.app.tap
import br.com.ixlalia.android.app.touch
import br.com.ixlalia.android.app.ui.ArchiGLSurfaceView
import br.com.ixlalia.android.app.waitUntil
import br.com.ixlalia.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tutorials run once per app run, so this journey has a JVM (test class) of its own. */
@RunWith(RobolectricTestRunner::class)
class SimulationTutorialTest {
    private lateinit var gl: ArchiGLSurfaceView

    /**
     * Two taps at the same point, 50 apart, make the double tap, and the longer idle lets the
     * tutorial react.
     */
    private fun doubleTap() {
        gl.tap(50f, 50f)
        idle(50)
        gl.tap(50f, 50f)
        idle(400)
    }

    private fun pinch() {
        val down = SystemClock.uptimeMillis()
        // Pointer index 1 is put into the action's pointer-index bits, so the second finger's down
        // and up name that pointer.
        val pointer1 = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        gl.touch(MotionEvent.ACTION_DOWN, 100f to 200f, down = down)
        gl.touch(pointer1, 100f to 200f, 300f to 200f, down = down)
        // The fingers start 200 apart, and each move spreads each finger 30 further out. After
        // four moves they are at 0 and 420, which makes a pinch outwards.
        for (d in 1..4) gl.touch(MotionEvent.ACTION_MOVE, (100f - 30 * d) to 200f, (300f + 30 * d) to 200f, down = down)
        gl.touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f to 200f, 420f to 200f, down = down)
        gl.touch(MotionEvent.ACTION_UP, 0f to 200f, down = down)
    }

    @Test
    fun loadingThenWelcomeYesPlaysTheTutorialsDrivenByTapsAndGestures() {
        deviceWithGles3()
        val activity = startMain()
        activity.findViewById<View>(R.id.main_simulation_layout).performClick()
        idle(1000)
        activity.findViewById<View>(R.id.simulation_main_model_1_layout).performClick()
        idle()
        val labels = mutableListOf<String>()
        // The watcher is attached after the model tap and idle, yet it still sees every label from
        // Iniciando on, kept in order of change.
        activity.findViewById<TextView>(R.id.loading_text_view).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { labels.add(s.toString()) }
        })
        gl = activity.findViewById(R.id.gl_surface_view)
        val prompt = activity.findViewById<View>(R.id.tutorial_prompt)
        waitUntil("the welcome prompt") { prompt.visibility == View.VISIBLE }

        assertEquals(listOf("Iniciando...", "Carregando móvel...", "Carregando acabamentos...", "Carregando slot...", "Carregando cena..."), labels)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.loading_layout).visibility)
        val log = EngineLog.lines()
        // The engine calls are compared from the mode change on, so earlier lines from the main
        // screen are left out.
        assertEquals(listOf("changeModeTo SimulationAppEnv", "onSimulationAppEnvWithFurniture models/Furniture_01.gltf",
            "onSimulationAppEnvStartLoading", "onSimulationAppEnvLoadFurniture", "onSimulationAppEnvLoadDefaultMaterials",
            "onSimulationAppEnvLoadSlot  ", "onSimulationAppEnvLoadScene", "onSimulationAppEnvEndLoading", "onEnterSimAppEnvStateWelcome"),
            log.subList(log.indexOf("changeModeTo SimulationAppEnv"), log.size))

        val text = activity.findViewById<TextView>(R.id.tutorialTextView)
        val bubble = activity.findViewById<View>(R.id.tutorial_container)
        // Idles 500 and returns the tutorial text shown then.
        fun step() = idle(500).let { text.text.toString() }
        activity.findViewById<View>(R.id.tutorial_prompt_yes).performClick()
        assertEquals("Bem-vindo ao simulador! Toque para continuar.", step())
        doubleTap()
        // The welcome step ignores a double tap on the surface and advances only on a tap of the
        // bubble.
        assertEquals("Bem-vindo ao simulador! Toque para continuar.", step())
        bubble.performClick()
        assertEquals("Toque duas vezes na tela.", step())
        gl.pan()
        // The double tap step likewise ignores a pan.
        assertEquals("Toque duas vezes na tela.", step())
        doubleTap()
        assertEquals("Arraste um dedo para girar a cena.", step())
        gl.pan()
        assertEquals("Use dois dedos para aproximar.", step())
        pinch()
        assertEquals("Pronto! Toque para começar.", step())
        waitUntil("the gestures in the engine") { "onScaleChanged" in EngineLog.lines().joinToString() }
        val gestures = EngineLog.lines().map { it.substringBefore(' ') }
        // Gestures made during the tutorial still reach the engine, and only the call name before
        // the first space is compared.
        for (call in listOf("onDoubleTap", "onTouchBegin", "onTouchMoved", "onTouchEnd", "onScaleBegin", "onScaleChanged", "onPanMoved")) {
            assertTrue(call, call in gestures)
        }
        assertTrue(EngineLog.lines().any { it.startsWith("onScaleBegin 1 ") })

        bubble.performClick()
        waitUntil("the idle tutorial") { text.text.startsWith("Toque em Adicionar") && bubble.visibility == View.VISIBLE }
        // Accepting the welcome leaves tutorialDeclined false, and the idle and model chooser
        // tutorials follow once the gesture tutorial ends.
        assertFalse(CatalogStore.store.tutorialDeclined)
        activity.findViewById<View>(R.id.idle_add_button).performClick()
        idle(500)
        assertTrue(activity.supportFragmentManager.fragments.any { it.javaClass.simpleName == "ChooseModelToolFragment" })
        assertEquals("Estas são as coleções. Toque para continuar.", text.text.toString())
        assertTrue(ChooseModelState.instance.tutorialHelper.canStart())
    }
}

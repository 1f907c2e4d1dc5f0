/*
 * Exercises the simulation environment after the welcome prompt is declined. It covers choosing,
 * placing and finishing handles, resizing, rotating and removing them, the save sheet shown on
 * leaving, and a photo scene turned by its EXIF orientation. Most tests start with openEnv, which
 * enters the first bundled model and waits through loading. They then drive the model chooser and
 * the GL surface through the helpers and read the engine's side from EngineLog. Where the engine
 * answers asynchronously, helpers wait for views to appear, and the order of steps matters because
 * each screen exists only after the step before it.
 */
package br.com.ixlalia.android.app.ui.simulation.env

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.simulation.geometry.Point
import app.ui.photo.Photo
import br.com.ixlalia.android.app.EngineLog
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.deviceWithGles3
import br.com.ixlalia.android.app.idle
import br.com.ixlalia.android.app.pan
import br.com.ixlalia.android.app.startMain
import br.com.ixlalia.android.app.tap
import br.com.ixlalia.android.app.ui.simulation.SimulationMainFragment
import br.com.ixlalia.android.app.waitUntil
import br.com.ixlalia.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** The simulation environment with the tutorials declined at the welcome prompt. */
@RunWith(RobolectricTestRunner::class)
class SimulationEnvTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    /**
     * The result is nullable because many views exist in only one state of the environment, so
     * null means that state is not showing.
     */
    private fun view(id: Int): View? = activity.findViewById(id)
    /**
     * Clicks and then idles, 500 by default. openEnv passes 0 for the model tap because
     * declineWelcome waits on the prompt instead.
     */
    private fun click(id: Int, millis: Long = 500) {
        view(id)!!.performClick()
        idle(millis)
    }

    /** Waits for the loading to end and answers "no" to the welcome prompt. */
    private fun declineWelcome() {
        waitUntil("the welcome prompt") { view(R.id.tutorial_prompt)?.visibility == View.VISIBLE }
        click(R.id.tutorial_prompt_no)
        // The idle add button exists only once the environment is idle, so its presence shows the
        // prompt was handled.
        waitUntil("idle") { view(R.id.idle_add_button) != null }
    }

    private fun openEnv() {
        deviceWithGles3()
        activity = startMain()
        click(R.id.main_simulation_layout, 1000)
        click(R.id.simulation_main_model_1_layout, 0)
        declineWelcome()
    }

    private fun list(id: Int) = view(id) as RecyclerView
    /**
     * Only cells the layout manager has laid out are found, and the !! throws for any other
     * position.
     */
    private fun cell(id: Int, position: Int) = list(id).layoutManager!!.findViewByPosition(position)!!
    private fun cellText(position: Int) =
        cell(R.id.choose_model_recycler_view, position).findViewById<TextView>(R.id.text_view).text.toString()

    private fun tapScene() {
        // Taps the same fixed point and idles 400 so the engine's answer reaches the UI. Placing,
        // deselecting and reselecting a handle all rely on hitting this point.
        view(R.id.gl_surface_view)!!.tap(200f, 200f)
        idle(400)
    }

    /** Idle "add", a collection, one of its models (position after the back cell), and a tap on the furniture. */
    private fun placeHandle(collection: Int, model: Int) {
        click(R.id.idle_add_button)
        cell(R.id.choose_model_recycler_view, collection).performClick()
        idle()
        cell(R.id.choose_model_recycler_view, model).performClick()
        idle(500)
        tapScene()
        // Placing ends on the finishing chooser, which is the state callers continue from.
        waitUntil("choose finishing") { view(R.id.choose_finishing_recycler_view) != null }
    }

    /** Places a handle with its first finishing; then whether the resize and rotate modes can be opened. */
    private fun placedModesEnabled(collection: Int, model: Int): List<Boolean> {
        openEnv()
        placeHandle(collection, model)
        click(R.id.choose_finishing_done_button)
        // Both buttons are read while the placed handle is selected.
        return listOf(R.id.model_selected_resize_button, R.id.model_selected_rotate_button).map { view(it)!!.isEnabled }
    }

    @Test
    fun addingAHandleGoesThroughModelFurnitureAndFinishing() {
        openEnv()
        click(R.id.idle_add_button)
        // The top level lists four collections. Inside Nordic, position 0 is the empty back cell,
        // the models follow, and tapping the back cell returns to the collections.
        assertEquals(listOf("Nordic", "Vecchia", "Linear", "Bola"), (0..3).map { cellText(it) })
        cell(R.id.choose_model_recycler_view, 0).performClick()
        idle()
        assertEquals(listOf("", "N. Ponto", "N. Alça", "N. Embutir"), (0..3).map { cellText(it) })
        cell(R.id.choose_model_recycler_view, 0).performClick()
        idle()
        assertEquals("Nordic", cellText(0))
        cell(R.id.choose_model_recycler_view, 0).performClick()
        idle()
        cell(R.id.choose_model_recycler_view, 3).performClick()
        idle(500)
        // The model logged with true opens a furniture selection step whose cancel button returns
        // to the model list. The one logged with false below goes on to placement through a scene
        // tap.
        assertTrue("onChooseModel models/Furniture_embutir.gltf true" in EngineLog.lines())
        click(R.id.select_furniture_cancel_button)
        assertTrue(view(R.id.choose_model_recycler_view) != null && view(R.id.select_furniture_cancel_button) == null)

        cell(R.id.choose_model_recycler_view, 2).performClick()
        idle(500)
        assertTrue("onChooseModel models/linear_perfil.gltf false" in EngineLog.lines())
        tapScene()
        waitUntil("choose finishing") { view(R.id.choose_finishing_recycler_view) != null }
        // Placing applies a finishing at once, and this model offers only one.
        assertEquals("onChangeModelFinishing metal=steel", EngineLog.lines().last { it.startsWith("onChangeModelFinishing") })
        assertEquals(1, list(R.id.choose_finishing_recycler_view).adapter!!.itemCount)
        click(R.id.choose_finishing_done_button)
        // Done leaves the finishing chooser for the selected state, shown by the remove button and
        // the engine's state call.
        assertTrue(view(R.id.model_selected_remove_button) != null)
        assertTrue("onEnterSimAppEnvStateModelSelected" in EngineLog.lines())
    }

    @Test
    fun finishingTapsSendEachFinishingsMaterials() {
        openEnv()
        placeHandle(collection = 0, model = 2)
        // Position 2 of collection 0 starts on chrome. Tapping the second finishing must make
        // black the latest finishing call.
        assertEquals("onChangeModelFinishing metal=chrome", EngineLog.lines().last { it.startsWith("onChangeModelFinishing") })
        cell(R.id.choose_finishing_recycler_view, 1).performClick()
        waitUntil("the finishing") { EngineLog.lines().last { it.startsWith("onChangeModelFinishing") } == "onChangeModelFinishing metal=black" }
    }

    @Test
    fun editingResizesRotatesByStepsAndRemovesThePlacedHandle() {
        assertEquals(listOf(true, true), placedModesEnabled(collection = 0, model = 2))

        click(R.id.model_selected_resize_button)
        val resize = view(R.id.model_selected_resize_seekbar) as SeekBar
        assertEquals(0, resize.progress)
        // Setting the progress from code still reaches the engine for resize, and 500 logs a scale
        // of 1.7. Reopening the mode shows 500 kept.
        resize.progress = 500
        assertEquals("onScaleSelectedBy 1.7", EngineLog.lines().last())
        click(R.id.model_selected_resize_done_button)
        click(R.id.model_selected_resize_button)
        assertEquals(500, (view(R.id.model_selected_resize_seekbar) as SeekBar).progress)
        click(R.id.model_selected_resize_done_button)

        click(R.id.model_selected_rotate_button)
        val rotate = view(R.id.model_selected_rotate_seekbar) as SeekBar
        // Rotation starts from 500. The listener is called with fromUser true, because progress
        // set from code passes false. 640 logs 45 and 560 logs 0, while setting 900 from code
        // leaves the last line at 0.
        assertEquals(500, rotate.progress)
        val user = shadowOf(rotate).onSeekBarChangeListener
        user.onProgressChanged(rotate, 640, true)
        assertEquals("onRotateSelectedBy 45", EngineLog.lines().last())
        user.onProgressChanged(rotate, 560, true)
        assertEquals("onRotateSelectedBy 0", EngineLog.lines().last())
        rotate.progress = 900
        assertEquals("onRotateSelectedBy 0", EngineLog.lines().last())
        click(R.id.model_selected_rotate_done_button)

        // The first scene tap deselects to idle, and the second reselects the handle at the same
        // point, so remove acts on it.
        tapScene()
        waitUntil("idle after deselecting") { view(R.id.idle_add_button) != null }
        tapScene()
        waitUntil("the handle selected again") { view(R.id.model_selected_remove_button) != null }
        click(R.id.model_selected_remove_button)
        waitUntil("idle after removing") { view(R.id.idle_add_button) != null }
        assertEquals("onRemoveSelected models/nordic_alca.gltf", EngineLog.lines().last { it.startsWith("onRemove") })
    }

    @Test
    fun aPanEndsInTheEngineAfterTheTutorialIsDeclined() {
        openEnv()
        // After declining, a pan on the surface is forwarded until its end reaches the engine.
        view(R.id.gl_surface_view)!!.pan()
        waitUntil("the pan's end") { EngineLog.lines().any { it.startsWith("onTouchEnd") } }
    }

    @Test
    fun aModelWithoutResizeOrRotateHasThoseModesDisabled() {
        // Collection 1, model 1 allows neither mode, and a disabled button is drawn at half alpha.
        assertEquals(listOf(false, false), placedModesEnabled(collection = 1, model = 1))
        assertEquals(0.5f, view(R.id.model_selected_rotate_button)!!.alpha)
    }

    private fun saveSheet(): LinearLayout {
        // Back on a changed scene shows the save bottom sheet instead of leaving. Its button
        // layout is returned so callers can press buttons by index.
        activity.onBackPressed()
        idle()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        return sheet.findViewById<LinearLayout>(R.id.dialog_save_button_layout)!!
    }

    private fun texts(layout: LinearLayout) = (0 until layout.childCount).map { (layout.getChildAt(it) as Button).text.toString() }

    @Test
    fun leavingAChangedSceneSavesInTheChosenSlotAndTheSlotLoadsBack() {
        // Written before openEnv, so the sheet offers to replace it. slot-0 shows as Espaço 1, so
        // Espaço 2 saves to slot-1.
        File(app.filesDir, "slot-0.json").writeText("""{"name": "Cozinha"}""")
        openEnv()
        placeHandle(collection = 0, model = 2)
        click(R.id.choose_finishing_done_button)

        val buttons = saveSheet()
        assertEquals(listOf("Substituir Espaço 1 - Cozinha", "Gravar em: Espaço 2 - (vazio)", "Gravar em: Espaço 3 - (vazio)",
            "Gravar em: Espaço 4 - (vazio)", "Não salvar", "Cancelar"), texts(buttons))
        // Index 5 is Cancelar, which keeps the environment open.
        buttons.getChildAt(5).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is SimAppEnvArchiFragment)

        // Index 1 is Espaço 2, the empty slot-1, and asks for a name. Confirming "Sala" saves and
        // closes to the entry screen, whose spinner then lists both names.
        saveSheet().getChildAt(1).performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.project_name).setText("Sala")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1000)
        assertTrue("onSimulationAppEnvSaveInSlot slot-1 Sala" in EngineLog.lines())
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is SimulationMainFragment)
        val spinner = activity.findViewById<FrameLayout>(R.id.bottom_container_layout).let {
            (0 until it.childCount).map { i -> it.getChildAt(i) }.filterIsInstance<Spinner>().single()
        }
        assertEquals(listOf("Carregar salvo", "Cozinha", "Sala"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })

        // Position 2 is Sala, so slot-1 loads back with the placed handle's model. Nothing changes
        // after loading, so back closes at once.
        spinner.setSelection(2)
        idle()
        declineWelcome()
        assertTrue("onSimulationAppEnvLoadSlot slot-1 models/nordic_alca.gltf" in EngineLog.lines())
        activity.onBackPressed()
        idle(1000)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is SimulationMainFragment)
    }

    @Test
    fun leavingAnUnchangedSceneClosesAtOnce() {
        openEnv()
        // Nothing was changed, so back leaves without the save sheet.
        activity.onBackPressed()
        idle(1000)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is SimulationMainFragment)
    }

    @Test
    fun dontSaveClosesWithoutSaving() {
        openEnv()
        // The handle is placed but done is never pressed, and the sheet still appears. Index 4 is
        // Não salvar.
        placeHandle(collection = 3, model = 1)
        val buttons = saveSheet()
        buttons.getChildAt(4).performClick()
        idle(1000)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_container) is SimulationMainFragment)
        assertFalse(EngineLog.lines().any { it.startsWith("onSimulationAppEnvSaveInSlot") })
    }

    @Test
    fun aPhotoSceneIsTurnedByItsExifOrientationWithItsMetricSwapped() {
        deviceWithGles3()
        activity = startMain()
        val photo = File(app.filesDir, "wall.jpg")
        // A 200 x 100 JPEG is written, and its EXIF orientation is then set to ROTATE_270.
        FileOutputStream(photo).use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(photo.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "${ExifInterface.ORIENTATION_ROTATE_270}"); saveAttributes() }
        // The photo and a metric of 3 by 1.5 are passed straight to the activity, skipping the
        // entry screens.
        activity.showSimulationWithPhoto(Photo().apply { name = photo.path }, Point(3f, 1.5f))
        idle()
        declineWelcome()
        // The turned copy is written as tmp-image.jpg with width and height swapped to 100 x 200.
        // The engine first gets the original path with 3 1.5, then the turned one with the metric
        // swapped to 1.5 3.
        val turned = File(app.filesDir, "tmp-image.jpg")
        assertEquals(100 to 200, BitmapFactory.decodeFile(turned.path).let { it.width to it.height })
        assertEquals(listOf("onSimulationAppEnvWithPhotoDataPath ${photo.path} 3 1.5", "onSimulationAppEnvWithPhotoDataPath ${turned.path} 1.5 3"),
            EngineLog.lines().filter { it.startsWith("onSimulationAppEnvWithPhotoDataPath") })
    }
}

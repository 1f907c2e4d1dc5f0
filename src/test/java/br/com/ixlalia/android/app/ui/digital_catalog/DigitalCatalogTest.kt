/*
 * Drives the digital catalog list and the model overview under Robolectric, with the catalogs
 * loaded by the app's start. A click only records an Intent, and the test builds the next activity
 * from nextStartedActivity. List checks bind every adapter position into a fresh holder. The
 * overview and its details dialog are checked against their views and the lines the 3D engine
 * writes to EngineLog, and one test parses a small JSON catalog directly.
 */
package br.com.ixlalia.android.app.ui.digital_catalog

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model.feature.ResizeFeature
import app.model.feature.RotateFeature
import app.model.loader.FinishingRegistry
import app.model.loader.ModelCollectionParser
import app.ui.finishing.FinishingViewHolder
import br.com.ixlalia.android.app.EngineLog
import br.com.ixlalia.android.app.deviceWithGles3
import br.com.ixlalia.android.app.idle
import br.com.ixlalia.android.app.startMain
import br.com.ixlalia.android.app.ui.digital_catalog.model_collection_overview.ModelCollectionOverviewActivity
import br.com.ixlalia.android.app.ui.digital_catalog.where_to_find.WhereToFindActivity
import br.com.ixlalia.android.app.waitUntil
import br.com.ixlalia.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitalCatalogTest {

    private fun openCatalog(): DigitalCatalogActivity {
        val main = startMain()
        main.findViewById<View>(R.id.main_digital_catalog_layout).performClick()
        // performClick only records the Intent; the catalog activity is built and set up from it
        // here, and idle() runs the work its start posts.
        val activity = Robolectric.buildActivity(DigitalCatalogActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        idle()
        return activity
    }

    /** Every cell of the list as the adapter binds it. */
    private fun cells(activity: DigitalCatalogActivity): List<View> {
        val recycler = activity.findViewById<RecyclerView>(R.id.digital_catalog_recycler_view)
        @Suppress("UNCHECKED_CAST")
        val adapter = recycler.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position gets its own new holder with view type 0. Rows off screen or not yet laid
        // out are therefore included, and no holder is reused between positions.
        return (0 until adapter.itemCount).map { i ->
            adapter.onCreateViewHolder(recycler, 0).also { adapter.onBindViewHolder(it, i) }.itemView
        }
    }

    private fun names(activity: DigitalCatalogActivity) =
        cells(activity).map { it.findViewById<TextView>(R.id.model_collection_cell_name_text_view).text.toString() }

    @Test
    fun listShowsEveryCollectionAndTheColumnButtonTogglesLayout() {
        val activity = openCatalog()
        val cells = cells(activity)
        assertEquals(listOf("Nordic", "Vecchia", "Linear", "Bola"), names(activity))
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE),
            cells.map { it.findViewById<View>(R.id.model_collection_cell_new_indicator).visibility })
        // Page indicator counts per collection; the first cell's pager then has as many pages as
        // its three indicators.
        assertEquals(listOf(3, 2, 0, 2),
            cells.map { it.findViewById<LinearLayout>(R.id.model_collection_cell_page_layout).childCount })
        assertEquals(3, cells[0].findViewById<ViewPager>(R.id.model_collection_cell_view_pager).adapter!!.count)

        val button = activity.findViewById<Button>(R.id.column_button)
        val layout = activity.findViewById<RecyclerView>(R.id.digital_catalog_recycler_view).layoutManager as GridLayoutManager
        // The layout starts at one column. Each click flips between 1 and 2 spans and swaps the
        // button icon to match.
        button.performClick()
        assertEquals(2, layout.spanCount)
        assertEquals(R.mipmap.archi_altenar_simples, shadowOf(button.background).createdFromResId)
        button.performClick()
        assertEquals(1, layout.spanCount)
        assertEquals(R.mipmap.archi_altenar_coluna, shadowOf(button.background).createdFromResId)
    }

    @Test
    fun spinnerFiltersByLineAndTypeAndSearchNarrowsInsideIt() {
        val activity = openCatalog()
        val spinner = activity.findViewById<Spinner>(R.id.filter_spinner)
        val search = shadowOf(activity).optionsMenu.findItem(R.id.action_search).actionView as SearchView
        fun filter(position: Int): List<String> {
            // A Spinner reports a selection change later through the main looper, so idle() comes
            // before the names are read.
            spinner.setSelection(position)
            idle()
            return names(activity)
        }
        // Spinner positions stand for lines and types. Position 2 also leaves the first cell with
        // one page, so the filter applies to the models inside each collection, not only to whole
        // collections.
        assertEquals(listOf("Nordic"), filter(2))
        assertEquals(1, cells(activity)[0].findViewById<ViewPager>(R.id.model_collection_cell_view_pager).adapter!!.count)
        assertEquals(listOf("Vecchia"), filter(4))
        assertEquals(listOf("Bola"), filter(6))
        assertEquals(listOf("Linear"), filter(9))
        // Position 8 matches no collection, so the list ends up empty rather than falling back to
        // all of them.
        assertEquals(listOf<String>(), filter(8))

        assertEquals(listOf("Nordic", "Vecchia", "Linear", "Bola"), filter(0))
        // The query is matched regardless of case: an upper-case fragment still finds the
        // mixed-case name.
        search.setQuery("VEC", false)
        assertEquals(listOf("Vecchia"), names(activity))

        // The search applies inside the spinner's result. A query for another collection empties
        // the list, and clearing the query returns to the spinner's one entry, not to every
        // collection.
        filter(7)
        assertEquals(listOf("Bola"), names(activity))
        search.setQuery("nor", false)
        assertEquals(listOf<String>(), names(activity))
        search.setQuery("", false)
        assertEquals(listOf("Bola"), names(activity))
    }

    /** The overview as the catalog starts it; the app's start loads the catalogs first. */
    private fun openOverview(collection: String, model: String): ModelCollectionOverviewActivity {
        // Called only so the app's start loads the catalogs. The overview is then built from an
        // Intent carrying the collection and model names as extras.
        startMain()
        val intent = Intent(RuntimeEnvironment.getApplication(), ModelCollectionOverviewActivity::class.java)
            .putExtra("model_collection_name", collection).putExtra("model_name", model)
        return Robolectric.buildActivity(ModelCollectionOverviewActivity::class.java, intent).setup().get()
            .also { idle() }
    }

    @Test
    fun tappingACellOpensTheOverviewWhereFinishingsAndPagesChange() {
        val catalog = openCatalog()
        cells(catalog)[0].performClick()
        val started = shadowOf(catalog).nextStartedActivity
        val activity = Robolectric.buildActivity(ModelCollectionOverviewActivity::class.java, started).setup().get()
        idle()

        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("Nordic Ponto", text(R.id.model_name_text_view))
        assertEquals("Linha escandinava de linhas retas.", text(R.id.description_text_view))
        assertEquals("Cromado", text(R.id.selected_finishing_name_text_view))
        val grid = activity.findViewById<RecyclerView>(R.id.model_finishing_recycler_view)
        // Two cells, one per finishing of this model, with the first selected on opening.
        assertEquals(2, grid.childCount)
        fun border(i: Int) = grid.getChildAt(i).background?.let { shadowOf(it).createdFromResId }
        assertEquals(R.drawable.corner_border_selected_acabamento, border(0))

        val pager = activity.findViewById<ViewPager>(R.id.model_collection_view_pager)
        val page = pager.findViewWithTag<ImageView>(0)
        // The page's drawable is kept before the second finishing is picked. assertNotSame then
        // shows the image itself was replaced, not only the border and name.
        val before = page.drawable
        grid.getChildAt(1).performClick()
        assertEquals(R.drawable.corner_border_acabamento, border(0))
        assertEquals(R.drawable.corner_border_selected_acabamento, border(1))
        assertEquals("Preto Fosco", text(R.id.selected_finishing_name_text_view))
        assertNotSame(before, page.drawable)

        // Moving to page 1 shows another model of the collection, and the chosen finishing carries
        // over. It is found here as the single cell with the selected border and read from its
        // view holder.
        pager.currentItem = 1
        idle()
        assertEquals("Nordic Alça", text(R.id.model_name_text_view))
        val selected = (0 until grid.childCount).single { border(it) == R.drawable.corner_border_selected_acabamento }
        assertEquals("Preto Fosco", (grid.getChildViewHolder(grid.getChildAt(selected)) as FinishingViewHolder).finishing!!.name)
        assertEquals("Preto Fosco", text(R.id.selected_finishing_name_text_view))
        val indicators = activity.findViewById<LinearLayout>(R.id.model_collection_pager_layout)
        assertEquals(R.drawable.indicator_selected, shadowOf((indicators.getChildAt(1) as ImageView).drawable).createdFromResId)

        // The details view needs OpenGL ES 3, so the device is set up before the info button is
        // clicked.
        deviceWithGles3()
        activity.findViewById<View>(R.id.model_info_button).performClick()
        idle()
        // The engine loads off the main thread, so the log is polled. The last finishing change
        // must be the one picked on the previous page.
        waitUntil("the engine's loading") { "onModelDetailsEndLoading" in EngineLog.lines() }
        assertEquals("onChangeModelFinishing metal=black", EngineLog.lines().last { it.startsWith("onChangeModelFinishing") })

        activity.findViewById<View>(R.id.where_to_find_button).performClick()
        assertEquals(WhereToFindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRecycledFinishingCellShowsTheBorderOnlyAtTheSelection() {
        val grid = openOverview("Nordic", "Nordic Ponto").findViewById<RecyclerView>(R.id.model_finishing_recycler_view)
        @Suppress("UNCHECKED_CAST")
        val adapter = grid.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val selected = grid.getChildViewHolder(grid.getChildAt(0))
        // The holder that showed the selection is rebound to position 1 and must drop the selected
        // border. A fresh holder bound to position 0 must gain it, so the border is set on every
        // bind rather than left over from the holder's earlier use.
        adapter.onBindViewHolder(selected, 1)
        assertEquals(R.drawable.corner_border_acabamento, shadowOf(selected.itemView.background).createdFromResId)
        val fresh = adapter.onCreateViewHolder(grid, 0).also { adapter.onBindViewHolder(it, 0) }
        assertEquals(R.drawable.corner_border_selected_acabamento, shadowOf(fresh.itemView.background).createdFromResId)
    }

    @Test
    fun modelsReadDecimalResizeAndRotateValues() {
        // A one-model catalog with a decimal min-width and rotation and a whole max-width, parsed
        // with a fresh FinishingRegistry and no app start.
        val json = """[{"name": "C", "shortname": "C", "filename": "c", "description": "", "year": 2017, "models": [
            {"name": "M", "filename": "m", "description": "", "shape": "square", "type": "perfil",
             "dimensions": {"side": 40, "depth": 10}, "features": ["can-resize", "can-rotate"],
             "resize": {"min-width": 300.5, "max-width": 3000}, "rotate": {"degrees": 22.5}}]}]"""
        val model = ModelCollectionParser(FinishingRegistry()).parseCollections(json.byteInputStream()).items[0].models[0]
        val resize = model.findFeature(ResizeFeature::class) as ResizeFeature
        // 3000 compares equal to 3000.0 only as a Double, so whole and decimal values come back as
        // the same type.
        assertEquals(listOf(300.5, 3000.0), listOf(resize.minWidth, resize.maxWidth))
        assertEquals(22.5, (model.findFeature(RotateFeature::class) as RotateFeature).degrees)
    }

    private fun details(collection: String, model: String): DialogFragment {
        // GLES 3 is set before the overview opens. The info click shows the dialog, which is then
        // found by its fragment tag.
        deviceWithGles3()
        val activity = openOverview(collection, model)
        activity.findViewById<View>(R.id.model_info_button).performClick()
        idle()
        return activity.supportFragmentManager.findFragmentByTag("model_details_dialog") as DialogFragment
    }

    private fun dimensions(dialog: DialogFragment) = listOf(
        R.id.model_details_width_text_view, R.id.model_details_height_text_view,
        R.id.model_details_length_text_view, R.id.model_details_diameter_text_view
    ).map { dialog.requireView().findViewById<TextView>(it).text.toString() }

    @Test
    fun detailsShowDimensionsByShape() {
        // Models of different shapes fill different dimensions and show -- where a value is
        // absent.
        assertEquals(listOf("--", "--", "25 mm", "32 mm"), dimensions(details("Nordic", "Nordic Ponto")))
        assertEquals(listOf("160 mm", "20 mm", "30 mm", "--"), dimensions(details("Nordic", "Nordic Alça")))
        assertEquals(listOf("40 mm", "40 mm", "10 mm", "--"), dimensions(details("Nordic", "Nordic Embutir")))
    }

    @Test
    fun detailsClosedBeforeLoadingBeginsLoadNothingAndDoNotCrash() {
        val crashes = mutableListOf<Throwable>()
        // Every thread's uncaught exception is recorded, so a crash in background loading fails
        // the assertion below instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
        // The dialog is dismissed as soon as it opens. Idle, a short sleep and idle again give any
        // background work time to run before checking that nothing crashed and loading never
        // began.
        details("Vecchia", "Vecchia Ponto").dismiss()
        idle()
        Thread.sleep(300)
        idle()
        assertEquals(listOf<Throwable>(), synchronized(crashes) { crashes.toList() })
        assertFalse("onModelDetailsStartLoading" in EngineLog.lines())
    }

    @Test
    fun detailsLoadTheModelWithItsFinishingInTheEngineAndToggleRotation() {
        val dialog = details("Vecchia", "Vecchia Ponto")
        val view = dialog.requireView()
        assertEquals("Vecchia Ponto", view.findViewById<TextView>(R.id.model_details_model_name).text)
        waitUntil("the engine's loading") { "onModelDetailsEndLoading" in EngineLog.lines() }
        idle()
        val log = EngineLog.lines()
        // The log is cut at the mode change, which drops earlier lines from the app's start. The
        // rest must match this exact sequence through the end of loading.
        assertEquals(listOf(
            "changeModeTo ModelDetails", "setModelDetailsModelFilename models/vecchia_ponto.gltf",
            "onModelDetailsStartLoading", "onModelDetailsLoadDefaultMaterials", "onModelDetailsLoadScene",
            "onModelDetailsLoadModel", "onChangeModelFinishing metal=gold", "onModelDetailsEndLoading"
        ), log.subList(log.indexOf("changeModeTo ModelDetails"), log.size))
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.loading_text_view).visibility)

        // Each tap on the control frame toggles auto-rotation. The first pauses it and shows play,
        // the second resumes it and shows pause, and each sends its call to the engine.
        view.findViewById<View>(R.id.control_frame).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.play_button).visibility)
        assertEquals(View.INVISIBLE, view.findViewById<View>(R.id.pause_button).visibility)
        view.findViewById<View>(R.id.control_frame).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.pause_button).visibility)
        assertTrue(EngineLog.lines().takeLast(2) == listOf("onModelDetailsPauseCameraAutoRotate", "onModelDetailsPlayCameraAutoRotate"))
    }
}

/*
 * Walks from the main screen into the simulation entry and through its ways in: a saved slot or a
 * bundled model, a photo from the device library, and a camera picture measured on the metric
 * screen. openSimulation writes slot files into filesDir before the main activity starts, so the
 * entry screen finds them. Where the app reaches the engine, the tests check the lines EngineLog
 * records. The library tests register DeviceImages under the media store authority, so the app's
 * queries and file opens land there.
 */
package br.com.ixlalia.android.app.ui.simulation

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.ui.photo.Photo
import br.com.ixlalia.android.app.EngineLog
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.deviceWithGles3
import br.com.ixlalia.android.app.idle
import br.com.ixlalia.android.app.startMain
import br.com.ixlalia.android.app.ui.TouchImageView
import br.com.ixlalia.android.app.ui.simulation.choose_from_library.ChooseFromLibraryFragment
import br.com.ixlalia.android.app.ui.simulation.env.SimAppEnvArchiFragment
import br.com.ixlalia.android.app.ui.simulation.metric.MetricFragment
import br.com.ixlalia.android.app.ui.simulation.take_photo.TakePhotoFragment
import br.com.ixlalia.android.app.waitUntil
import br.com.ixlalia.android.app.withText
import br.com.ixlalia.app.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The device's media store: two photos in one bucket, one in another, each a real file served through a pipe. */
class DeviceImages : ContentProvider() {
    /**
     * Three 3000-byte files sit in the cache dir, and file i holds the byte (index * i) at each
     * index. Every file's content therefore differs, and a copy can be matched to its source byte
     * for byte.
     */
    val files = (1..3).map { i ->
        File(RuntimeEnvironment.getApplication().cacheDir, "IMG_$i.jpg").apply { writeBytes(ByteArray(3000) { (it * i).toByte() }) }
    }

    override fun onCreate() = true
    /**
     * The query arguments are ignored and the same three rows come back. Each row has four values,
     * so the caller's projection must name four columns in that order, or MatrixCursor rejects the
     * rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply {
            addRow(arrayOf<Any>(1L, files[0].path, "Camera", "b1"))
            addRow(arrayOf<Any>(2L, files[1].path, "Camera", "b1"))
            addRow(arrayOf<Any>(3L, files[2].path, "Downloads", "b2"))
        }

    /**
     * Serves the file whose id is the URI's last segment (1 to 3, index id - 1) through a named
     * pipe made by the host's mkfifo, so the reader gets a stream with no size that cannot seek.
     * Any pipe of the same name is deleted first, because mkfifo does not replace one. The writer
     * thread sleeps 100 before writing, so the data comes after the descriptor is returned and the
     * reader must wait for it.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val pipe = File(files[0].parentFile, "pipe-${uri.lastPathSegment}").apply { delete() }
        ProcessBuilder("mkfifo", pipe.path).start().waitFor()
        Thread {
            pipe.outputStream().use { Thread.sleep(100); it.write(files[uri.lastPathSegment!!.toInt() - 1].readBytes()) }
        }.start()
        return ParcelFileDescriptor.open(pipe, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class SimulationEntryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun openSimulation() {
        deviceWithGles3()
        // Both files exist before startMain. slot-0 is named "Cozinha", and slot-2 has no name.
        File(app.filesDir, "slot-0.json").writeText("""{"name": "Cozinha"}""")
        File(app.filesDir, "slot-2.json").writeText("""{"model": "nordic_alca"}""")
        activity = startMain()
        tap(R.id.main_simulation_layout)
    }

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Each tap idles 1000, so the fragment it opens is shown before the next lookup.
        idle(1000)
    }

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.main_container)
    private val bottom get() = activity.findViewById<FrameLayout>(R.id.bottom_container_layout)

    @Test
    fun simulationMainListsSavedSlotsAndOpensModelsAndSlots() {
        val spinner = bottom.getChildAt(0) as Spinner
        assertTrue(spinner.isEnabled)
        // Entries after the prompt follow the slot files in order, and a nameless slot shows "--
        // sem nome --". Position 2 is therefore slot-2, not slot-1, as the log line checked below
        // confirms.
        assertEquals(listOf("Carregar salvo", "Cozinha", "-- sem nome --"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        spinner.setSelection(2)
        idle(1000)
        assertTrue(shown() is SimAppEnvArchiFragment)
        assertTrue("onSimulationAppEnvWithSlot slot-2" in EngineLog.lines())

        // Back returns to the entry screen, where the first bundled model opens the environment
        // with its furniture file.
        activity.onBackPressed()
        idle(1000)
        tap(R.id.simulation_main_model_1_layout)
        assertTrue(shown() is SimAppEnvArchiFragment)
        assertTrue("onSimulationAppEnvWithFurniture models/Furniture_01.gltf" in EngineLog.lines())
    }

    @Test
    fun withNoSavedSlotTheSpinnerIsDisabled() {
        // With every file in filesDir deleted, reopening the entry screen finds no slot to load,
        // which disables the spinner.
        app.filesDir.listFiles()!!.forEach { it.delete() }
        activity.onBackPressed()
        idle(1000)
        tap(R.id.main_simulation_layout)
        assertFalse((bottom.getChildAt(0) as Spinner).isEnabled)
    }

    private fun libraryAfterPermission(answer: Int): ChooseFromLibraryFragment {
        // Registers DeviceImages under the media store's authority, so the library's media queries
        // and file opens reach it.
        Robolectric.buildContentProvider(DeviceImages::class.java).create(MediaStore.AUTHORITY)
        tap(R.id.simulation_main_choose_photo_layout)
        val fragment = shown() as ChooseFromLibraryFragment
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // The grant is set before the result is delivered, so a permission check made while
        // handling it agrees with the answer.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        fragment.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(answer))
        idle(1000)
        return fragment
    }

    @Test
    fun chooseFromLibraryGroupsPhotosByBucketAndCopiesThePickedOne() {
        val fragment = libraryAfterPermission(PackageManager.PERMISSION_GRANTED)
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.choose_from_library_recycler_view)
        // Images arrive asynchronously, so the grid is waited on before its buckets are read.
        waitUntil("the device's images") { (grid.adapter?.itemCount ?: 0) > 0 }
        val buckets = bottom.getChildAt(0) as Spinner
        val names = (0 until buckets.adapter.count).map { buckets.adapter.getItem(it) }
        // There is one entry per bucket name in the provider rows, and their order is not
        // asserted, so positions are found by name. Camera has two photos and Downloads has one.
        assertEquals(setOf("Camera", "Downloads"), names.toSet())
        buckets.setSelection(names.indexOf("Camera"))
        idle()
        assertEquals(2, grid.adapter!!.itemCount)
        buckets.setSelection(names.indexOf("Downloads"))
        idle()
        assertEquals(1, grid.adapter!!.itemCount)

        // The only Downloads photo has id 3, so the copy handed to the metric screen must equal
        // IMG_3.jpg byte for byte, under a name starting with photo-data.
        grid.layoutManager!!.findViewByPosition(0)!!.performClick()
        idle(1000)
        val metric = shown() as MetricFragment
        val photo = metric.requireArguments().getSerializable("photo_data") as Photo
        assertTrue(File(photo.name).name.startsWith("photo-data"))
        assertArrayEquals(File(app.cacheDir, "IMG_3.jpg").readBytes(), File(photo.name).readBytes())
    }

    @Test
    fun refusingTheLibraryGoesBack() {
        libraryAfterPermission(PackageManager.PERMISSION_DENIED)
        // A denied permission returns to the entry screen.
        assertTrue(shown() is SimulationMainFragment)
    }

    /** Takes a 200 x 100 picture with the camera app and returns the metric screen it opens. */
    private fun takePhoto(): MetricFragment {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(R.id.simulation_main_take_photo_layout)
        assertTrue(shown() is TakePhotoFragment)
        // CAMERA is already granted, so the tap starts the image capture intent for a result. The
        // reply carries a 200 x 100 bitmap in the "data" extra.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", picture))
        idle(1000)
        return shown() as MetricFragment
    }

    @Test
    fun takePhotoHandsTheCameraPictureOnAsAFile() {
        val metric = takePhoto()
        val photo = metric.requireArguments().getSerializable("photo_data") as Photo
        // The bitmap from the result is written to camera-photo.jpg in filesDir, and that path is
        // what the metric screen receives.
        assertEquals(File(app.filesDir, "camera-photo.jpg").absolutePath, photo.name)
        assertTrue(File(photo.name).length() > 0)
    }

    @Test
    fun metricSendsThePhotoAndItsZoomByAspectRatio() {
        val metric = takePhoto()
        val image = metric.requireView().findViewById<TouchImageView>(R.id.scroll_view)
        // The image starts unzoomed. With zoom 3 on a 200 x 100 picture, the engine is expected to
        // get 3 and 1.5, the second being 3 times 100 / 200.
        assertEquals(1f, image.currentZoom)
        image.setZoom(3f, 10f, 10f, ImageView.ScaleType.FIT_CENTER)
        (bottom.withText("OK").single() as Button).performClick()
        idle(1000)
        assertTrue(shown() is SimAppEnvArchiFragment)
        assertTrue("onSimulationAppEnvWithPhotoDataPath ${File(app.filesDir, "camera-photo.jpg").absolutePath} 3 1.5" in EngineLog.lines())
    }
}

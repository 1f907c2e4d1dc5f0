/*
 * Sets up a simulation screen backed by an OpenGL surface and static MainActivity calls. onCreate
 * reads the arguments to pick one start source: a model name, a photo with its metric, or a save
 * slot. It also creates the AppEnvController with this fragment as its listener. onCreateView
 * reports that source to MainActivity, configures the GL surface, and adds the tutorial child
 * fragment and the loading overlay. The public methods then swap the action and tool fragments,
 * show loading steps (each label change is followed at once by the matching MainActivity step) and
 * drive the tutorial. Stopping with unsaved changes opens a four-slot save sheet, and a chosen
 * slot comes back through onEvent.
 */
package br.com.ixlalia.android.app.ui.simulation.env

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.ArchiFragment
import br.com.ixlalia.android.app.ui.ArchiGLSurfaceView
import br.com.ixlalia.android.app.ui.DialogSaveFragment
import app.gl.view.GlRenderer
import br.com.ixlalia.android.app.ui.tutorial.TutorialFragment
import br.com.ixlalia.app.R

import app.ui.photo.Photo
import app.simulation.env.controller.state.InitState
import app.ui.loading.LoadingStateListener
import app.simulation.geometry.Point
import app.simulation.env.controller.AppEnvController
import app.simulation.env.controller.AppEnvListener
import app.simulation.transition.IdleNavigator
import app.simulation.transition.StateCallbacks

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser

import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import java.util.ArrayList

/**
 * The glSurfaceView, tutorialFragment and loading views are lateinit and set in onCreateView, so
 * any method using them must run after the view is created.
 */
class SimAppEnvArchiFragment : ArchiFragment(), AppEnvListener {
    private lateinit var glSurfaceView: ArchiGLSurfaceView

    private lateinit var appEnvController: AppEnvController

    private lateinit var rendererWrapper: GlRenderer

    /**
     * This holds the action fragment now shown, or null when none is. setActionFragment and
     * onFragmentPause set and clear it.
     */
    private var actionFragment: AppEnvActionFragment? = null
    private var leftToolFragment: AppEnvToolFragment? = null
    private var rightToolFragment: AppEnvToolFragment? = null

    /**
     * photoData and metric are filled together, and only for the "image_metric" type.
     * rotateAndSavePhoto may later replace metric with a copy whose x and y are swapped.
     */
    private var photoData: Photo? = null
    private var metric: Point? = null
    private lateinit var tutorialFragment: TutorialFragment

    private var modelName: String? = null
    /**
     * This stays -1 unless the arguments have the "slot" type.
     */
    private var slotNumber: Int? = -1
    private lateinit var loadingLayout: FrameLayout
    private lateinit var loadingTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, or with an unknown type, no source field is set, so onCreateView
        // takes its slot branch with the current slotNumber.
        this.arguments?.let {
            when (it.getString("type")) {
                "model" -> {
                    modelName = it.getString("model_name")
                }
                "image_metric" -> {
                    // If either entry is missing or of another type, these casts throw.
                    photoData = it.getSerializable("photo_data") as Photo
                    metric = it.getSerializable("metric") as Point
                }
                "slot" -> {
                    slotNumber = it.getInt("slot_number")
                }
            }
        }
        // The controller is built here, before any view exists. bindController later hands it to
        // the GL surface.
        this.appEnvController = AppEnvController(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment


        val view = inflater.inflate(R.layout.fragment_sim_app_env_archi, container, false)

        glSurfaceView = view.findViewById(R.id.gl_surface_view)

        MainActivity.changeMode("SimulationAppEnv")

        // Photo data takes priority, then the model name, then the slot. Only one is set by the
        // shown factories, so the order matters only if onCreate fills more than one.
        if (photoData != null) {
            MainActivity.simEnvWithPhotoDataPath(photoData!!.name, metric!!.x, metric!!.y)
        } else if (modelName != null) {
            MainActivity.simEnvWithFurniture(modelName!!)
        } else {
            MainActivity.simEnvWithSlot("slot-$slotNumber")
        }
        val activityManager =
            requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val configurationInfo =
            activityManager.deviceConfigurationInfo

        // Check if the system supports OpenGL ES 3.0.
        val supportsEs3 = configurationInfo.reqGlEsVersion >= 0x3000
        // When this check fails, no renderer is set and rendererWrapper stays uninitialized, so
        // reading it would throw.
        if (supportsEs3) {
            // These request 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and
            // no stencil buffer.
            this.glSurfaceView.setEGLConfigChooser(
                8, 8, 8, 8,
                16, 0
            )
            this.glSurfaceView.setEGLContextClientVersion(3)
            this.rendererWrapper = GlRenderer()
            this.glSurfaceView.setRenderer(this.rendererWrapper)
        }

        // A new tutorial fragment is created on every view creation and hosted by the child
        // fragment manager. The tutorial methods below all act on it.
        this.tutorialFragment = TutorialFragment.create()

        this.childFragmentManager
            .beginTransaction()
            .add(R.id.tutorialView, this.tutorialFragment)
            .commit()

        // These must be assigned before any showLoading block runs, since those blocks read them.
        this.loadingLayout = view.findViewById(R.id.loading_layout)
        this.loadingTextView = view.findViewById(R.id.loading_text_view)

        return view
    }

    override fun onAnimationStarted() {

    }

    override fun onAnimationEnded() {
        // The state change to InitState runs on the UI thread about 100 ms after the animation
        // ends, unless the screen has been left. The sleep happens on a separate thread so the UI
        // thread is not held.
        Thread {
            Thread.sleep(100)
            activity?.runOnUiThread {
                this.appEnvController.changeState(InitState.getInstance())
            }
        }.start()

    }

    /**
     * Only the action fragment is removed here; the left and right tool fragments stay attached.
     * frameContainer comes from ArchiFragment and is emptied if present.
     */
    override fun onFragmentPause() {
        if (this.actionFragment != null) {
            requireFragmentManager().beginTransaction()
                .remove(this.actionFragment!!)
                .commit()
            this.actionFragment = null
        }
        this.frameContainer?.removeAllViews()

    }

    override fun onFragmentResume() {

    }


    override fun stopController() {
        // With no unsaved changes the controller stops at once. Otherwise stopping is deferred
        // until the user picks an option in the sheet.
        if (!MainActivity.isSimEnvDirty()) {
            super.stopController()
        } else {
            val dialog = BottomSheetDialog(this.requireActivity())
            val view =
                this.requireActivity().layoutInflater.inflate(R.layout.bottom_sheet_save, null)

            val layout = view.findViewById<LinearLayout>(R.id.dialog_save_button_layout)

            // The range 0..3 is inclusive, giving four slots stored as slot-0.json to slot-3.json
            // in the app's files directory. Labels are one-based, so x = 2 is shown as "Espaço 3".
            for (x in 0..3) {
                val file = File(this.requireActivity().filesDir, "slot-" + x + ".json")

                val text: String

                if (file.exists()) {
                    val parser: Parser = Parser()
                    // The slot file must hold a JSON object with a string "name". getValue throws
                    // when the key is absent.
                    val slotInfo = FileInputStream(file).use { parser.parse(it) } as JsonObject
                    text = "Substituir Espaço " + (x + 1) + " - " + (slotInfo.getValue("name") as String)
                } else {
                    text = "Gravar em: Espaço " + (x + 1) + " - (vazio)";
                }

                val button = Button(view.context)
                button.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                button.text = text
                button.isAllCaps = false
                button.textSize = 14f
                button.gravity = Gravity.CENTER

                button.setTextColor(ContextCompat.getColor(view.context, R.color.default_blue))

                // Clearing the background leaves only the blue text as the button's visual.
                button.background = null

                // Inserting at index x puts the four slot buttons, in order, ahead of any views
                // the layout already holds.
                layout.addView(button, x)

                // The slot index is captured per button. DialogSaveFragment gets this fragment as
                // its listener, and onEvent below takes the slot and name it reports.
                button.setOnClickListener {
                    dialog.dismiss()
                    DialogSaveFragment.newInstance(x, this)
                        .show(requireFragmentManager(), "")
                }

            }

            // This choice drops the unsaved changes: the sheet closes, the click handler pauses
            // one second on the UI thread, and then the controller stops.
            view.findViewById<Button>(R.id.do_not_save_button)
                .setOnClickListener {
                    dialog.dismiss()
                    Thread.sleep(1000)
                    super.stopController()
                }
            // Cancel only closes the sheet, so the controller keeps running and nothing is saved.
            view.findViewById<Button>(R.id.save_cancel_button)
                .setOnClickListener(SaveCancelClickListener(dialog))


            dialog.setContentView(view)
            dialog.show()
        }
    }


    /**
     * glSurfaceView must already be set by onCreateView, otherwise the lateinit access throws.
     */
    public fun bindController() {
        this.glSurfaceView.attachController(appEnvController)
    }

    /**
     * The old fragment is removed in its own transaction before the new one is committed. Passing
     * null only clears the bottom area. Both transactions go through the parent fragment manager,
     * not childFragmentManager.
     */
    public fun setActionFragment(fragment: AppEnvActionFragment?) {
        if (this.actionFragment != null) {
            requireFragmentManager().beginTransaction()
                .remove(this.actionFragment!!)
                .commit()
            this.actionFragment = null
        }
        if (fragment != null) {
            this.actionFragment = fragment
            requireFragmentManager().beginTransaction()
                .replace(R.id.bottom_container_layout, fragment)
                .commit()

        }
    }

    /**
     * The frame's visibility follows whether a fragment is set. INVISIBLE hides the frame but
     * keeps its space in the layout. requireView throws if the view is not created yet.
     */
    public fun setLeftToolFragment(fragment: AppEnvToolFragment?) {
        if (this.leftToolFragment != null) {
            requireFragmentManager()
                .beginTransaction()
                .remove(this.leftToolFragment!!)
                .commit()
            this.leftToolFragment = null
        }
        if (fragment != null) {
            this.leftToolFragment = fragment
            requireFragmentManager().beginTransaction()
                .replace(R.id.leftToolsView, fragment)
                .commit()

            val leftFrameLayout = requireView()
                .findViewById<FrameLayout>(R.id.leftToolsView)
            leftFrameLayout.visibility = View.VISIBLE
        } else {
            val leftFrameLayout = requireView()
                .findViewById<FrameLayout>(R.id.leftToolsView)
            leftFrameLayout.visibility = View.INVISIBLE
        }
    }


    /**
     * Same steps as setLeftToolFragment, applied to the right-hand frame.
     */
    public fun setRightToolFragment(fragment: AppEnvToolFragment?) {
        if (this.rightToolFragment != null) {
            requireFragmentManager()
                .beginTransaction()
                .remove(this.rightToolFragment!!)
                .commit()
            this.rightToolFragment = null
        }
        if (fragment != null) {
            this.rightToolFragment = fragment
            requireFragmentManager().beginTransaction()
                .replace(R.id.rightToolsView, fragment)
                .commit()
            val rightFrameLayout = requireView()
                .findViewById<FrameLayout>(R.id.rightToolsView)
            rightFrameLayout.visibility = View.VISIBLE
        } else {
            val rightFrameLayout = requireView()
                .findViewById<FrameLayout>(R.id.rightToolsView)
            rightFrameLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * The prompt is shown on the UI thread whatever thread calls this. When the fragment is not
     * attached to an activity, the call does nothing.
     */
    public fun showTutorialPrompt(delegate: StateCallbacks) {
        val activity = this.activity
        if (activity != null) {
            activity.runOnUiThread {
                this.tutorialFragment.showPrompt(delegate)
            }
        }
    }

    /**
     * The label change is posted to the UI thread, but the MainActivity call runs at once on the
     * caller's thread. The native step can therefore start before the new text shows. Once the
     * screen has been left, the label is skipped. The same holds for the other showLoading methods.
     */
    public fun showStarting() {
        this.activity?.runOnUiThread {
            loadingTextView.text = "Iniciando..."
            loadingTextView.invalidate()
            loadingLayout.visibility = View.VISIBLE
        }
        MainActivity.startSimEnvLoading()
    }

    /**
     * Unlike showStarting, this and the following steps only change the label. They rely on the
     * overlay already being visible.
     */
    public fun showLoadingScene() {
        this.activity?.runOnUiThread {
            loadingTextView.text = "Carregando cena..."
            loadingTextView.invalidate()
        }

        MainActivity.loadSimEnvScene()
    }

    public fun showLoadingSlot() {
        this.activity?.runOnUiThread {
            loadingTextView.text = "Carregando slot..."
            loadingTextView.invalidate()
        }

        MainActivity.loadSimEnvSlot()

    }

    public fun showLoadingFurniture() {
        this.activity?.runOnUiThread {
            loadingTextView.text = "Carregando móvel..."
            loadingTextView.invalidate()
        }

        MainActivity.loadSimEnvFurniture()

    }

    public fun showLoadingFinishes() {
        this.activity?.runOnUiThread {
            loadingTextView.text = "Carregando acabamentos..."
            loadingTextView.invalidate()
        }

        MainActivity.loadSimEnvDefaultMaterials()

    }

    /**
     * The native end call runs at once, while hiding the overlay and calling onLoaded wait 1000
     * ms. The Handler is created inside the UI-thread block, so the delayed work also runs on the
     * UI thread. If the activity is gone, the delegate is never notified.
     */
    public fun hideLoadingAndNotify(delegate: LoadingStateListener) {
        this.activity?.runOnUiThread {
            Handler().postDelayed({
                loadingLayout.visibility = View.INVISIBLE
                delegate.onLoaded()
            }, 1000)

        }

        MainActivity.endSimEnvLoading()

    }

    /**
     * The raw resource must parse as a JSON array, and any element that is not an object is
     * dropped. Parsing runs on the caller's thread, and only setTutorial is moved to the UI
     * thread. context!! throws when the fragment is detached.
     */
    public fun loadTutorialFromRaw(rawResourceFile: Int, delegate: IdleNavigator) {
        val tutorialStream = context!!.resources.openRawResource(rawResourceFile)
        val parser: Parser = Parser()
        val tutorial = tutorialStream.use { parser.parse(it) } as JsonArray<*>

        val tutorialArray: ArrayList<JsonObject> = ArrayList()

        tutorial.forEach {
            if (it is JsonObject) {
                tutorialArray.add(it)
            }
        }

        val activity = this.activity
        if (activity != null) {
            activity.runOnUiThread {
                this.tutorialFragment.setTutorial(tutorialArray, delegate)
            }
        }
    }

    /**
     * Unlike showTutorialPrompt, these two call the tutorial fragment directly on the caller's
     * thread.
     */
    public fun hideTutorial() {
        this.tutorialFragment.hideTutorial()
    }

    public fun notifyTutorialAction(action: String) {
        this.tutorialFragment.checkAction(action)
    }

    /**
     * The slot key uses the same "slot-N" form as the files listed in stopController. A null name
     * is saved as an empty string. After saving, the call pauses one second on its thread and then
     * stops the controller.
     */
    override fun onEvent(slot: Int, name: String?) {
        MainActivity.saveSimEnvInSlot("slot-$slot", name ?: "")
        Thread.sleep(1000)
        super.stopController()
    }

    /**
     * This does nothing unless the fragment was opened with a photo. Otherwise it decodes the
     * photo at full size, applies its EXIF orientation, and stores the result as a JPEG at quality
     * 100. It then reports the new path and the possibly swapped metric to MainActivity.
     * requireActivity throws if the fragment is detached.
     */
    public fun rotateAndSavePhoto() {

        if (photoData != null) {

            this.requireActivity().runOnUiThread {
                loadingTextView.text = "Carregando imagem do móvel..."
                loadingTextView.invalidate()
            }

            var bitmap = BitmapFactory.decodeFile(photoData!!.name)
            var currentBitmap: Bitmap?
            try {
                val exif = ExifInterface(photoData!!.name)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
                Log.d("EXIF", "Exif: $orientation")
                val matrix = Matrix()
                // The 90 and 270 orientations turn the image a quarter turn, so the metric's x
                // and y are swapped to follow the new shape. For example, 120 x 80 becomes 80 x
                // 120. The 180 orientation keeps the metric. Any other value leaves the matrix
                // as identity, so the bitmap is copied unrotated.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.preRotate(90F)
                    Log.d("EXIF", "Exif: $orientation")
                    this.metric = Point(metric!!.y, metric!!.x)
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.preRotate(180F)
                    Log.d("EXIF", "Exif: $orientation")
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.preRotate(270F)
                    Log.d("EXIF", "Exif: $orientation")
                    this.metric = Point(metric!!.y, metric!!.x)
                }
                currentBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
            } catch (e: IOException) {
                // Without readable EXIF data the photo is kept unrotated
                e.printStackTrace()
                currentBitmap = bitmap
            }

            // The fixed name means each call overwrites the previous temporary image.
            val directory = requireActivity().filesDir.absoluteFile

            val imageFile = File(directory, "tmp-image.jpg")

            val os = FileOutputStream(imageFile)
            currentBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, os)
            os.flush()
            os.close()

            MainActivity.simEnvWithPhotoDataPath(imageFile.absolutePath, metric!!.x, metric!!.y)
        }
    }

    /**
     * Each factory stores the "type" key that onCreate switches on, along with the entries that
     * type reads.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment SimAppEnvArchiFragment.
         */
        fun newSlotInstance(slot: Int): SimAppEnvArchiFragment {
            val fragment = SimAppEnvArchiFragment()
            val args = Bundle()
            args.putString("type", "slot")
            args.putInt("slot_number", slot)
            fragment.arguments = args
            return fragment
        }

        fun newModelInstance(name: String): SimAppEnvArchiFragment {
            val fragment = SimAppEnvArchiFragment()
            val args = Bundle()
            args.putString("type", "model")
            args.putString("model_name", name)
            fragment.arguments = args
            return fragment
        }


        fun newImageInstance(photoData: Photo, metric: Point): SimAppEnvArchiFragment {
            val fragment = SimAppEnvArchiFragment()

            val args = Bundle()
            args.putString("type", "image_metric")
            args.putSerializable("photo_data", photoData)
            args.putSerializable("metric", metric)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * This throws if called before onCreateView has assigned the surface.
     */
    public fun getGlSurfaceView(): GLSurfaceView {
        return this.glSurfaceView
    }


    /**
     * This listener holds the dialog so the cancel button can dismiss it without other side
     * effects.
     */
    private class SaveCancelClickListener(val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            this.dialog.dismiss()
        }
    }
}

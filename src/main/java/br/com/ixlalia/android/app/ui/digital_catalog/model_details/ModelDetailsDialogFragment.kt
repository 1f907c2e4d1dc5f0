/*
 * Shows a dialog with one catalog model's name, its dimensions as text and a 3D view drawn through
 * a GL surface. onCreate resolves the collection, the model and a finishing from the catalog
 * store, using the three strings that newInstance stores in the arguments. onCreateView fills in
 * the labels, wires the play/pause toggle and sets up the surface. onStart then starts the staged
 * loading. That loading runs on the GL thread and calls MainActivity in a fixed order, while each
 * step posts a progress label to the UI thread.
 */
package br.com.ixlalia.android.app.ui.digital_catalog.model_details

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.ArchiGLSurfaceView
import br.com.ixlalia.app.R

import app.catalog.model.spec.ModelFile
import app.catalog.model.spec.ModelShape
import app.catalog.model.spec.shape.RectangleDimension
import app.catalog.model.spec.shape.RoundDimension
import app.catalog.model.spec.shape.SquareDimension
import app.catalog.model.spec.ModelItem
import app.catalog.store.CatalogStore
import app.model.collection.ModelCollection
import app.gl.view.EglSurfaceFactory
import app.gl.view.GlRenderer

import java.util.ArrayList
import java.util.HashMap

class ModelDetailsDialogFragment : DialogFragment(), ArchiGLSurfaceView.SurfaceViewListener {
    private lateinit var modelCollection: ModelCollection

    private lateinit var model: ModelItem

    private lateinit var finishing: ModelFile

    private lateinit var rendererWrapper: GlRenderer

    /**
     * Starts true, so the first tap on the control frame pauses auto-rotation and shows the play
     * button.
     */
    private var isPlaying: Boolean = true

    private lateinit var loadingTextView: TextView

    private lateinit var glSurfaceView: ArchiGLSurfaceView

    /**
     * If arguments are missing, the lateinit fields stay unset and onCreateView throws on its
     * first read of model. Each !! throws if an argument is absent or the store has no match.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val modelCollectionName = it.getString(MODEL_COLLECTION_NAME)
            val modelName = it.getString(MODEL_NAME)
            val finishingId = it.getString(FINISHING_ID)

            modelCollection = CatalogStore.store.catalog.findByName(modelCollectionName!!)!!
            model = modelCollection.findModel(modelName!!)!!
            finishing = CatalogStore.store.modelFinishingCatalog.getFinishing(finishingId!!)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_model_details_dialog, container, false)

        // The mode and the model path are set before onStart begins loading. For a model filename
        // "x", the path is "models/x.gltf".
        MainActivity.changeMode("ModelDetails")
        MainActivity.setModelDetailsFilename("models/${model.filename}.gltf")

        view.findViewById<ImageButton>(R.id.model_details_close_button).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.model_details_model_name).text = model.name

        // Defaults cover shapes outside the three listed cases: the else branch blanks width, so
        // all four labels end up empty.
        var width = "--"
        var height = ""
        var length = ""
        var diameter = ""

        // Fields that do not apply to a shape show "--". For example, a rectangle with width 600,
        // height 400 and depth 18 yields "600 mm", "400 mm", "18 mm" and diameter "--". A round
        // model shows its diameter and depth, with width and height as "--".
        when (model.shape) {
            ModelShape.ModelShapeRound -> {
                // The cast assumes the dimension object matches the shape enum and throws
                // ClassCastException otherwise.
                val roundDimension: RoundDimension = model.dimension as RoundDimension
                diameter = "${roundDimension.diameter} mm"
                length = "${roundDimension.depth} mm"
                height = "--"
            }
            ModelShape.ModelShapeRectangle -> {
                val rectangleDimension: RectangleDimension = model.dimension as RectangleDimension
                width = "${rectangleDimension.width} mm"
                height = "${rectangleDimension.height} mm"
                length = "${rectangleDimension.depth} mm"
                diameter = "--"
            }
            ModelShape.ModelShapeSquare -> {
                // A square has one side value, so it is used for both width and height.
                val squareDimension: SquareDimension = model.dimension as SquareDimension
                width = "${squareDimension.side} mm"
                height = "${squareDimension.side} mm"
                length = "${squareDimension.depth} mm"
                diameter = "--"
            }
            else -> width = ""
        }

        view.findViewById<TextView>(R.id.model_details_width_text_view).text = width
        view.findViewById<TextView>(R.id.model_details_diameter_text_view).text = diameter
        view.findViewById<TextView>(R.id.model_details_height_text_view).text = height
        view.findViewById<TextView>(R.id.model_details_length_text_view).text = length

        loadingTextView = view.findViewById(R.id.loading_text_view);

        glSurfaceView = view.findViewById<ArchiGLSurfaceView>(R.id.gls)
        glSurfaceView.surfaceViewListener = this

        val playButton = view.findViewById<ImageView>(R.id.play_button)
        val pauseButton = view.findViewById<ImageView>(R.id.pause_button)
        val controlFrame = view.findViewById<FrameLayout>(R.id.control_frame)

        // Each tap flips isPlaying and swaps which button is visible. It also resets the surface's
        // pan state after the camera call.
        controlFrame?.setOnClickListener {
            isPlaying = !isPlaying

            if (isPlaying) {
                MainActivity.modelDetailsPlayCameraAutoRotate()
                playButton.visibility = View.INVISIBLE
                pauseButton.visibility = View.VISIBLE
            } else {
                MainActivity.modelDetailsPauseCameraAutoRotate()
                pauseButton.visibility = View.INVISIBLE
                playButton.visibility = View.VISIBLE
            }

            glSurfaceView.resetPanActive()
        }

        val activityManager = requireActivity().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // The renderer needs OpenGL ES 3.0 or newer
        if (activityManager.deviceConfigurationInfo.reqGlEsVersion >= 0x3000) {
            glSurfaceView.setEGLContextClientVersion(3)
            // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and an
            // 8-bit stencil buffer.
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8)
            // Keeps the GL context across pause, so loaded scene data is not lost when the surface
            // is paused.
            glSurfaceView.preserveEGLContextOnPause = true
            glSurfaceView.setEGLWindowSurfaceFactory(EglSurfaceFactory())

            rendererWrapper = GlRenderer()

            glSurfaceView.setRenderer(rendererWrapper)
            glSurfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        }

        // Drops the dialog's title bar.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return view
    }

    override fun onStart() {
        super.onStart()

        val window: Window = dialog!!.window!!
        val windowParams: WindowManager.LayoutParams = window.attributes
        // FLAG_DIM_BEHIND is set but the dim amount is zero, so the content behind the dialog is
        // not visibly darkened.
        windowParams.dimAmount = 0f
        windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = windowParams

        // Start loading on the GL thread after a short delay, unless the dialog has been closed
        Thread {
            // The 100 ms wait runs on a worker thread, so it does not block the UI thread.
            Thread.sleep(100)

            // If the fragment is no longer attached, activity is null and loading is never queued.
            activity?.runOnUiThread {
                glSurfaceView.queueEvent {
                    loadAll()
                }
            }
        }.start()
    }

    private fun loadAll() {
        // This posts a second GL event, so the steps run after any GL work already queued. They
        // run one after another in this order, each MainActivity call returning before the next
        // starts. Their labels are posted to the UI thread and may appear slightly after the
        // matching call.
        glSurfaceView.queueEvent {
            loadTextures()
            showLoadingFinishing()
            createScene()
            showLoadingHandle()
            applyFinishing()
            showAllLoaded()
        }
    }

    /**
     * Each step posts its label to the UI thread but makes its MainActivity call on the GL thread.
     * Once the dialog has left its activity, the labels are skipped.
     */
    private fun showAllLoaded() {
        activity?.runOnUiThread {
            loadingTextView.text = "TUDO CARREGADO!"
            loadingTextView.visibility = View.INVISIBLE
        }

        MainActivity.modelDetailsEndLoading()
    }

    private fun applyFinishing() {
        activity?.runOnUiThread {
            loadingTextView.text = "APLICANDO ACABAMENTO..."
        }

        val materials: ArrayList<String> = ArrayList()

        // Throws if the model has no attribute map for this finishing's file id.
        val attributes: Map<String, String> = model.attributes[finishing.fileId]!!

        // Flattens the map into alternating key and value slots in the map's iteration order. For
        // example, {a→b, c→d} becomes [a, b, c, d].
        for (item: Map.Entry<String, String> in attributes) {
            materials.add(item.key)
            materials.add(item.value)
        }

        MainActivity.changeModelFinishing(materials.toTypedArray())
    }

    private fun showLoadingFinishing() {
        activity?.runOnUiThread {
            loadingTextView.text = "CARREGANDO ACABAMENTO..."
        }

        MainActivity.modelDetailsLoadDefaultMaterials()
    }

    private fun showLoadingHandle() {
        activity?.runOnUiThread {
            loadingTextView.text = "CARREGANDO PUXADOR..."
        }

        MainActivity.modelDetailsLoadModel()
    }

    private fun loadTextures() {
        activity?.runOnUiThread {
            loadingTextView.text = "CARREGANDO TEXTURAS..."
            // Only this first step makes the label visible; showAllLoaded hides it again.
            loadingTextView.visibility = View.VISIBLE
        }

        MainActivity.modelDetailsStartLoading()
    }

    private fun createScene() {
        activity?.runOnUiThread {
            loadingTextView.text = "CRIANDO CENA..."
        }

        MainActivity.modelDetailsLoadScene()
    }

    /**
     * Required by the surface listener; pan start needs no handling here.
     */
    override fun onPanStarted() {
    }

    companion object {
        private const val MODEL_COLLECTION_NAME = "model_collection_name"
        private const val MODEL_NAME = "model_name"
        private const val FINISHING_ID = "finishing_id"

        /**
         * The three values must be non-null strings, because onCreate reads each one back with !!.
         */
        fun newInstance(
            modelCollectionName: String,
            modelName: String,
            finishingId: String,
        ) = ModelDetailsDialogFragment().apply {
            arguments = Bundle().apply {
                putString(MODEL_COLLECTION_NAME, modelCollectionName)
                putString(MODEL_NAME, modelName)
                putString(FINISHING_ID, finishingId)
            }
        }
    }

    private var viewCache : HashMap<Any, Any>? = null
    private fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

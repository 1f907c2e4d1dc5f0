/*
 * Lets the user zoom a photo before confirming it for the simulation. The Photo arrives serialized
 * in the arguments, and its name is used as a file path. Once the entry animation ends, the file
 * is decoded for its pixel size and loaded through Glide into the TouchImageView at zoom 1. An OK
 * button is added to the frame container on resume and removed on pause. Pressing it converts the
 * current zoom into per-axis values and hands them, together with the photo, to the controller.
 */
package br.com.ixlalia.android.app.ui.simulation.metric

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import br.com.ixlalia.android.app.ui.ArchiFragment
import br.com.ixlalia.android.app.ui.TouchImageView
import br.com.ixlalia.app.R

import app.ui.photo.Photo
import app.simulation.geometry.Point

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Fragment related to metrify the Model
 */
class MetricFragment : ArchiFragment() {

    companion object Factory {
        fun newInstance(photoData: Photo): MetricFragment {
            val metricFragment = MetricFragment()
            val args = Bundle()
            // Stored under "photo_data", the key onCreate reads back from the arguments.
            args.putSerializable("photo_data", photoData)
            metricFragment.arguments = args
            return metricFragment
        }
    }

    private var photoData: Photo? = null
    private lateinit var touchImageView: TouchImageView
    private lateinit var doneButton: Button
    /**
     * Set only in onAnimationEnded and read by calculateZoom to get the aspect ratio.
     */
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            photoData = arguments!!.getSerializable("photo_data") as Photo
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_metric, container, false)
        touchImageView = view.findViewById(R.id.scroll_view)
        return view
    }

    override fun onAnimationStarted() {
    }

    override fun onAnimationEnded() {
        val requestOptions = RequestOptions()
                .placeholder(R.drawable.archi_default_model_render)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
        println("metric with: ${photoData?.name}")
        println("metric with: $touchImageView")

        // The file is decoded here only to learn its width and height; Glide loads the displayed
        // copy separately.
        val resultImage : Bitmap = BitmapFactory.decodeFile(photoData!!.name)
        imageWidth = resultImage.width
        imageHeight = resultImage.height
        requireActivity().runOnUiThread{
            Thread.sleep(50)
            Glide.with(touchImageView.context)
                    .asBitmap()
                    .load(photoData?.name)
                    .apply(requestOptions)
                    .into(touchImageView)

            // Puts the view back at zoom 1, fit-centred, so the zoom that calculateZoom reads
            // starts from that baseline.
            touchImageView.setZoom(1f, 0f, 0f, ImageView.ScaleType.FIT_CENTER)
        }
    }

    override fun onFragmentPause() {
        // doneButton is lateinit and is created only in onFragmentResume, so a pause must follow a
        // resume.
        frameContainer?.removeView(doneButton)
    }

    override fun onFragmentResume() {
        // A new button is built on every resume; the matching pause removes it, so buttons do not
        // pile up in the container.
        doneButton = Button(requireContext())
        doneButton.text = "OK"
        doneButton.background = null
        doneButton.setTextColor(Color.parseColor("#630563"))
        doneButton.setOnClickListener {
            // The confirmed zoom is passed to the simulation together with the photo.
            val zoomValues = calculateZoom()
            controller?.showSimulationWithPhoto(photoData!!, zoomValues)
        }
        frameContainer?.addView(doneButton)
    }

    /*  Current zoom for both axes, with the shorter side of the image
        scaled down by the image aspect ratio
     */
    private fun calculateZoom(): Point {
        // For a 1000 x 2000 image at zoom 2, the ratio is 0.5 and the result is (1, 2). For a 2000
        // x 1000 image, the ratio is 2 and the result is (2, 1).
        val ratio = imageWidth.toFloat() / imageHeight.toFloat()
        val zoomX: Float
        val zoomY: Float

        if (ratio < 1) {
            zoomX = touchImageView.currentZoom * ratio
            zoomY = touchImageView.currentZoom
        } else {
            zoomX = touchImageView.currentZoom
            zoomY = touchImageView.currentZoom / ratio
        }

        return Point(zoomX, zoomY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

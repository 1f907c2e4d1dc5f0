package br.com.ixlalia.android.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * ImageView that the user pinch-zooms, from 1x up to maxZoom, around the pinch focus.
 */
@SuppressLint("ClickableViewAccessibility")
class TouchImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    var currentZoom = 1f
        private set
    private val maxZoom = 5f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setZoom(currentZoom * detector.scaleFactor, detector.focusX, detector.focusY, scaleType)
            return true
        }
    })

    init {
        setOnTouchListener { _, event -> scaleDetector.onTouchEvent(event) }
    }

    /**
     * Shows the image at scale (kept between 1 and maxZoom) around the focus point, in view pixels.
     */
    fun setZoom(scale: Float, focusX: Float, focusY: Float, scaleType: ScaleType) {
        this.scaleType = scaleType
        currentZoom = scale.coerceIn(1f, maxZoom)
        pivotX = focusX
        pivotY = focusY
        scaleX = currentZoom
        scaleY = currentZoom
    }
}

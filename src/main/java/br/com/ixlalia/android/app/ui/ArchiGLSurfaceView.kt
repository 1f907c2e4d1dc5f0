/*
 * Turns touches on the GL view into gesture calls on MainActivity, queued to the GL thread with
 * queueEvent. Each event goes first to a scale detector and a tap detector, then to raw action
 * handling. That handling marks a one-finger drag as a pan once it passes the system touch slop.
 * The shared touchMode decides which path acts: ACTION_DOWN resets it, a long enough single-finger
 * move sets Pan and onScaleBegin sets Scaling. When a controller is attached, finished gestures
 * are also reported as tutorial actions.
 */
package br.com.ixlalia.android.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import br.com.ixlalia.android.app.MainActivity
import app.simulation.env.controller.AppEnvController
import kotlin.math.abs
import kotlin.math.sqrt

class ArchiGLSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) :
    GLSurfaceView(context, attrs) {
    enum class TouchMode {
        TouchModeNone, TouchModeScaling, TouchModePan, TouchModePan2Fingers
    }

    private var touchMode: TouchMode = TouchMode.TouchModeNone
    /**
     * Set on the first valid pan and cleared only by resetPanActive. onPanStarted fires once per
     * reset, not once per gesture.
     */
    private var panActive = false

    var surfaceViewListener: SurfaceViewListener? = null

    fun resetPanActive() {
        this.panActive = false
    }

    interface SurfaceViewListener {
        fun onPanStarted()
    }

    private var controller: AppEnvController? = null
    /**
     * Tutorial notifications check this flag, which attachController sets together with the
     * controller.
     */
    private var controllerAttached: Boolean = false

    init {
        // The touch listener is installed during construction, so gestures are handled before any
        // controller is attached.
        setupTouchListener()
    }

    fun attachController(controller: AppEnvController) {
        this.controller = controller
        controllerAttached = true
    }


    @SuppressLint("ClickableViewAccessibility")
    fun setupTouchListener() {
        val glView = this
        val scaleDetector = ScaleGestureDetector(context, ScaleListener())
        // With quick scale off, double-tap-and-drag does not start a scale. The double tap reaches
        // onDoubleTap instead.
        scaleDetector.isQuickScaleEnabled = false
        val gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Fires only after the double-tap window passes without a second tap, so a double
                // tap never also sends singleTapAt.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    touchMode = TouchMode.TouchModeNone

                    val x = e.x
                    val y = e.y

                    glView.queueEvent {
                        // pass out touch event
                        MainActivity.singleTapAt(x, y)
                    }
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    touchMode =
                        TouchMode.TouchModeNone
                    val x = e.x
                    val y = e.y
                    glView.queueEvent {
                        // pass out touch event
                        MainActivity.doubleTapAt(x, y)
                    }
                    if (controllerAttached) {
                        controller?.notifyTutorialAction("double_tap")
                    }
                    return true
                }
            })
        // Slop is in pixels. With a slop of 24, a move of dx 15 and dy 20 gives a distance of 25,
        // which is over 24, so it counts as a pan. A move of dx 10 and dy 10 (about 14) does not.
        val touchSlopDistance = ViewConfiguration.get(context).scaledTouchSlop
        // Reassigned on every ACTION_DOWN. The queued pan block reads it when it runs on the GL
        // thread.
        var panStartPointF = PointF()
        setOnTouchListener { v, e ->
            if (e != null) {
                // Detectors see the event before the raw branches, so onScaleBegin can switch to
                // Scaling before the move branch checks touchMode.
                scaleDetector.onTouchEvent(e)
                gestureDetector.onTouchEvent(e)
                if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchMode = TouchMode.TouchModeNone
                    panStartPointF = PointF(e.x, e.y)

                    println("[ TOUCH DOWN ] action index: ${e.actionIndex} in : ${e.x}, ${e.y}")

                } else if (e.actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    println("[ POINTER DOWN ] action index: ${e.actionIndex} in : ${e.x}, ${e.y}")
                } else if (e.actionMasked == MotionEvent.ACTION_MOVE) {
                    for (i in 0..(e.pointerCount - 1)) {
                        println("[ TOUCH MOVE ] action index: ${e.actionIndex} pointer: $i in : ${e.getX(i)}, ${e.getY(i)}")
                    }
                    println("   ")
                    var validPanMotion = false
                    // A pan can only start from None with exactly one pointer. Once scaling has
                    // begun, later moves in the same gesture never become a pan.
                    if (touchMode == TouchMode.TouchModeNone) {
                        if (e.pointerCount == 1) {
                            val panPointF = PointF(e.x, e.y)
                            val dx = panPointF.x - panStartPointF.x
                            val dy = panPointF.y - panStartPointF.y
                            val distanceDifference =
                                sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                            if (abs(distanceDifference) > touchSlopDistance) {
                                validPanMotion = true

                                println("abs pan dist = ${distanceDifference}")

                                touchMode = TouchMode.TouchModePan
                            }
                        }
                    }
                    if (validPanMotion) {
                        if (!panActive) {
                            panActive = true
                            surfaceViewListener?.onPanStarted()
                        }
                    }
                    // Only the move that crosses the slop has validPanMotion set. It sends
                    // touchBegin with the original down point, and later moves in Pan mode send
                    // touchMoved with the current position.
                    if (touchMode == TouchMode.TouchModePan) {
                        val x = e.x
                        val y = e.y
                        glView.queueEvent {
                            // pass out touch event
                            if (validPanMotion) {
                                MainActivity.touchBegin(panStartPointF.x, panStartPointF.y)
                            } else {
                                MainActivity.touchMoved(x, y)
                            }

                        }
                        println("pan1f")
                    }

                } else if (e.actionMasked == MotionEvent.ACTION_UP) {
                    println("[ TOUCH UP ] action index: ${e.actionIndex} in : ${e.x}, ${e.y}")
                    // endTouch is sent only when a pan was in progress. Taps and scales end
                    // without it. "pan_horizontal" is reported for every finished pan whatever its
                    // direction.
                    if (touchMode == TouchMode.TouchModePan) {
                        val x = e.x
                        val y = e.y

                        if (controllerAttached) {
                            controller?.notifyTutorialAction("pan_horizontal")
                        }
                        glView.queueEvent {
                            // pass out touch event
                            MainActivity.endTouch(x, y)
                        }
                    }
                } else if (e.actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    println("[ POINTER UP ] action index: ${e.actionIndex} in : ${e.x}, ${e.y}")
                }


            }
            // Every event is consumed, so the view keeps receiving the rest of each gesture.
            true
        }
    }

    override fun onDetachedFromWindow() {
        // MainActivity is told before the base class detaches the surface.
        MainActivity.surfaceDestroyed()
        super.onDetachedFromWindow()
    }

    /**
     * Inner class, so it shares the view's touchMode, controller and queueEvent.
     */
    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var lastFocusX = 0f
        private var lastFocusY = 0f

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scale steps act only after onScaleBegin has set Scaling. A new ACTION_DOWN resets
            // the mode.
            if(touchMode == TouchMode.TouchModeScaling) {
                val scaleFactor = detector.scaleFactor
                Log.v("A", "on scale .... $scaleFactor, ${detector.currentSpan}")
                val focusPointX = detector.focusX
                val focusPointY = detector.focusY
                // Each step queues changeScale then panMoved with the same focus point, in that
                // order, so the focus movement also pans.
                queueEvent {
                    // pass out touch event
                    MainActivity.changeScale(
                        scaleFactor,
                        focusPointX,
                        focusPointY
                    )
                    MainActivity.panMoved(focusPointX, focusPointY)
                }
                lastFocusX = detector.focusX
                lastFocusY = detector.focusY
            }
            return true
        }


        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            Log.v("A", "on scale begin")
            touchMode = TouchMode.TouchModeScaling

            val scaleFactor = detector.scaleFactor
            lastFocusX = detector.focusX
            lastFocusY = detector.focusY
            // Copied now, as the fields change with each later scale event
            val focusX = lastFocusX
            val focusY = lastFocusY
            queueEvent {
                // pass out touch event
                MainActivity.beginScale(
                    scaleFactor,
                   focusX,focusY
                )
            }
            // The base listener returns true, so the detector goes on to deliver onScale.
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            Log.v("A", "on scale end")
            // The three tutorial actions are all reported at every scale end, whether fingers
            // spread, pinched or only moved.
            if (controllerAttached) {
                controller?.notifyTutorialAction("pan_2_fingers")
                controller?.notifyTutorialAction("zoom_in")
                controller?.notifyTutorialAction("zoom_out")
            }

            super.onScaleEnd(detector)
        }

    }
}

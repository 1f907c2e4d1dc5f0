/*
 * Forwards GLSurfaceView callbacks to MainActivity, passing each frame the milliseconds since the
 * previous one.
 */
package app.gl.view

import android.opengl.GLSurfaceView
import br.com.ixlalia.android.app.MainActivity
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlRenderer : GLSurfaceView.Renderer {
  private var lastFrameTime: Long = 0

  override fun onDrawFrame(gl: GL10) {
    // The clock is read twice, so the short gap between the two reads falls in no frame's
    // interval.
    val frameTime = System.currentTimeMillis() - lastFrameTime
    lastFrameTime = System.currentTimeMillis()

    MainActivity.drawFrame(frameTime)
  }

  override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
    println("[ kotlin ] onSurfaceChanged w: $width, h: $height")
    MainActivity.surfaceChanged(width, height)
  }

  override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
    println("[ kotlin ] onSurfaceCreated")

    // Resetting the timestamp here keeps the first frame's interval small instead of the time
    // since the epoch.
    lastFrameTime = System.currentTimeMillis()
    MainActivity.surfaceCreated()
  }
}

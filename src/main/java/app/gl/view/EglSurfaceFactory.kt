/*
 * Creates and destroys the EGL window surface for a GLSurfaceView, passing a null attribute list
 * so the surface gets EGL's default attributes; each call goes straight to the given EGL10
 * instance.
 */
package app.gl.view

import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

class EglSurfaceFactory : GLSurfaceView.EGLWindowSurfaceFactory {
  override fun createWindowSurface(egl: EGL10, display: EGLDisplay, config: EGLConfig, nativeWindow: Any): EGLSurface {
    return egl.eglCreateWindowSurface(display, config, nativeWindow, null)
  }

  override fun destroySurface(egl: EGL10, display: EGLDisplay, surface: EGLSurface) {
    egl.eglDestroySurface(display, surface)
  }
}

/*
 * The app environment's state while a model is selected, used through one shared instance.
 * Entering it queues MainActivity.enterModelSelected and then either loads the tutorial at once on
 * the calling thread or marks the guard consumed. It then shows normal mode. The mode field
 * records which action fragment is showing: setMode clears the old mode, stores the new one and
 * installs its fragment, and exit removes the fragment. Static callbacks send the controller back
 * to idle on deselection or removal.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.model_selected

import app.simulation.env.controller.state.AppEnvState
import app.simulation.mode.ModelSelectedMode
import app.simulation.transition.IdleNavigator
import app.simulation.transition.TransitionGuard
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.app.R

class AppEnvStateModelSelected : AppEnvState(), IdleNavigator {
    val tutorial = TransitionGuard()
    /**
     * Starts as Unknown, which clearMode and showModeFragment treat as the fallback case.
     */
    private var mode = ModelSelectedMode.ModelSelectedModeStateUnknown
    object AppEnvStateModelSelectedHolder {
        val INSTANCE = AppEnvStateModelSelected()
    }
    companion object {
        val instance by lazy {
            AppEnvStateModelSelectedHolder.INSTANCE
        }

        @JvmStatic
        fun onDeselectedModel() {
            println("deselected node")
            // Deselection uses goToIdle, while removal below uses cancelToIdle.
            instance.appEnvController.goToIdle()
        }

        @JvmStatic
        fun onRemovedModel() {
            instance.appEnvController.cancelToIdle()
        }
    }

    override fun navigateToIdle() {
        tutorial.markConsumed()
    }

    override fun enter() {
        println("Entering MODEL SELECTED state...")
        appEnvController.surfaceView.queueEvent { MainActivity.enterModelSelected() }
        if (tutorial.canStart()) {
            appEnvController.loadTutorialFromRaw(R.raw.tutorial_model_selected, AppEnvStateModelSelected.instance)
        } else {
            navigateToIdle()
        }
        showNormalMode()
    }

    override fun exit() {
        println("Entering LEAVING SELECTED state...")
        appEnvController.setActionFragment(null)
        // mode keeps its last value after exit, so the next enter clears that mode first.
        clearMode(mode)
    }

    fun setMode(m: ModelSelectedMode) {
        // The old mode must be cleared before mode is overwritten, or clearMode would get the new
        // value.
        clearMode(mode)
        mode = m
        showModeFragment(m)
    }

    fun showNormalMode() {
        setMode(ModelSelectedMode.ModelSelectedModeStateNormal)
    }

    fun showResizeMode() {
        setMode(ModelSelectedMode.ModelSelectedModeStateResize)
    }

    fun showRotateMode() {
        setMode(ModelSelectedMode.ModelSelectedModeStateRotate)
    }

    fun showModeFragment(mode: ModelSelectedMode) {
        val fragment = when (mode) {
            ModelSelectedMode.ModelSelectedModeStateNormal -> ModelSelectedActionFragment.create()
            ModelSelectedMode.ModelSelectedModeStateResize -> ModelSelectedResizeActionFragment.create()
            ModelSelectedMode.ModelSelectedModeStateRotate -> ModelSelectedRotateActionFragment.newInstance()
            else -> null
        }
        appEnvController.setActionFragment(fragment)
    }

    /**
     * Always removes the current action fragment; none of the per-mode branches do any further
     * work.
     */
    fun   clearMode(m: ModelSelectedMode) {
        appEnvController.setActionFragment(null)
        when (m) {
            ModelSelectedMode.ModelSelectedModeStateNormal -> {
            }
            ModelSelectedMode.ModelSelectedModeStateResize -> {
            }
            ModelSelectedMode.ModelSelectedModeStateRotate -> {
            }
            else -> {
            }
        }
    }
}

/*
 * The app environment's idle state, used through one shared instance. Entering it queues
 * MainActivity.enterIdle on the surface view. If the tutorial guard allows it, the idle tutorial
 * loads after a one-second delay on a background thread; otherwise the guard is marked consumed.
 * Either way the idle action fragment is installed.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.idle

import app.simulation.env.controller.state.AppEnvState
import app.simulation.transition.IdleNavigator
import app.simulation.transition.TransitionGuard
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.app.R

class AppEnvStateIdle : AppEnvState(), IdleNavigator {
    val tutorial = TransitionGuard()
    object AppEnvStateIdleHolder {
        val INSTANCE = AppEnvStateIdle()
    }
    companion object {
        /**
         * Lazily returns the holder object's INSTANCE, so every caller shares the same state
         * object.
         */
        val instance by lazy {
            AppEnvStateIdleHolder.INSTANCE
        }

        /**
         * Static for Java callers; forwards the chosen model string to the controller.
         */
        @JvmStatic
        fun onModelSelected(str: String) {
            instance.appEnvController.selectModel(str)
        }
    }

    override fun navigateToIdle() {
        tutorial.markConsumed()
    }

    override fun enter() {
        println("Entering IDLE state...")
        appEnvController.surfaceView.queueEvent { MainActivity.enterIdle() }
        if (tutorial.canStart()) {
            // Give the scene a moment before starting the tutorial
            Thread {
                // Sleeping on a new thread keeps enter() from blocking, so the tutorial load also
                // runs off the caller's thread.
                Thread.sleep(1000)
                appEnvController.loadTutorialFromRaw(R.raw.tutorial_idle, AppEnvStateIdle.instance)
            }.start()
        } else {
            navigateToIdle()
        }
        // Runs right away in both branches, before the delayed tutorial load.
        appEnvController.setActionFragment(IdleActionFragment.create())
    }

    override fun exit() {
        println("Leaving IDLE state...")
    }

    fun clickAddButton() {
        appEnvController.notifyTutorialAction("add_button")
    }
}

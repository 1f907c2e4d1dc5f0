/*
 * Runs the welcome step of the app's state machine as one lazily built instance. enter shows the
 * welcome screen, then waits one second on a new thread and asks the controller for a tutorial
 * prompt. onShowTutorial clears the declined flag in CatalogStore and loads the welcome tutorial.
 * onSkip sets that flag, marks the guard consumed and changes to the idle state.
 */
package app.simulation.welcome

import app.catalog.store.CatalogStore
import app.simulation.env.controller.state.AppEnvState
import app.simulation.transition.IdleNavigator
import app.simulation.transition.StateCallbacks
import app.simulation.transition.TransitionGuard
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.state.idle.AppEnvStateIdle
import br.com.ixlalia.app.R

class WelcomeState private constructor() : AppEnvState(), IdleNavigator, StateCallbacks {

    private val transitionGuard = TransitionGuard()

    override fun onShowTutorial() {
        // Clearing the flag lets TransitionGuard.canStart return true while the tutorial plays.
        CatalogStore.store.tutorialDeclined = false
        appEnvController.loadTutorialFromRaw(R.raw.tutorial_welcome, instance)
        appEnvController.bindController()
    }

    override fun onSkip() {
        CatalogStore.store.tutorialDeclined = true
        navigateToIdle()
    }

    override fun navigateToIdle() {
        transitionGuard.markConsumed()
        appEnvController.changeState(AppEnvStateIdle.instance)
    }

    override fun enter() {
        println("Entering WELCOME state...")
        MainActivity.enterWelcome()
        // Moves on after a short delay without blocking the caller
        Thread {
            Thread.sleep(1000)
            // This call runs on the new thread, not on the thread that called enter.
            appEnvController.showTutorialPrompt(instance)
        }.start()
    }

    override fun exit() {
        println("Leaving WELCOME state...")
    }

    private object Holder {
        val INSTANCE = WelcomeState()
    }

    companion object {
        val instance: WelcomeState by lazy { Holder.INSTANCE }
    }
}

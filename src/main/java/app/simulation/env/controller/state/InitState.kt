/*
 * Singleton start-up state whose enter logs a message and immediately switches the controller to
 * LoadingState. Because of that, it is exited from inside its own enter.
 */
package app.simulation.env.controller.state

import app.ui.loading.LoadingState

class InitState : AppEnvState() {
    companion object {
        private val INSTANCE: InitState by lazy { InitState() }
        fun getInstance(): InitState = INSTANCE
    }

    override fun enter() {
        println("Entering INIT state...")
        appEnvController.changeState(LoadingState.instance)
    }

    override fun exit() {
        println("Leaving INIT state...")
    }
}

/*
 * Runs the startup loading sequence when entered and switches to the welcome state once notified
 * that loading is done.
 */
package app.ui.loading

import app.simulation.env.controller.state.AppEnvState
import app.simulation.welcome.WelcomeState

class LoadingState : AppEnvState(), LoadingStateListener {

	companion object {
		val instance: LoadingState by lazy { SingletonHolder.instance }
	}
	private object SingletonHolder {
		val instance = LoadingState()
	}
	override fun enter() {
		println("Entering LOADING state...")
		// delayed job
		Thread {
			appEnvController.surfaceView.queueEvent {
				appEnvController.showStarting()
				appEnvController.showLoadingFurniture()
				appEnvController.showLoadingFinishes()
				appEnvController.showLoadingSlot()
				appEnvController.showLoadingScene()
				appEnvController.rotateAndSavePhoto()
				appEnvController.hideLoadingAndNotify(this)
			}
		}.start()
	}
	override fun exit() {
		println("Leaving LOADING state...")
	}
	override fun onLoaded() {
		appEnvController.changeState(WelcomeState.instance)
	}
}

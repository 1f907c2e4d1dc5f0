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
				appEnvController.closeScene()
				appEnvController.pauseRendering()
				appEnvController.refreshScene()
				appEnvController.clearScene()
				appEnvController.resumeRendering()
				appEnvController.showToolbar()
				// Reached only after every load step above returns, in this order.
				appEnvController.setTouchDelegate(this)
			}
		}.start()
	}
	override fun exit() {
		println("Leaving LOADING state...")
	}
	override fun onLoaded() {
		// Loading is done, so move on to the welcome state.
		appEnvController.changeState(WelcomeState.instance)
	}
}

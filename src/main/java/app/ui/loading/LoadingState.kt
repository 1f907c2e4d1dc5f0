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
			controller.glView.queueEvent {
				controller.initRenderer()
				controller.loadModels()
				controller.loadTextures()
				controller.loadShaders()
				controller.loadScene()
				controller.loadCamera()
				// Reached only after every load step above returns, in this order.
				controller.notifyLoaded(this)
			}
		}.start()
	}
	override fun exit() {
		println("Leaving LOADING state...")
	}
	override fun onLoaded() {
		// Loading is done, so move on to the welcome state.
		controller.changeState(WelcomeState.instance)
	}
}

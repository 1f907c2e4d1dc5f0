/*
 * Drives the choose-model screen as one shared state object. Entering it queues the screen switch
 * on the surface view, then either starts the choose-model tutorial or marks the tutorial as used,
 * and installs fresh action and tool fragments. Leaving it clears both fragments. The tutorial
 * guard is a field of the singleton, so whatever it records carries over between entries.
 */
package app.ui.choosemodel

import app.simulation.env.controller.state.AppEnvState
import app.simulation.transition.IdleNavigator
import app.simulation.transition.TransitionGuard
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.state.choose_model.ChooseModelActionFragment
import br.com.ixlalia.android.app.ui.simulation.env.state.choose_model.ChooseModelToolFragment
import br.com.ixlalia.app.R

class ChooseModelState : AppEnvState(), IdleNavigator {
	val tutorialHelper = TransitionGuard()
	companion object {
		val instance: ChooseModelState by lazy { SingletonHolder.instance }
	}
	private object SingletonHolder {
		val instance = ChooseModelState()
	}
	/**
	 * Runs when the tutorial guard refuses to start. It can also be reached through the
	 * IdleNavigator passed to loadTutorialFromRaw.
	 */
	override fun navigateToIdle() {
		tutorialHelper.markConsumed()
	}
	fun hideTutorial() {
		appEnvController.hideTutorial()
	}
	fun openChooseModel() {
		appEnvController.notifyTutorialAction("choose_model")
	}
	override fun enter() {
		println("Entering CHOOSE MODEL state...")
		// Queued on the surface view instead of called directly, so it runs where that view
		// processes its events, not on the caller's thread.
		appEnvController.surfaceView.queueEvent { MainActivity.enterChooseModel() }
		if (tutorialHelper.canStart())
			appEnvController.loadTutorialFromRaw(R.raw.tutorial_choose_model, instance)
		else
			navigateToIdle()
		// reset fragments
		appEnvController.setActionFragment(ChooseModelActionFragment.createInstance())
		appEnvController.setToolFragment(ChooseModelToolFragment.createInstance())
	}
	override fun exit() {
		println("Leaving CHOOSE MODEL state...")
		// clean fragments
		appEnvController.setToolFragment(null)
		appEnvController.setActionFragment(null)
	}
}

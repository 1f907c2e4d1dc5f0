/*
 * Screen state for choosing a model's finishing. On enter it sends the first file's attributes and
 * a mode switch to the render thread, starts or skips the tutorial, and installs action and
 * secondary tool panels, which exit removes. As a singleton, its model must be set before
 * entering.
 */
package app.simulation.env.controller.state.finishing

import app.catalog.model.spec.ModelFile
import app.catalog.model.spec.ModelItem
import app.simulation.env.controller.state.AppEnvState
import app.simulation.transition.IdleNavigator
import app.simulation.transition.TransitionGuard
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.state.choose_finishing.ChooseFinishingActionFragment
import br.com.ixlalia.android.app.ui.simulation.env.state.choose_finishing.ChooseFinishingToolFragment
import br.com.ixlalia.app.R

class ChooseFinishingState : AppEnvState(), IdleNavigator  {
    companion object {
        private val INSTANCE: ChooseFinishingState by lazy { ChooseFinishingState() }
        fun getInstance(): ChooseFinishingState = INSTANCE
    }

    private val tutorialHelper = TransitionGuard()

    lateinit var model: ModelItem

    override fun enter() {
        println("Entering CHOOSE FINISHING state...")

        // The first file is the default finishing; an empty files list makes first() throw.
        populateFinishings(model.files.first())

        appEnvController.surfaceView.queueEvent {
            MainActivity.enterChooseFinishing()
        }

        // When the guard refuses, navigateToIdle runs directly, and it only marks the guard
        // consumed.
        if (tutorialHelper.canStart())
            appEnvController.loadTutorialFromRaw(R.raw.tutorial_choose_finishing, getInstance())
        else
            navigateToIdle()

        appEnvController.setActionFragment(ChooseFinishingActionFragment.createInstance())
        appEnvController.setSecondaryToolFragment(ChooseFinishingToolFragment.createInstance(model))
    }

    override fun exit() {
        println("Entering CHOOSE FINISHING state...")
        appEnvController.setActionFragment(null)
        appEnvController.setSecondaryToolFragment(null)
    }

    fun showChooseFinishingAction() {
        appEnvController.notifyTutorialAction("choose_finishing")
    }

    override fun navigateToIdle() {
        tutorialHelper.markConsumed()
    }

    fun populateFinishings(finishing: ModelFile) {
        // Flattened as key, value, key, value, ...
        val attributes = mutableListOf<String>()

        // The !! throws if there are no attributes for this file id. For example, {color: oak,
        // gloss: matte} flattens to [color, oak, gloss, matte].
        val finishingAttrs = model.attributes[finishing.fileId]!!

        finishingAttrs.forEach {
            attributes.add(it.key)
            attributes.add(it.value)
        }

        // The array is built on the calling thread and read only on the GL thread.
        appEnvController.surfaceView.queueEvent {
            MainActivity.changeModelFinishing(attributes.toTypedArray())
        }
    }
}

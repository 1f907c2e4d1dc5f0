/*
 * Singleton state for choosing a piece of furniture. Entering it queues
 * MainActivity.enterSelectFurniture on the surface view and either loads the select-furniture
 * tutorial or marks the tutorial guard consumed. It then installs the cancel fragment, and exiting
 * removes that fragment again. The static entry points let Java callers forward a furniture string
 * to the controller or leave the state.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.select_furniture

import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.app.R

import app.catalog.model.spec.ModelItem
import app.simulation.env.controller.state.AppEnvState
import app.simulation.transition.IdleNavigator
import app.simulation.transition.TransitionGuard

class AppEnvStateSelectFurniture : AppEnvState(), IdleNavigator {

    object InstanceHolder {
        internal val instance: AppEnvStateSelectFurniture = AppEnvStateSelectFurniture()
    }

    companion object {
        /**
         * Every access resolves to the one object held by InstanceHolder, so all callers share a
         * single tutorial guard and model field.
         */
        val instance: AppEnvStateSelectFurniture by lazy { InstanceHolder.instance }

        @JvmStatic
        fun onPutModelInFurniture(str: String) {
            instance.appEnvController.selectFurniture(str)
        }

        @JvmStatic
        fun onLeaveStateS() {
            instance.exit()
        }
    }

    private val tutorial = TransitionGuard()

    var model: ModelItem? = null

    fun hideTutorial() {
        appEnvController.hideTutorial()
    }

    override fun enter() {
        println("Entering SELECT FURNITURE state...")
        appEnvController.surfaceView.queueEvent { MainActivity.enterSelectFurniture() }
        if (tutorial.canStart()) {
            appEnvController.loadTutorialFromRaw(R.raw.tutorial_select_furniture, instance)
        } else {
            // When the guard does not allow a start, the tutorial is skipped and the guard is
            // marked consumed through navigateToIdle.
            navigateToIdle()
        }
        appEnvController.setActionFragment(SelectFurnitureActionFragment.newInstance())
    }

    override fun navigateToIdle() {
        tutorial.markConsumed()
    }

    override fun exit() {
        println("Leaving SELECT FURNITURE state...")
        appEnvController.setActionFragment(null)
    }
}
